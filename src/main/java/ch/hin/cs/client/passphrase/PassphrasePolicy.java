package ch.hin.cs.client.passphrase;

import java.time.LocalDate;
import java.util.Optional;

/**
 * Decides per key whether a passphrase that fails its rule may still be used, and for how long.
 */
public interface PassphrasePolicy {

    /**
     * Checks if the passphrase satisfies all requirements.
     * <p>If it does not, the first check records an expiry date for the given key; later checks report the
     * remaining days, or that an update is required once that date is reached.
     *
     * @param key        the key under which the expiry date is stored
     * @param passphrase the passphrase must not be trimmed, as it may contain valid white-space chars
     * @return the result of the password check.
     */
    CheckResult check(String key, char[] passphrase);

    /**
     * Returns the expiry date recorded for the key, if there is one.
     */
    Optional<LocalDate> readExpiry(String key);

    void clearExpiry(String key);

    /**
     * Outcome of a check. It can only be built through the factories below, and ok() carries no
     * message.
     */
    final class CheckResult {
        private enum PassphraseState {
            // The passphrase satisfies all requirements.
            OK,
            // First failed check; the expiry date has just been recorded.
            FIRST_CHECK,
            // The password is not strong enough, but the expiry date wasn't reached yet.
            MIGRATION,
            // The password is not strong enough and the expiry date has been reached.
            UPDATE_REQUIRED
        }

        private final PassphraseState state;

        private final String message;

        private CheckResult(PassphraseState state, String message) {
            this.state = state;
            this.message = message;
        }

        public static CheckResult ok() {
            return new CheckResult(PassphraseState.OK, null);
        }

        public static CheckResult updateRequired(String message) {
            return new CheckResult(PassphraseState.UPDATE_REQUIRED, message);
        }

        public static CheckResult migration(String message) {
            return new CheckResult(PassphraseState.MIGRATION, message);
        }

        public static CheckResult firstCheck(String message) {
            return new CheckResult(PassphraseState.FIRST_CHECK, message);
        }

        /**
         * MIGRATION has no accessor of its own. It shows as neither a first check nor an update
         * required.
         */
        public boolean isFirstCheck() {
            return state == PassphraseState.FIRST_CHECK;
        }

        public boolean isUpdateRequired() {
            return state == PassphraseState.UPDATE_REQUIRED;
        }

        public Optional<String> getMessage() {
            return Optional.ofNullable(message);
        }
    }
}
