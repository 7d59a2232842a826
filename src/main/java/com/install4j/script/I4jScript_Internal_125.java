/*
 * Decides whether the finish page suggests starting the client. The result depends on Windows
 * combined with a missing APPDATA environment variable. Both branches set SUGGEST_CLIENT_START,
 * its option text and RUNAS_WARNING, so later screens never see a value left over from the other
 * case. The method always returns true.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_125 extends Script {
  private static final long serialVersionUID = 1L;

  private boolean eval(InstallerContext context, InstallAction action) throws Exception {
    // on Windows a missing APPDATA means the installer runs under a different account
    boolean suggested = (Util.isWindows() && System.getenv("APPDATA") == null);
    // The localized RunEntryExec text, with HIN Client as its argument, is built once and then
    // passed into whichever option message is chosen.
    String finishPageCaption = context.getMessage("RunEntryExec", new String[] { "HIN Client" });
    
    // On any non-Windows system suggested is false, because the Windows check short-circuits
    // before APPDATA is read.
    if (suggested) {
      context.setVariable("SUGGEST_CLIENT_START", Boolean.valueOf(false));
      context.setVariable("SUGGEST_CLIENT_START_STRING", context.getMessage("option.notrecommended", new String[] { finishPageCaption }));
      context.setVariable("RUNAS_WARNING", context.getMessage("warning.runas"));
    } else {
      context.setVariable("SUGGEST_CLIENT_START", Boolean.valueOf(true));
      context.setVariable("SUGGEST_CLIENT_START_STRING", context.getMessage("option.recommended", new String[] { finishPageCaption }));
      // An empty string instead of no value means a screen showing RUNAS_WARNING renders nothing
      // in the recommended case.
      context.setVariable("RUNAS_WARNING", "");
    } 
    return true;
  }

  protected Object evaluate(Object[] args) throws Exception {
    return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
  }
}
