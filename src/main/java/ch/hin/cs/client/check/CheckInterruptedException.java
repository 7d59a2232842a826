/*
 * Unchecked signal a check throws to abort the current check run.
 */
package ch.hin.cs.client.check;

public class CheckInterruptedException extends RuntimeException
{
}
