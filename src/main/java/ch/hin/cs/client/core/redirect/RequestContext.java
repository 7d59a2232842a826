/*
 * Gives redirect rules a per-request view: the request line, the headers and named auth settings.
 * isAc2 and isClient both read the "HINAuthType" setting and check whether it contains "ac2" or
 * "client".
 */
package ch.hin.cs.client.core.redirect;

import ch.hin.cs.client.cookie.AuthTypeSettings;
import ch.hin.cs.client.core.RequestLine;

import java.util.Optional;

public interface RequestContext {
    RequestLine getRequestInfo();

    AuthTypeSettings getSetting(String key);

    default AuthTypeSettings getAuthSettings() {
        return getSetting("HINAuthType");
    }

    default boolean isAc2() {
        return getAuthSettings().contains("ac2");
    }

    default boolean isClient() {
        return getAuthSettings().contains("client");
    }

    Optional<String> getHeader(String key);
}
