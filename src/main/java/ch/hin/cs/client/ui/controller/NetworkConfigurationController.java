package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.async.AsyncRunner;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.config.ManagedConfiguration;
import ch.hin.cs.client.core.service.Component;
import ch.hin.cs.client.core.service.Notifier;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.views.NetworkConfigurationView;
import ch.hin.cs.client.ui.widgets.WizardHost;

/**
 * Configuration page for the upstream proxy (keys proxy.http.host/port and proxy.https.host/port,
 * read by ProxyConfigurationImpl) and the local proxy ports. An empty host removes the proxy; the
 * components are restarted after a save so that new connections use the new settings.
 */
public class NetworkConfigurationController extends ConfigurationController<NetworkConfigurationView> {

    /** Port shown when none is configured. */
    private static final int DEFAULT_PORT = 8080;

    /** Keys of the local ports, in the order of the view's port fields. */
    private static final String[] LOCAL_PORT_KEYS = { "hinclient.httpproxy.port", "hinclient.smtpproxy.port",
            "hinclient.pop3proxy.port", "hinclient.imapproxy.port" };

    private Notifier notifier;

    public NetworkConfigurationController(BaseWindow window, WizardHost host,
            ManagedConfiguration configuration, Notifier notifier,
            Component component, AsyncRunner asyncRunner) {
        this(window, host, configuration, notifier, component, asyncRunner, new NetworkConfigurationView());
    }

    NetworkConfigurationController(BaseWindow window, WizardHost host,
            ManagedConfiguration configuration, Notifier notifier,
            Component component, AsyncRunner asyncRunner, NetworkConfigurationView view) {
        super(window, host, configuration, notifier, component, asyncRunner);
        if (view == null) {
            throw new IllegalArgumentException("The NetworkConfigurationView must not be 'null'!");
        }
        this.notifier = notifier;
        this.page = view;
        this.page.getActionController().addListener(this);
        refreshControls();
    }

    @Override
    protected void startComponent() {
        notifier.showInfo(getPage().getComponent(),
                Messages.getMessage("NetworkConfigurationController.SaveNetworkSettings.Title"),
                Messages.getMessage("NetworkConfigurationController.SaveNetworkSettings.Successful"));
    }

    @Override
    protected void readControls(ManagedConfiguration configuration) {
        storeProxy(configuration, "proxy.http.", page.getHttpHost(), page.getHttpPort());
        storeProxy(configuration, "proxy.https.", page.getHttpsHost(), page.getHttpsPort());
        for (int i = 0; i < LOCAL_PORT_KEYS.length; i++) {
            configuration.setInt(LOCAL_PORT_KEYS[i], page.getLocalPort(i));
        }
    }

    private void storeProxy(ManagedConfiguration configuration, String prefix, String host, int port) {
        if (host.length() == 0) {
            configuration.remove(prefix + "host");
            configuration.remove(prefix + "port");
        } else {
            configuration.setString(prefix + "host", host);
            configuration.setInt(prefix + "port", port);
        }
    }

    @Override
    protected void applyDefaults(Configuration configuration) {
        configuration.remove("proxy.http.host");
        configuration.remove("proxy.http.port");
        configuration.remove("proxy.https.host");
        configuration.remove("proxy.https.port");
        for (String key : LOCAL_PORT_KEYS) {
            configuration.remove(key);
        }
    }

    @Override
    protected void showConfiguration(Configuration configuration) {
        page.setHttpProxy(configuration.getString("proxy.http.host", ""),
                configuration.getInt("proxy.http.port", DEFAULT_PORT));
        page.setHttpsProxy(configuration.getString("proxy.https.host", ""),
                configuration.getInt("proxy.https.port", DEFAULT_PORT));
        page.setHttpEnabled(isValidKey("proxy.http.host"));
        page.setHttpsEnabled(isValidKey("proxy.https.host"));
        for (int i = 0; i < LOCAL_PORT_KEYS.length; i++) {
            page.setLocalPort(i, configuration.getInt(LOCAL_PORT_KEYS[i]), isValidKey(LOCAL_PORT_KEYS[i]));
        }
    }
}
