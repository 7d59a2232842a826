package ch.hin.cs.client.core.loader.client;

public interface ClientMatcherSlot {
    /**
     * Replace a matcher
     *
     * @param hostMatcher the new matcher
     */
    void replaceWith(ClientMatcher hostMatcher);

    /**
     * Slot that ignores every replacement matcher passed to it.
     */
    ClientMatcherSlot NONE = (ClientMatcher hostMatcher) -> {
    };
}
