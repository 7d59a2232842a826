/*
 * A predicate on host names. NONE rejects every host and ALL accepts every host.
 */
package ch.hin.cs.client.core.loader.client;

public interface ClientMatcher {
    boolean matches(String host);

    static ClientMatcher NONE = (host) -> false;
    static ClientMatcher ALL = (host) -> true;
}
