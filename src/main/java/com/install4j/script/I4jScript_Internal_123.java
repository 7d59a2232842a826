/*
 * Copies the context's update-installation flag into sys.confirmedUpdateInstallation as a Boolean
 * and always returns true. The user-install screen conditions in this package read that variable
 * back with getBooleanVariable, so this script must run before them.
 */
package com.install4j.script;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_123 extends Script {
  private static final long serialVersionUID = 1L;

  private boolean eval(InstallerContext context, InstallAction action) throws Exception {
    context.setVariable("sys.confirmedUpdateInstallation", Boolean.valueOf(context.isUpdateInstallation()));
    return true;
  }

  protected Object evaluate(Object[] args) throws Exception {
    return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
  }
}
