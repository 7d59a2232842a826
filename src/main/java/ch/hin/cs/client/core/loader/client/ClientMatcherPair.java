package ch.hin.cs.client.core.loader.client;

/**
 * ClientMatcherLoader implements this through the getAllowed and getDenied it inherits.
 */
public interface ClientMatcherPair {
    ClientMatcher getAllowed();
    ClientMatcher getDenied();
}
