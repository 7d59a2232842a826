/*
 * True when configPropertiesExist is false, that is when hinclient.config.properties was absent
 * from the content directory at the time the flag was recorded.
 */
package com.install4j.script;

import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_144 extends Script {
  private static final long serialVersionUID = 1L;

  private boolean eval(InstallerContext context) throws Exception {
    return !context.getBooleanVariable("configPropertiesExist");
  }

  protected Object evaluate(Object[] args) throws Exception {
    return PrimitiveWrapper.wrap(eval((InstallerContext)args[0]));
  }
}
