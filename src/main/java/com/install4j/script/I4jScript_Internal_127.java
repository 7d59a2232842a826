/*
 * On Windows, enables the program group, names it after the compiler variable sys.fullName, and
 * makes it apply to all users. On other systems it changes no variables. The method always returns
 * true.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_127 extends Script {
  private static final long serialVersionUID = 1L;

  private boolean eval(InstallerContext context, InstallAction action) throws Exception {
    String programFilesDir = (String)context.getVariable("sys.programFilesDir");
    
    if (Util.isWindows()) {
      // The program-group condition script negates sys.programGroupDisabled, so setting false here
      // is what lets those actions run.
      context.setVariable("sys.programGroupDisabled", Boolean.valueOf(false));
      context.setVariable("sys.programGroupName", context.getCompilerVariable("sys.fullName"));
      context.setVariable("sys.programGroupAllUsers", Boolean.valueOf(true));
    } 
    return true;
  }

  protected Object evaluate(Object[] args) throws Exception {
    return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
  }
}
