/*
 * A predicate on host names. NONE rejects every host and ALL accepts every host.
 */
package ch.hin.cs.client.core.loader.ac2;

public interface HostMatcher {
    boolean matches(String host);

    static HostMatcher NONE = (host) -> false;
    static HostMatcher ALL = (host) -> true;
}
