/*
 * Receives a protocol's new usage count after each change or reset.
 */
package ch.hin.cs.client.usage;

public interface UsageListener
{
   void onUsageChanged(Protocol protocol, int count);
}
