/*
 * Represents the decision whether to redirect a request: either a skip, or a redirect that carries
 * a scope (INFINITE or SESSION). Decisions combine with or and and. A skip is the neutral element
 * of or and absorbs everything in and. When two redirects are combined, SESSION wins over
 * INFINITE. match lets callers branch on the two variants without instanceof.
 */
package ch.hin.cs.client.core.redirect;

import java.util.function.Function;

public abstract class RedirectDecision {

    /**
     * The constructor is private, so only the two nested classes can extend this class, and that
     * keeps match covering every case.
     */
    private RedirectDecision() {
        // prevent instantiation
    }

    public enum RedirectScope {
        INFINITE,
        SESSION
    }

    public static RedirectDecision skip() {
        return SkipDecision.INSTANCE;
    }

    public static RedirectDecision redirect() {
        // Each call creates a new INFINITE redirect, while skip always returns the single shared
        // instance.
        return new ScopedRedirect(RedirectScope.INFINITE);
    }

    public static RedirectDecision of(boolean shouldRedirect) {
        return shouldRedirect ? redirect() : skip();
    }

    public static RedirectDecision ofNot(boolean shouldSkip) {
        return of(!shouldSkip);
    }

    public abstract boolean isRedirect();

    public abstract <A> A match(
            Function<ScopedRedirect, A> onScopedRedirect,
            Function<SkipDecision, A> onSkip);

    public abstract RedirectDecision or(RedirectDecision next);

    public abstract RedirectDecision and(RedirectDecision next);

    public final RedirectDecision withScope(RedirectScope scope) {
        // A skip stays a skip. A redirect keeps its own instance if the scope is the same, and
        // otherwise a new one is made. For example, redirect().withScope(SESSION) gives a new
        // SESSION redirect.
        return match(
                redirect -> redirect.getScope() == scope ? redirect : new ScopedRedirect(scope),
                skip -> skip);
    }

    public static final class SkipDecision extends RedirectDecision {
        public SkipDecision() {
            super();
        }

        public static final SkipDecision INSTANCE = new SkipDecision();

        @Override
        public boolean isRedirect() {
            return false;
        }

        @Override
        public <A> A match(Function<ScopedRedirect, A> onScopedRedirect, Function<SkipDecision, A> onSkip) {
            return onSkip.apply(this);
        }

        @Override
        public RedirectDecision and(RedirectDecision next) {
            // A skip makes the conjunction a skip, whatever next is.
            return this;
        }

        @Override
        public RedirectDecision or(RedirectDecision next) {
            // A skip adds nothing to a disjunction, so the result is simply next.
            return next;
        }
    }

    public static final class ScopedRedirect extends RedirectDecision {
        private final RedirectScope scope;

        public ScopedRedirect(RedirectScope scope) {
            super();
            this.scope = scope;
        }

        @Override
        public boolean isRedirect() {
            return true;
        }

        public RedirectScope getScope() {
            return this.scope;
        }

        @Override
        public <A> A match(Function<ScopedRedirect, A> onScopedRedirect, Function<SkipDecision, A> onSkip) {
            return onScopedRedirect.apply(this);
        }

        @Override
        public RedirectDecision or(RedirectDecision next) {
            // A redirect or a skip keeps this redirect, while a redirect or another redirect
            // merges their scopes.
            return next.match(nextRedirect -> this.merge(this, nextRedirect), skip -> this);
        }

        @Override
        public RedirectDecision and(RedirectDecision next) {
            // A redirect and a skip gives the skip, while two redirects merge their scopes.
            return next.match(nextRedirect -> this.merge(this, nextRedirect), skip -> skip);
        }

        private RedirectDecision merge(ScopedRedirect a, ScopedRedirect b) {
            if (a.scope == b.scope) {
                return a;
            } else {
                // The scopes differ here, so one of them is SESSION, and SESSION wins. For
                // example, INFINITE merged with SESSION gives a new SESSION redirect. merge uses
                // only its arguments and never this.
                return new ScopedRedirect(a.scope == RedirectScope.SESSION ? a.scope : b.scope);
            }
        }
    }
}
