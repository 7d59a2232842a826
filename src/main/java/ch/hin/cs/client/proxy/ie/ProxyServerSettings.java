package ch.hin.cs.client.proxy.ie;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Parses the WinInet proxy string into individual proxy servers for each
 * protocol or a single proxy server for all.
 */
class ProxyServerSettings {

    private static final Logger LOG = Logger.getLogger(ProxyServerSettings.class);

    /**
     * Keys are lower-case protocol names; the null key holds one server for all protocols, and
     * isSingleProxy() is true only when it is the sole entry.
     */
    private Map<String, String> servers = new HashMap<String, String>();

    /**
     * Constructor.
     * 
     * @param proxyServers
     *            The proxy server string of the connection settings.
     */
    public ProxyServerSettings(final String proxyServers) {
        boolean valid = true;

        if (proxyServers != null && proxyServers.length() != 0) {
            // Entries are separated by ";", e.g. "http=a:80;https=b:443" or just "a:80".
            final StringTokenizer tok = new StringTokenizer(proxyServers, ";");
            while (tok.hasMoreTokens()) {
                // Lower-casing makes "HTTP=" and "http=" the same key; server names are
                // lower-cased as well.
                final String entry = tok.nextToken().trim().toLowerCase();
                // "&=" keeps parsing after an invalid entry, so every entry is applied and only
                // one warning is logged.
                valid &= parseEntry(entry);
            }
        }

        if (!valid) {
            LOG.warn("The proxy server string is invalid: " + proxyServers);
        }
    }

    private boolean parseEntry(final String entry) {
        boolean valid = true;

        if (entry.length() != 0) {
            final String protocolName;
            final String serverName;
            final int i = entry.indexOf("=");
            if (i == -1) {
                // An entry without "=" is the generic server for all protocols; one following any
                // other entry is invalid and the earlier entries are kept.
                protocolName = null;
                if (!this.servers.isEmpty()) {
                    valid = false;
                } else {
                    serverName = entry;
                    this.servers.put(protocolName, serverName);
                }
            } else {
                protocolName = entry.substring(0, i).trim();
                serverName = entry.substring(i + 1).trim();

                // Entries with an empty protocol or server are skipped without being counted as
                // invalid.
                if (protocolName.length() != 0 && serverName.length() != 0) {
                    // A duplicate protocol is reported invalid, but the put below still lets the
                    // later value win.
                    if (this.servers.containsKey(protocolName)) {
                        // Duplicate protocol
                        valid = false;
                    }

                    // A generic entry followed by protocol entries is dropped in favour of them.
                    if (this.servers.containsKey(null)) {
                        // The "null" entry was put together with other entries
                        this.servers.remove(null);
                        valid = false;
                    }

                    this.servers.put(protocolName, serverName);
                }
            }
        }

        return valid;
    }

    /**
     * @return Writes all current proxy servers into a string that can be
     *         assigned to the proxy server option of the connection settings.
     */
    public String serialize() {
        final String result;

        // A direct connection serializes to the empty string.
        if (isDirectConnection()) {
            result = "";
        } else if (isSingleProxy()) {
            result = this.servers.get(null);
        } else {
            final List<String> values = new ArrayList<String>();
            for (final Map.Entry<String, String> entry : this.servers.entrySet()) {
                final String protocol = entry.getKey();
                final String server = entry.getValue();
                values.add(protocol + "=" + server);
            }
            // Sorting makes the output independent of HashMap order, e.g. {https=b, http=a} always
            // gives "http=a;https=b".
            Collections.sort(values);

            final StringBuilder sb = new StringBuilder();
            for (final String value : values) {
                if (sb.length() != 0) {
                    sb.append(";");
                }
                sb.append(value);
            }
            result = sb.toString();
        }

        return result;
    }

    /**
     * @return Returns {@code true} if no proxy server is used, or {@code false}
     *         otherwise.
     */
    public boolean isDirectConnection() {
        return this.servers.isEmpty();
    }

