// Stands in for the install4j API installer context: the members the installer scripts call.
package com.install4j.api.context;

public interface InstallerContext {
    Object getVariable(String name);

    void setVariable(String name, Object value);

    boolean getBooleanVariable(String name);

    String getCompilerVariable(String name);

    String getMessage(String key);

    String getMessage(String key, String... arguments);

    boolean isUpdateInstallation();

    boolean isUnattended();

    boolean isConsole();
}
