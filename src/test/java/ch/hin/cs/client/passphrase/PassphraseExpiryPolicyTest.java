package ch.hin.cs.client.passphrase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PassphraseExpiryPolicyTest {

    /** The rule as the starter sets it: at least 10 printable ASCII chars with a lower, an upper and a digit. */
    private static PassphraseStrengthChecker rule() {
        PassphraseStrengthChecker checker = new PassphraseStrengthChecker(10);
        checker.setMinLowerCount(1);
        checker.setMinUpperCount(1);
        checker.setMinDigitCount(1);
        checker.setMinSymbolCount(0);
        return checker;
    }

    @Test
    void strengthRules() {
        PassphraseRule rule = rule();
        assertTrue(rule.isSatisfiedBy("Abcdefghi1".toCharArray()));
        for (String weak : List.of("Abcdefgh1", "abcdefgh12", "ABCDEFGH12", "Abcdefghij", "Abcdefgh1\u00e4")) {
            assertFalse(rule.isSatisfiedBy(weak.toCharArray()), weak);
        }
    }

    /**
     * J17: a weak passphrase gets 90 days of grace from its first check, kept in the policy file;
     * later checks keep that date, on the date an update is required, and a strong passphrase
     * passes without a date.
     */
    @Test
    void weakPassphraseGetsNinetyDaysOfGrace(@TempDir Path dir) {
        PassphraseExpiryPolicy policy = new PassphraseExpiryPolicy(rule(), dir.resolve(".password-policy-data").toFile());
        char[] weak = "anna1234".toCharArray();

        assertTrue(policy.check("anna", weak).isFirstCheck());
        LocalDate expiry = LocalDate.now().plusDays(90);
        assertEquals(Optional.of(expiry), new PassphraseExpiryPolicy(rule(), dir.resolve(".password-policy-data").toFile()).readExpiry("anna"));
        PassphrasePolicy.CheckResult later = policy.check("anna", weak);
        assertFalse(later.isFirstCheck() || later.isUpdateRequired());
        assertEquals(Optional.of(expiry), policy.readExpiry("anna"));

        policy.writeExpiry("anna", LocalDate.now());
        assertTrue(policy.check("anna", weak).isUpdateRequired());
        PassphrasePolicy.CheckResult strong = policy.check("anna", "Anna-1234x".toCharArray());
        assertEquals(Optional.empty(), strong.getMessage());
        policy.clearExpiry("anna");
        assertEquals(Optional.empty(), policy.readExpiry("anna"));
    }
}
