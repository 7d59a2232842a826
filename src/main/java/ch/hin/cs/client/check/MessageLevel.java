package ch.hin.cs.client.check;

/**
 * Severity of a check message.
 */
public enum MessageLevel
{
   INFO, WARNING, ERROR
}