    /**
     * @return Returns {@code true} if all protocols use the same proxy server,
     *         or {@code false} otherwise.
     */
    public boolean isSingleProxy() {
        // Callers must check isDirectConnection() first, since this throws for an empty map.
        if (isDirectConnection()) {
            throw new IllegalStateException("A direct connection is used");
        }

        if (this.servers.size() == 1 && this.servers.containsKey(null)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return Returns the proxy server hostname or IP addresses for HTTP
     *         connections. If no proxy server is used, then this method returns
     *         an empty string.
     */
    public String getHttpServer() {
        final String result;

        if (isDirectConnection()) {
            result = "";
        } else if (isSingleProxy()) {
            result = this.servers.get(null);
        } else {
            // With per-protocol entries but none for http, HTTP goes direct and "" is returned.
            result = this.servers.get("http");
            if (result == null) {
                return "";
            }
        }

        return result;
    }

    /**
     * Sets the proxy server for HTTP connections.
     * 
     * @param proxyServer
     *            The proxy server hostname or IP address, or an empty string to
     *            disable the proxy server
     * @param proxyPort
     *            The proxy server port, ignored if the proxy server is empty
     * @param applyAll
     *            Whether a single entry should be used for all protocols if
     *            they all use the same proxy server
     */
    public void setServer(final String proxyServer, final int proxyPort, final boolean applyAll) {
        if (proxyServer == null) {
            throw new IllegalArgumentException("The proxy server is null");
        }

        final String serverName;
        if (proxyServer.length() == 0) {
            // No checks for the port number are required
            serverName = "";
        } else {
            // Only negative ports are rejected; e.g. "proxy" and 8080 give "proxy:8080".
            if (proxyPort < 0) {
                throw new IllegalArgumentException("Invalid proxy server port: " + proxyPort);
            }
            serverName = proxyServer + ":" + proxyPort;
        }
        setServerName(serverName, applyAll);
    }

    /**
     * Sets the proxy server for HTTP connections.
     * 
     * @param proxyServer
     *            The proxy server hostname and optional port separated by a
     *            colon (":"), or an empty string to disable the proxy server
     * @param applyAll
     *            Whether a single entry should be used for all protocols if
     *            they all use the same proxy server
     */
    public void setServerName(final String proxyServer, final boolean applyAll) {
        if (proxyServer == null) {
            throw new IllegalArgumentException("The proxy server name is null");
        }

        // When the requested server already equals the current HTTP server, the entries are left
        // as they are and only merging can still happen.
        final String httpServer = getHttpServer();
        if (!httpServer.equals(proxyServer)) {
            // A new proxy server is configured

            applyHttpServer(proxyServer);
        }

        // Merging into one generic entry happens only with applyAll and with per-protocol entries
        // present.
        if (!applyAll || isDirectConnection()) {
            // Nothing to merge

        } else if (isSingleProxy()) {
            // Nothing to do

        } else if (allProtocolsUseSameServer()) {
            // Replace all entries by one generic entry
            this.servers.clear();
            this.servers.put(null, proxyServer);
        }
    }

    /**
     * Changes only the HTTP server; other protocols keep theirs, except as noted for a generic
     * entry.
     */
    private void applyHttpServer(final String proxyServer) {
        if (isDirectConnection()) {
            // An empty server keeps the direct connection
            if (proxyServer.length() != 0) {
                this.servers.put("http", proxyServer);
            }

        } else if (isSingleProxy()) {
            // Splitting a generic entry: only https and ftp inherit the old server, so any other
            // protocol it covered becomes direct.
            final String oldProxyServer = this.servers.get(null);
            this.servers.remove(null);
            if (proxyServer.length() != 0) {
                // A new server is used
                this.servers.put("http", proxyServer);
            }
            // With an empty new server, http stays absent while https and ftp keep the old server.
            this.servers.put("https", oldProxyServer);
            this.servers.put("ftp", oldProxyServer);

        } else {
            // Explicit protocol names are already used

            if (proxyServer.length() != 0) {
                this.servers.put("http", proxyServer);

            } else {
                // The proxy server for HTTP connections is disabled completely
                this.servers.remove("http");
            }
        }
    }

    /**
     * Precondition: only per-protocol entries are present.
     */
    private boolean allProtocolsUseSameServer() {
        if (isDirectConnection() || isSingleProxy()) {
            throw new IllegalArgumentException("All protocols already use the same proxy server");
        }

        // A missing protocol counts as "", so http, https and ftp must all be present and equal to
        // merge.
        String httpServer = "";
        String httpsServer = "";
        String ftpServer = "";

        boolean otherProtocol = false;
        for (final Map.Entry<String, String> entry : this.servers.entrySet()) {
            final String protocol = entry.getKey();
            final String server = entry.getValue();
            if ("http".equals(protocol)) {
                httpServer = server;
            } else if ("https".equals(protocol)) {
                httpsServer = server;
            } else if ("ftp".equals(protocol)) {
                ftpServer = server;
            } else {
                otherProtocol = true;
                // Any other protocol prevents merging, since one generic entry would change its
                // server.
                break;
            }
        }

        boolean result = otherProtocol == false && httpServer.equals(httpsServer) && httpServer.equals(ftpServer);
        return result;
    }

    @Override
    public String toString() {
        return "Proxy Servers: " + serialize();
    }

}
