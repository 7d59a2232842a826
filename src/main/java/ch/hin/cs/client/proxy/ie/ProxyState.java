/*
 * An immutable pair of WinInet connection flags and a proxy server string, passed between the
 * native reader, the calculation and the writer, with a readable toString for logs.
 */
package ch.hin.cs.client.proxy.ie;

/**
 * A simple pair of a set of proxy flags and a proxy server.
 */
final class ProxyState {

    private final int flags;

    /**
     * May be null when WinInet reported no proxy server string.
     */
    private final String proxyServer;

    public ProxyState(final int flags, final String proxyServer) {
        this.flags = flags;
        this.proxyServer = proxyServer;
    }

    public int getFlags() {
        return this.flags;
    }

    public String getProxyServer() {
        return this.proxyServer;
    }

    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder();
        result.append("flags={");
        result.append(describeFlags());
        result.append("}, proxy server={");
        result.append(this.proxyServer);
        result.append("}");
        return result.toString();
    }

    /**
     * Names each set bit of 1, 2, 4 and 8 in that order, comma separated. Example: flags 3 give
     * "PROXY_TYPE_DIRECT, PROXY_TYPE_PROXY"; other bits are not shown.
     */
    private String describeFlags() {
        final StringBuilder result = new StringBuilder();
        if (hasFlag(1)) {
            appendFlag(result, "PROXY_TYPE_DIRECT");
        }
        if (hasFlag(2)) {
            appendFlag(result, "PROXY_TYPE_PROXY");
        }
        if (hasFlag(4)) {
            appendFlag(result, "PROXY_TYPE_AUTO_PROXY_URL");
        }
        if (hasFlag(8)) {
            appendFlag(result, "PROXY_TYPE_AUTO_DETECT");
        }
        return result.toString();
    }

    /**
     * True only when every bit of flag is set.
     */
    private boolean hasFlag(final int flag) {
        return (this.flags & flag) == flag;
    }

    private void appendFlag(final StringBuilder sb, final String flagName) {
        if (sb.length() != 0) {
            sb.append(", ");
        }
        sb.append(flagName);
    }

}
