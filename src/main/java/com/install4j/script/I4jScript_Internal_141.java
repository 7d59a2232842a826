/*
 * Condition that is true only on macOS. This variant receives just the installer context, which it
 * does not consult.
 */
package com.install4j.script;

import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_141 extends Script {
  private static final long serialVersionUID = 1L;

  private boolean eval(InstallerContext context) throws Exception {
    return Util.isMacOS();
  }

  protected Object evaluate(Object[] args) throws Exception {
    return PrimitiveWrapper.wrap(eval((InstallerContext)args[0]));
  }
}
