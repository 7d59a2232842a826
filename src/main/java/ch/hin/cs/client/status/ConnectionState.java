/*
 * Connection states that ConnectionStateTracker derives from its three flags.
 */
package ch.hin.cs.client.status;

public enum ConnectionState {
    DISCONNECTED, BLOCKED, RUNNING, UNUSABLE_IDENTITIES_ONLY
}
