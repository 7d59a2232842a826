/*
 * Protocols whose usage UsageStatistics counts; reset sets each of them to zero.
 */
package ch.hin.cs.client.usage;

public enum Protocol
{
   HTTP,
   HTTP_SECURE,
   POP3,
   SMTP,
   IMAP
}
