package ch.hin.cs.client.identity;

/**
 * Indicates that a registered listener should be notified before
 * all other active identity listeners.
 */
public interface ImmediateIdentityListener extends IdentityListener 
{
    // empty, just used to mark the listener to be notified first
}
