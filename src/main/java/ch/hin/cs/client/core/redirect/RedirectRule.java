/*
 * A rule maps a RequestContext to a RedirectDecision. or and and build composite rules that run
 * every child rule in order and fold the decisions together with the matching RedirectDecision
 * operator.
 */
package ch.hin.cs.client.core.redirect;

import java.util.Arrays;
import java.util.function.BinaryOperator;

@FunctionalInterface
public interface RedirectRule {

    RedirectDecision shouldRedirect(RequestContext context);

    RedirectRule FALSE = ignored -> RedirectDecision.skip();

    static RedirectRule or(RedirectRule... rules) {
        return or(Arrays.asList(rules));
    }

    static RedirectRule or(Iterable<RedirectRule> rules) {
        // The fold starts from skip, so any redirect makes the result a redirect, and an empty
        // rule list gives skip.
        return fold(rules, RedirectDecision.skip(), RedirectDecision::or);
    }

    static RedirectRule and(RedirectRule... rules) {
        return and(Arrays.asList(rules));
    }

    static RedirectRule and(Iterable<RedirectRule> rules) {
        // The fold starts from an INFINITE redirect, so any skip makes the result a skip, and an
        // empty rule list gives a redirect.
        return fold(rules, RedirectDecision.redirect(), RedirectDecision::and);
    }

    static RedirectRule fold(Iterable<RedirectRule> rules, RedirectDecision base, BinaryOperator<RedirectDecision> operator) {
        return context -> {
            RedirectDecision result = base;
            // There is no short-circuit. Every rule runs even after the outcome is already fixed,
            // so side effects such as logging always happen.
            for (final RedirectRule rule : rules) {
                result = operator.apply(result, rule.shouldRedirect(context));
            }
            return result;
        };
    }
}
