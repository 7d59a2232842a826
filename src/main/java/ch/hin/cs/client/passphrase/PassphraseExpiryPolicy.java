/*
 * Tracks a grace period for passphrases that fail a PassphraseRule, keeping one encrypted expiry
 * date per key in a properties file. check returns ok when the rule passes. Otherwise it reads the
 * stored date and reports either the days remaining or that an update is required. On the first
 * failure it records a date 90 days ahead. Every write loads the whole file first, so entries for
 * other keys are kept.
 */
package ch.hin.cs.client.passphrase;

import ch.hin.cs.client.application.startup.PassphraseObfuscator;
import ch.hin.cs.client.ui.i18n.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.Optional;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PassphraseExpiryPolicy implements PassphrasePolicy {
    private static final Logger LOGGER = Logger.getLogger(PassphraseExpiryPolicy.class);

    private final PassphraseRule rule;
    private final File policyFile;
    /**
     * Fixed grace length; getDays() on it yields 90, the day count shown in the first-check
     * message.
     */
    private final Period expiryPeriod = Period.ofDays(90);

    public PassphraseExpiryPolicy(PassphraseRule rule, File policyFile) {
        this.rule = rule;
        this.policyFile = policyFile;
    }

    @Override
    public PassphrasePolicy.CheckResult check(String appName, char[] passphrase) {
        // A passing passphrase returns ok without reading or changing any stored expiry.
        if (rule.isSatisfiedBy(passphrase)) {
            return CheckResult.ok();
        }
        Optional<LocalDate> expiry = readExpiry(appName);
        if (expiry.isPresent()) {
            // expiry date already recorded
            LocalDate now = LocalDate.now();
            LocalDate expiryDate = expiry.get();
            // The expiry day itself already counts as expired.
            if (expiryDate.isEqual(now) || expiryDate.isBefore(now)) {
                return CheckResult.updateRequired(Messages.getMessage("Common.passphraseUpdateRequired"));
            }
            // Whole days left, e.g. a date ten days ahead gives 10 for the migration message.
            long days = ChronoUnit.DAYS.between(now, expiryDate);
            return CheckResult.migration(Messages.formatMessage("Common.passphraseExpired", days));
        }
        // first run
        ensureExpiry(appName);
        // If the write fails it is only logged, so the next failing check takes this first-run
        // path again.
        return CheckResult.firstCheck(Messages.formatMessage("Common.passphraseExpired", expiryPeriod.getDays()));
    }

    void ensureExpiry(String appName) {
        Optional<LocalDate> expiry = readExpiry(appName);
        if (expiry.isPresent()) {
            return;
        }
        LocalDate date = LocalDate.now().plus(expiryPeriod);
        writeExpiry(appName, date);
    }

    @Override
    public Optional<LocalDate> readExpiry(String appName) {
        if (!policyFile.exists()) {
            return Optional.empty();
        }
        Properties config = new Properties();
        try (InputStream in = new FileInputStream(policyFile)) {
            config.load(in);
        } catch (IOException e) {
            LOGGER.error("Cannot read password policy data.", e);
            return Optional.empty();
        }
        String value = config.getProperty(appName);
        if (value == null) {
            return Optional.empty();
        }
        // A stored value is decrypted and parsed as an ISO-8601 date, the form LocalDate.toString
        // writes.
        return PassphraseObfuscator.tryDecrypt(value).map(LocalDate::parse);
    }

    void writeExpiry(String appName, LocalDate expiry) {
        Properties config = new Properties();
        // Creating the file first lets the FileInputStream open. The file is loaded before the
        // FileOutputStream opens, because opening it truncates the file and would drop the other
        // keys.
        createFileIfMissing();
        try (InputStream in = new FileInputStream(policyFile)) {
            config.load(in);
            try (OutputStream out = new FileOutputStream(policyFile)) {
                config.setProperty(appName, PassphraseObfuscator.encrypt(expiry.toString()));
                config.store(out, "");
            }
        } catch (IOException | GeneralSecurityException e) {
            LOGGER.error("Cannot read or write password policy data.", e);
        }
    }

    @Override
    public void clearExpiry(String appInfo) {
        if (!policyFile.exists()) {
            return;
        }
        Properties config = new Properties();
        try (InputStream in = new FileInputStream(policyFile)) {
            config.load(in);
            // An absent key returns before the output stream opens, so the file is left unwritten.
            if (!config.containsKey(appInfo)) {
                return;
            }
            try (OutputStream out = new FileOutputStream(policyFile)) {
                config.remove(appInfo);
                config.store(out, "");
            }
        } catch (IOException e) {
            LOGGER.error("Cannot read or write password policy data.", e);
        }
    }

    private void createFileIfMissing() {
        if (!policyFile.exists()) {
            try {
                Files.createFile(policyFile.toPath());
            } catch (IOException e) {
                LOGGER.error("Cannot create password-policy-file", e);
            }
        }
    }
}
