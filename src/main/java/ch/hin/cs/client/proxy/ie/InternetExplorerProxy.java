/*
 * Switches the Internet Explorer connection settings to a given HTTP proxy and later undoes the
 * switch. enableProxy reads the live WinInet state, turns off auto-detection and auto-config, sets
 * the HTTP server and writes the result. It returns a map of string keys holding the old and new
 * flags, the old and new HTTP servers, and whether one server served all protocols. disableProxy
 * takes that map back, reads the live state again and restores the old values only where the user
 * or another program has not changed them since.
 */
package ch.hin.cs.client.proxy.ie;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import ch.hin.cs.client.platform.proxy.ProxySettingsManager;

/**
 * Manages the Internet Explorer proxy server settings.
 */
public class InternetExplorerProxy implements ProxySettingsManager {

    private static final Logger LOG = Logger.getLogger(InternetExplorerProxy.class);

    /**
     * The strings "true" and "false" used to store booleans in the state map.
     */
    private static final String FALSE_VALUE = Boolean.FALSE.toString();

    private static final String TRUE_VALUE = Boolean.TRUE.toString();

    @Override
    public String getName() {
        return "Internet Explorer";
    }

    @Override
    public Map<String, String> enableProxy(final String proxyServer, final int proxyPort) {
        // A failed WinInet query throws ApplicationRuntimeException from WinInetProxy before
        // anything is changed.
        final ProxyState oldProxyState = WinInetProxy.queryProxyState();
        final Map<String, String> oldState = applyProxyWithState(oldProxyState, proxyServer, proxyPort);
        return oldState;
    }

    /**
     * Works on the given state instead of reading it, and writes through writeState. restoreState
     * reads all five keys of the returned map, so the map must come back unchanged.
     */
    protected Map<String, String> applyProxyWithState(final ProxyState oldProxyState, final String proxyServer, final int proxyPort) {
        final Map<String, String> oldState = new HashMap<String, String>();

        final ProxyServerSettings serverSettings = new ProxyServerSettings(oldProxyState.getProxyServer());
        final int oldFlags = oldProxyState.getFlags();
        oldState.put("oldFlags", Integer.toString(oldFlags));
        oldState.put("oldHttpProxyServer", serverSettings.getHttpServer());

        // Direct connection is tested first because isSingleProxy throws on a direct connection,
        // and no proxy counts as not sharing one server.
        final boolean oldSameProxyServerForAllProtocols = !serverSettings.isDirectConnection() && serverSettings.isSingleProxy();
        oldState.put("oldSameProxyServerForAllProtocols", toFlagString(oldSameProxyServerForAllProtocols));

        logAutodiscovery(oldFlags);

        // Example: old flags 9 give 9 & ~8 & ~4 | 2 = 3, because & binds tighter than |.
        final int newFlags = clearAutoFlags(oldFlags);
        serverSettings.setServer(proxyServer, proxyPort, oldSameProxyServerForAllProtocols);
        final String newServerName = serverSettings.getHttpServer();

        oldState.put("newFlags", Integer.toString(newFlags));
        oldState.put("newHttpProxyServer", newServerName);

        final String newServerSettingsString = serverSettings.serialize();
        final ProxyState newProxyState = new ProxyState(newFlags, newServerSettingsString);
        // Passes the old state too, so that WinInetProxy writes only what changed.
        writeState(oldProxyState, newProxyState);

        return oldState;
    }

    @Override
    public void disableProxy(final Map<String, String> oldState) {
        // The state is read again because it may have changed since enableProxy.
        final ProxyState oldProxyState = WinInetProxy.queryProxyState();
        restoreState(oldProxyState, oldState);
    }

    protected void restoreState(final ProxyState oldProxyState, final Map<String, String> oldState) {
        final ProxyServerSettings serverSettings = new ProxyServerSettings(oldProxyState.getProxyServer());
        final boolean oldSameProxyServerForAllProtocols = readOldSameServerFlag(oldState);
        final String currentServerName = serverSettings.getHttpServer();
        final int newFlags = resolveFlags(oldState, oldProxyState.getFlags());
        final String newServerName = resolveServer(oldState, currentServerName);

        // The restored name already holds host and port, so setServerName is used rather than
        // setServer.
        serverSettings.setServerName(newServerName, oldSameProxyServerForAllProtocols);

        final String newServerSettingsString = serverSettings.serialize();
        final ProxyState newProxyState = new ProxyState(newFlags, newServerSettingsString);
        writeState(oldProxyState, newProxyState);
    }

