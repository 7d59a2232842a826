package ch.hin.cs.client.core.loader.client;

/**
 * ClientMatcherLoader implements this through the loadRemote and loadCached it inherits.
 */
public interface ClientMatcherPair {
    ClientMatcher loadRemote();
    ClientMatcher loadCached();
}
