/*
 * Builds HIN_CLIENT_APPLICATION_DATA_DIRECTORY from a per-platform base folder. On Windows the
 * base is sys.appdataDir, and on macOS it is Library/Application Support under the user home. The
 * base always gets a trailing separator before HIN and HIN Client are appended. On any other
 * system no base is found, so an error is logged and false is returned.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_122 extends Script {
  private static final long serialVersionUID = 1L;

  private boolean eval(InstallerContext context, InstallAction action) throws Exception {
    String filesep = (String)context.getVariable("sys.fileSeparator");
    String appDir = null;
    if (Util.isWindows()) {
      appDir = (String)context.getVariable("sys.appdataDir");
    } else if (Util.isMacOS()) {
      String homedir = (String)context.getVariable("sys.userHome");
      // Adding the separator only when it is missing keeps the join correct either way: /Users/a
      // and /Users/a/ both lead to /Users/a/Library/Application Support.
      if (!homedir.endsWith(filesep))
        homedir = String.valueOf(homedir) + filesep; 
      appDir = String.valueOf(homedir) + "Library" + filesep + "Application Support";
    } 
    if (appDir != null) {
      if (!appDir.endsWith(filesep))
        appDir = String.valueOf(appDir) + filesep; 
      // With a base of C:\Users\a\AppData\Roaming and separator \, the result is
      // C:\Users\a\AppData\Roaming\HIN\HIN Client.
      context.setVariable("HIN_CLIENT_APPLICATION_DATA_DIRECTORY", String.valueOf(appDir) + "HIN" + filesep + "HIN Client");
      return true;
    } 
    Util.logError(null, "Could not find the Application Data directory");
    return false;
  }

  protected Object evaluate(Object[] args) throws Exception {
    return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
  }
}
