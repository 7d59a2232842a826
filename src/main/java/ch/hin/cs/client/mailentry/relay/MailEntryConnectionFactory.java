/*
 * Builds one MailEntryConnectionProvider per mail protocol, each bound to its own pair of
 * configuration keys for host and port and to the protocol under which usage is recorded. Host and
 * port are read from the configuration when the provider is built, not on each connection.
 */
package ch.hin.cs.client.mailentry.relay;

import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.core.session.account.Account;
import ch.hin.cs.client.usage.Protocol;
import ch.hin.cs.client.usage.UsageStatistics;

/**
 * For the creation of the ConnectionProviders for SMTP, POP3 and IMAP.
 *
 */
public final class MailEntryConnectionFactory {
    /**
     * Each call builds a fresh provider, so configuration changes made after this call do not
     * reach it.
     */
    public static ConnectionProvider createSmtpConnection(final Configuration config, final Account account,
            final UsageStatistics usageStatistics) {
        return new MailEntryConnectionProvider(config, account, "mailentry.smtp.host", "mailentry.smtp.port",
                usageStatistics, Protocol.SMTP);
    }

    public static ConnectionProvider createPop3Connection(final Configuration config, final Account account,
            final UsageStatistics usageStatistics) {

        return new MailEntryConnectionProvider(config, account, "mailentry.pop3.host", "mailentry.pop3.port",
                usageStatistics, Protocol.POP3);
    }

    public static ConnectionProvider createImapConnection(final Configuration config, final Account account,
            final UsageStatistics usageStatistics) {

        return new MailEntryConnectionProvider(config, account, "mailentry.imap.host", "mailentry.imap.port",
                usageStatistics, Protocol.IMAP);
    }
}
