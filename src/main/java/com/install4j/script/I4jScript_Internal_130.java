/*
 * Screen condition with the same outcome as the combined user-install check. A confirmed update
 * returns false first; otherwise the result is true only when INSTALL_TYPE equals user. Because of
 * the early return, INSTALL_TYPE is not read for updates.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_130 extends Script {
  private static final long serialVersionUID = 1L;

  private boolean eval(InstallerContext context, InstallerScreen installerScreen) throws Exception {
    if (context.getBooleanVariable("sys.confirmedUpdateInstallation"))
      return false; 
    if ("user".equals(context.getVariable("INSTALL_TYPE")))
      return true; 
    return false;
  }

  protected Object evaluate(Object[] args) throws Exception {
    return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallerScreen)args[1]));
  }
}
