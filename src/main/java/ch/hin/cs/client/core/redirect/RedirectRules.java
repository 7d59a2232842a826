/*
 * Provides factories for single redirect rules and for the standard combination that decides
 * whether a request is redirected. Several rules invert their condition through ofNot, so a true
 * condition means skip. Each rule reads its inputs again for every request.
 */
package ch.hin.cs.client.core.redirect;

import ch.hin.cs.client.core.MultiIdSetting;
import ch.hin.cs.client.core.loader.ac2.HostMatcher;
import ch.hin.cs.client.core.loader.client.ClientMatcher;
import ch.hin.cs.client.core.loader.useragent.UserAgentFilter;

import java.util.Optional;
import java.util.function.BooleanSupplier;

import org.apache.log4j.Logger;

public class RedirectRules {

    private static final Logger LOG = Logger.getLogger(RedirectRules.class);

    private RedirectRules() {
        // prevent instantiation
    }

    public static RedirectRule ofSupplier(BooleanSupplier condition) {
        // The supplier is asked on every request, and a true value means skip.
        return (context) -> RedirectDecision.ofNot(condition.getAsBoolean());
    }

    public static RedirectRule whenClient() {
        // A request whose auth settings contain "client" is skipped.
        return (context) -> RedirectDecision.ofNot(context.isClient());
    }

    public static RedirectRule whenAc2() {
        return context -> RedirectDecision.of(context.isAc2());
    }

    public static RedirectRule byUserAgent(UserAgentFilter userAgentFilter) {
        return context -> {
            final Optional<String> includedHeader = context.getHeader("User-Agent");

            // A missing User-Agent header counts as no match, which gives skip.
            return RedirectDecision.of(includedHeader.map(userAgentFilter::matches)
                    .orElse(false));
        };
    }

    public static RedirectRule disableOnMultiId(MultiIdSetting setting) {
        return context -> {
            // The setting is checked on every request, so each disabled request logs at info
            // level.
            if (setting.isAc2Disabled()) {
                LOG.info("Disable AC2 because of multi-id-setting " + setting);
                return RedirectDecision.skip();
            } else {
                return RedirectDecision.redirect();
            }
        };
    }

    public static RedirectRule byClientHost(ClientMatcher matcher) {
        return context -> {
            final String targetUri = context.getRequestInfo().getUri().getHost();
            // Hosts that the client matcher accepts are skipped, and all other hosts give an
            // INFINITE redirect.
            return RedirectDecision.ofNot(matcher.matches(targetUri));
        };
    }

    public static RedirectRule byAc2Host(HostMatcher matcher) {
        return context -> {
            final String targetUri = context.getRequestInfo().getUri().getHost();
            // A match gives a SESSION-scoped redirect. No match stays a skip, because withScope
            // leaves skips unchanged.
            return RedirectDecision.of(matcher.matches(targetUri))
                    .withScope(RedirectDecision.RedirectScope.SESSION);
        };
    }

    public static RedirectRule standard(MultiIdSetting multiIdSetting,
                                        UserAgentFilter uaFilter,
                                        BooleanSupplier proxifyOnHINProxies,
                                        ClientMatcher clientMatcher, HostMatcher ac2Matcher) {
        // An ac2-only host gives a SESSION redirect through the outer or, whatever the rest
        // decides. Otherwise a redirect needs all of these: the supplier is false, the auth type
        // lacks "client", the host is not client-listed, and either the auth type has "ac2" or the
        // user agent matches while multi-id has not disabled AC2. Because every branch is
        // evaluated, disableOnMultiId may log even when the outcome is already known.
        return RedirectRule.or(
                byAc2Host(ac2Matcher),
                RedirectRule.and(
                        ofSupplier(proxifyOnHINProxies),
                        whenClient(),
                        byClientHost(clientMatcher),
                        RedirectRule.or(
                                whenAc2(),
                                RedirectRule.and(
                                        byUserAgent(uaFilter),
                                        disableOnMultiId(multiIdSetting)
                                )
                        )
                )
        );
    }
}