    /**
     * The single point where state reaches WinInet; enabling and restoring both go through it.
     */
    protected void writeState(final ProxyState oldProxyState, final ProxyState newProxyState) {
        WinInetProxy.applyProxyState(oldProxyState, newProxyState);
    }

    private static void logAutodiscovery(final int flags) {
        // 8 = PROXY_TYPE_AUTO_DETECT
        if ((flags & 8) == 8) {
            LOG.debug("Proxy autodiscovery is being disabled");
        }
        // 4 = PROXY_TYPE_AUTO_PROXY_URL
        if ((flags & 4) == 4) {
            LOG.debug("Proxy auto-config (PAC) is being disabled");
        }
    }

    private static int clearAutoFlags(final int flags) {
        // Disable proxy autodiscovery (8) and auto-config (4) and enable the
        // proxy server (2)
        return flags & ~8 & ~4 | 2;
    }

    /**
     * Restores the stored old flags only if the live flags still equal the flags this class wrote,
     * with bit 1 ignored. Example: stored new flags 3 and live flags 2 give 3 == 3, so the old
     * flags return; live flags 11 give 11 != 3, so the live flags stay.
     */
    private static int resolveFlags(final Map<String, String> oldState, final int currentFlags) {
        final int oldFlags = readOldFlags(oldState);
        final int newFlags = readNewFlags(oldState);

        // The PROXY_TYPE_DIRECT flag (1) is ignored in this comparison
        if ((newFlags | 1) != (currentFlags | 1)) {
            LOG.debug("The connection type has been modified by the user or by another application");
            return currentFlags;

        } else {
            // The flags are unchanged, so the old flags are restored
            return oldFlags;
        }
    }

    /**
     * The same check for the HTTP server: with a stored new server "host:8080" and a live server
     * "host:8080" the old server comes back, while any other live value is kept.
     */
    private static String resolveServer(final Map<String, String> oldState, final String currentServerName) {
        final String oldServerName = readOldServer(oldState);
        final String newServerName = readNewServer(oldState);
        if (currentServerName.equals(newServerName)) {
            return oldServerName;
        } else {
            // The proxy server has been modified by the user or another
            // application, so the current proxy server is kept.
            LOG.debug("The HTTP proxy server has been modified by the user or by another application");
            return currentServerName;
        }
    }

    private static String toFlagString(final boolean value) {
        if (value) {
            return TRUE_VALUE;
        } else {
            return FALSE_VALUE;
        }
    }

    /**
     * Accepts only the exact strings "true" and "false"; anything else, such as "TRUE", throws.
     */
    private static boolean parseFlagString(final String value) {
        if (TRUE_VALUE.equals(value)) {
            return true;
        } else if (FALSE_VALUE.equals(value)) {
            return false;
        } else {
            throw new IllegalArgumentException("Invalid value: " + value);
        }
    }

    /**
     * Missing or non-numeric values throw IllegalArgumentException. restoreState reads every key
     * before calling writeState, so a bad map is refused before anything is written.
     */
    private static int readOldFlags(final Map<String, String> oldState) {
        final String value = oldState.get("oldFlags");
        if (value == null) {
            throw new IllegalArgumentException("The old proxy flags are missing");
        }

        try {
            return Integer.parseInt(value);
        } catch (final NumberFormatException ex) {
            throw new IllegalArgumentException("The old proxy flags are invalid: " + value);
        }
    }

    private static int readNewFlags(final Map<String, String> oldState) {
        final String value = oldState.get("newFlags");
        if (value == null) {
            throw new IllegalArgumentException("The new proxy flags are missing");
        }

        try {
            return Integer.parseInt(value);
        } catch (final NumberFormatException ex) {
            throw new IllegalArgumentException("The new proxy flags are invalid: " + value);
        }
    }

    private static String readOldServer(final Map<String, String> oldState) {
        final String oldHttpProxyServer = oldState.get("oldHttpProxyServer");
        if (oldHttpProxyServer == null) {
            throw new IllegalArgumentException("The old HTTP proxy server is missing");
        }
        return oldHttpProxyServer;
    }

    private static String readNewServer(final Map<String, String> oldState) {
        final String newHttpProxyServer = oldState.get("newHttpProxyServer");
        if (newHttpProxyServer == null) {
            throw new IllegalArgumentException("The new HTTP proxy server is missing");
        }
        return newHttpProxyServer;
    }

    private static boolean readOldSameServerFlag(final Map<String, String> oldState) {
        final String value = oldState.get("oldSameProxyServerForAllProtocols");
        if (value == null) {
            throw new IllegalArgumentException("The old \"same proxy server for all protocols\" setting is missing");
        }

        return parseFlagString(value);
    }

}
