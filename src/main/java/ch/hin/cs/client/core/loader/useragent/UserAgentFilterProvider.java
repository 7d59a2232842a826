/*
 * Supplies a user-agent filter, either from the remote resource or from the local copy.
 */
package ch.hin.cs.client.core.loader.useragent;

public interface UserAgentFilterProvider {
    UserAgentFilter getRemoteFilter();
    UserAgentFilter getLocalFilter();
}
