/*
 * Per-file install filter that returns false, skipping the file, when the destination is
 * hinclient.config.properties or hinclient.admin.properties and the matching exists flag was set
 * earlier. Every other file returns true. Only the file name is compared, so either name in any
 * subdirectory is matched.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.FileInfo;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_139 extends Script {
  private static final long serialVersionUID = 1L;

  private boolean eval(InstallerContext context, InstallAction action, FileInfo file) throws Exception {
    String filename = file.getDestinationFile().getName();
    
    if ("hinclient.config.properties".equals(filename) && context.getBooleanVariable("configPropertiesExist")) {
      return false;
    }
    if ("hinclient.admin.properties".equals(filename) && context.getBooleanVariable("adminPropertiesExist")) {
      return false;
    }
    return true;
  }

  protected Object evaluate(Object[] args) throws Exception {
    return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1], (FileInfo)args[2]));
  }
}
