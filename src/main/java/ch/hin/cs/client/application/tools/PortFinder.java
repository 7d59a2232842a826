package ch.hin.cs.client.application.tools;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Util to find free ports.
 *
 */
public final class PortFinder {
    private static final Logger LOG = Logger.getLogger(PortFinder.class);

    private PortFinder() {}

    /**
     * Find a free port in a given interval. The given set of ports can be used
     * to reject ports before calling the canBind method.
     *
     * @param from
     *            begin searching by this port
     * @param to
     *            if this port is reached without finding an unused port,
     *            NoFreePortException is thrown.
     * @param excluded
     *            set of ports that shall not be considered free even if suitable
     * @return a port that is likely to be unused
     * @throws NoFreePortException
     *             if unable to find an unused port
     */
    public static int findFreePort(int from, int to, Set<Integer> excluded) throws NoFreePortException {
        // Ports are tried one at a time upward from "from". The loop stops before "to", so "to"
        // itself is never returned.
        int port = from;
        while (port < to) {
            // Excluded ports are checked first and are never bound.
            if (excluded.contains(port) || !isPortFree(port)) {
                port++;
                continue;
            }
            return port;
        }

        throw new NoFreePortException("There is no free port between " + from + " and " + to);
    }

    /**
     * Test whether the given port can be bound (used).
     *
     * <p>Caution: The port may be blocked right after the execution of this method.</p>
     *
     * @param port to test if it can be bound
     * @return true, if port can be bound
     */
    public static boolean isPortFree(int port) {
        final InetAddress address = loopbackAddress();
        return canBind(new InetSocketAddress(address, port));
    }

    private static boolean canBind(InetSocketAddress address) {
        ServerSocket serverSocket = null;
        try {
            // The socket is always closed in finally, so the test does not hold the port. Another
            // process may take it right after.
            serverSocket = new ServerSocket();
            serverSocket.bind(address);
            return true;
        } catch (IOException e) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Another process is listening on port " + address.getPort(), e);
            }
        } finally {
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    if (LOG.isTraceEnabled()) {
                        LOG.trace(e);
                    }
                }
            }
        }

        return false;
    }

    private static InetAddress loopbackAddress() {
        try {
            // getByName(null) returns the loopback address without a name lookup.
            return InetAddress.getByName(null);
        } catch (UnknownHostException e) {
            throw new IllegalStateException("Could not get the loopback address");
        }
    }
}
