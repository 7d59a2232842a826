// Example host standing in for the install4j installer, and doing its part only: a map-backed
// InstallerContext holding the variables the scripts read, which runs the installer scripts
// com.install4j.script.I4jScript_Internal_121..147 in number order with the arguments each expects,
// and prints each result and the variables the script set.
// Usage: InstallerRun [file.properties] [key=value ...]; later values win. Defaults: the working
// directory as sys.contentDir, INSTALL_TYPE=user, no response file, no update (updateInstallation=true
// makes one), a GUI run (unattended=true or console=true makes the other modes). Message keys and the compiler variable sys.fullName are read from the same map.
package com.install4j.example;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.FileInfo;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.TreeMap;

public class InstallerRun implements InstallerContext {

    private final Map<String, Object> variables = new TreeMap<String, Object>();

    public InstallerRun() {
        variables.put("sys.contentDir", System.getProperty("user.dir"));
        variables.put("sys.languageId", Locale.getDefault().getLanguage());
        variables.put("sys.fileSeparator", File.separator);
        variables.put("sys.userHome", System.getProperty("user.home"));
        variables.put("INSTALL_TYPE", "user");
        variables.put("sys.fullName", "Security");
        variables.put("RunEntryExec", "{0} starten");
        variables.put("option.recommended", "{0} (empfohlen)");
        variables.put("option.notrecommended", "{0} (nicht empfohlen)");
        variables.put("warning.runas", "Bitte als angemeldeter Benutzer installieren.");
        variables.put("hinclient.running", "Das Programm läuft noch, bitte beenden.");
    }

    public static void main(String[] args) throws IOException {
        InstallerRun context = new InstallerRun();
        for (String arg : args) {
            int index = arg.indexOf('=');
            if (index > 0) {
                context.setVariable(arg.substring(0, index), arg.substring(index + 1));
                continue;
            }
            Properties properties = new Properties();
            try (Reader reader = Files.newBufferedReader(Paths.get(arg))) {
                properties.load(reader);
            }
            properties.forEach((key, value) -> context.setVariable((String) key, value));
        }
        context.runAll(System.out);
    }

    /** Returns each script's result (or the exception it threw) by number. */
    public Map<Integer, Object> runAll(PrintStream out) {
        InstallAction action = new InstallAction() {};
        InstallerScreen screen = new InstallerScreen() {};
        FileInfo configFile = () -> new File((String) getVariable("sys.contentDir"), "hinclient.config.properties");
        Map<Integer, Object> results = new TreeMap<Integer, Object>();
        for (int number = 121; number <= 147; number++) {
            Object[] args;
            if (number == 126 || number == 130) {
                args = new Object[] { this, screen };
            } else if (number == 139) {
                args = new Object[] { this, action, configFile };
            } else if (number == 141 || number == 143 || number == 144) {
                args = new Object[] { this };
            } else {
                args = new Object[] { this, action };
            }
            Map<String, Object> before = new TreeMap<String, Object>(variables);
            Object result;
            try {
                Class<?> scriptClass = Class.forName("com.install4j.script.I4jScript_Internal_" + number);
                result = ((Script) scriptClass.getDeclaredConstructor().newInstance()).call(args);
            } catch (ClassNotFoundException e) {
                continue; // there is no script 124
            } catch (Exception e) {
                result = e;
            }
            results.put(number, result);
            out.println(number + ": " + result);
            variables.forEach((key, value) -> {
                if (!before.containsKey(key) || !Objects.equals(before.get(key), value)) {
                    out.println("    " + key + " = " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
                }
            });
        }
        return results;
    }

    @Override
    public Object getVariable(String name) {
        return variables.get(name);
    }

    @Override
    public void setVariable(String name, Object value) {
        variables.put(name, value);
    }

    @Override
    public boolean getBooleanVariable(String name) {
        return Boolean.parseBoolean(String.valueOf(variables.get(name)));
    }

    @Override
    public String getCompilerVariable(String name) {
        return (String) variables.get(name);
    }

    @Override
    public String getMessage(String key) {
        return String.valueOf(variables.getOrDefault(key, key));
    }

    @Override
    public String getMessage(String key, String... arguments) {
        return MessageFormat.format(getMessage(key), (Object[]) arguments);
    }

    @Override
    public boolean isUpdateInstallation() {
        return getBooleanVariable("updateInstallation");
    }

    @Override
    public boolean isUnattended() {
        return getBooleanVariable("unattended");
    }

    @Override
    public boolean isConsole() {
        return getBooleanVariable("console");
    }
}
