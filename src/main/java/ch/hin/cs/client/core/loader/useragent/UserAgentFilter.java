/*
 * A predicate on User-Agent strings. NONE matches nothing and ALL matches everything, and each
 * overrides toString so logs show which constant is in use.
 */
package ch.hin.cs.client.core.loader.useragent;

public interface UserAgentFilter {
    boolean matches(String ua);

    UserAgentFilter NONE = new UserAgentFilter() {
        @Override
        public boolean matches(String ua) {
            return false;
        }

        @Override
        public String toString() {
            return "UserAgentFilter:NONE";
        }
    };

    UserAgentFilter ALL = new UserAgentFilter() {
        @Override
        public boolean matches(String ua) {
            return true;
        }

        @Override
        public String toString() {
            return "UserAgentFilter:ALL";
        }
    };
}
