/*
 * Opens a mail-server connection through the account, wraps it in a SecureConnection and records
 * one use of the configured protocol for each successful open. Target host and port are resolved
 * once from configuration keys in the constructor, so every connection from one provider goes to
 * the same address.
 */
package ch.hin.cs.client.mailentry.relay;

import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.core.session.SecureConnection;
import ch.hin.cs.client.core.session.ServerConnection;
import ch.hin.cs.client.core.session.account.Account;
import ch.hin.cs.client.core.session.account.ServerException;
import ch.hin.cs.client.usage.Protocol;
import ch.hin.cs.client.usage.UsageStatistics;

import java.net.UnknownHostException;

/**
 * Creates a connection to a mail server.
 *
 */
public class MailEntryConnectionProvider implements ConnectionProvider {
    private final Configuration config;
    private final Account account;
    private final String targetHost;
    private final int targetPort;
    private UsageStatistics usageStatistics;
    private Protocol protocol;

    public MailEntryConnectionProvider(Configuration config, Account account, String host, String port,
            UsageStatistics usageStatistics, Protocol protocol) {
        this.config = config;
        this.account = account;
        // The host and port arguments are configuration keys, not addresses; their values are
        // fixed here for the provider's lifetime.
        this.targetHost = config.getString(host);
        this.targetPort = config.getInt(port);
        this.usageStatistics = usageStatistics;
        this.protocol = protocol;
    }

    /*
     * (non-Javadoc)
     * @see ch.hin.cs.client.mailentry.relay.ConnectionProvider#createConnection()
     */
    @Override
    public ServerConnection createConnection() throws ServerException, UnknownHostException {

        final SecureConnection conn = new SecureConnection(account.connect(targetHost, targetPort),
                "secure connection");
        // Reached only after the connect succeeds, so a ServerException or UnknownHostException
        // from the line above skips the count.
        usageStatistics.recordUsage(protocol);
        return conn;
    }

}
