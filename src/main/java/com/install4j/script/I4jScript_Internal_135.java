/*
 * Records whether hinclient.config.properties and hinclient.admin.properties already exist in the
 * content directory, as the Booleans configPropertiesExist and adminPropertiesExist. It always
 * returns true. The file filter and the config-defaults condition read these flags, so this must
 * run before them.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;

public class I4jScript_Internal_135 extends Script {
  private static final long serialVersionUID = 1L;

  private boolean eval(InstallerContext context, InstallAction action) throws Exception {
    String contentDir = (String)context.getVariable("sys.contentDir");
    
    context.setVariable("configPropertiesExist", Boolean.valueOf((new File(contentDir, "hinclient.config.properties")).exists()));
    context.setVariable("adminPropertiesExist", Boolean.valueOf((new File(contentDir, "hinclient.admin.properties")).exists()));
    
    return true;
  }

  protected Object evaluate(Object[] args) throws Exception {
    return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
  }
}
