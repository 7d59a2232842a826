/*
 * Maps the installer's language id onto a LANGUAGE variable that can only be fr or de, and always
 * returns true. evaluate unpacks the context and action from the argument array and wraps the
 * boolean result.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_121 extends Script {
  private static final long serialVersionUID = 1L;

  private boolean eval(InstallerContext context, InstallAction action) throws Exception {
    String language = (String)context.getVariable("sys.languageId");
    // Any id other than exactly fr falls through to de, including null or en.
    if (!"fr".equals(language)) {
      context.setVariable("LANGUAGE", "de");
    } else {
      context.setVariable("LANGUAGE", "fr");
    } 
    return true;
  }

  protected Object evaluate(Object[] args) throws Exception {
    return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
  }
}
