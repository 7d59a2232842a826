/*
 * Builds argument lists for an external proxy settings program and runs each through
 * CommandRunner, one subcommand per method. The program path is fixed at construction, and any
 * failure of the program surfaces as the undeclared IOException from CommandRunner.
 */
package ch.hin.cs.client.proxy.command;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The command line tool to manage the proxy server settings.
 */
public class ProxySettingsTool implements ProxyCommands {

    private final String commandPath;

    /**
     * Constructor.
     */
    public ProxySettingsTool(final String binDirectory) {
        // A non-empty proxysettingscommand system property overrides the path; an unset or empty
        // property falls back to the program named proxysettings inside binDirectory, made
        // absolute.
        final String proxySettingsCommand = System.getProperty("proxysettingscommand");
        if (proxySettingsCommand != null && proxySettingsCommand.length() != 0) {
            this.commandPath = proxySettingsCommand;
        } else {
            this.commandPath = new File(binDirectory, "proxysettings").getAbsolutePath();
        }
    }

    @Override
    public List<String> getNetworkState() {
        final List<String> args = new ArrayList<String>();
        args.add(this.commandPath);
        args.add("get_network_state");
        // Returns the program's standard output split into lines, never null.
        return CommandRunner.run(args);
    }

    @Override
    public List<String> getNetworkServices() {
        final List<String> args = new ArrayList<String>();
        args.add(this.commandPath);
        args.add("get_network_services");
        return CommandRunner.run(args);
    }

    @Override
    public List<String> getProxySettings() {
        final List<String> args = new ArrayList<String>();
        args.add(this.commandPath);
        args.add("get_proxy_settings");
        return CommandRunner.run(args);
    }

    @Override
    public void setHttpProxy(final String service, final String proxyServer, final String proxyPort, final boolean enableHttps) {
        final List<String> args = new ArrayList<String>();
        args.add(this.commandPath);
        // The order is program, subcommand, service, server, port, then on or off for HTTPS. A
        // null service, server or port makes CommandRunner reject the list with
        // IllegalArgumentException before anything runs.
        args.add("set_http_proxy");
        args.add(service);
        args.add(proxyServer);
        args.add(proxyPort);
        if (enableHttps) {
            args.add("on");
        } else {
            args.add("off");
        }
        // The output is discarded; only a non-zero exit, reported as an exception, tells the
        // caller it failed.
        CommandRunner.run(args);
    }

    @Override
    public void enableAutoProxy(final String service) {
        final List<String> args = new ArrayList<String>();
        args.add(this.commandPath);
        args.add("enable_auto_proxy");
        args.add(service);
        CommandRunner.run(args);
    }

    @Override
    public void disableAutoProxy(final String service) {
        final List<String> args = new ArrayList<String>();
        args.add(this.commandPath);
        args.add("disable_auto_proxy");
        args.add(service);
        CommandRunner.run(args);
    }

}
