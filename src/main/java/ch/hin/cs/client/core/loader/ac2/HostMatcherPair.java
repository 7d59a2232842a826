package ch.hin.cs.client.core.loader.ac2;

/**
 * HostMatcherLoader implements this through the loadRemote and loadCached it inherits.
 */
public interface HostMatcherPair {
    HostMatcher loadRemote();
    HostMatcher loadCached();
}
