package ch.hin.cs.client.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ch.hin.cs.client.passphrase.PassphraseExpiryPolicy;
import ch.hin.cs.client.passphrase.PassphraseStrengthChecker;
import ch.hin.cs.client.security.factory.SecurityFactory;

import java.io.InputStream;
import java.nio.file.Path;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChangePassphraseTest {

    /**
     * J17: the steps of ChangePassphraseController: the store read with the old passphrase
     * (a wrong one refused), written back under the new one, the login's expiry cleared.
     */
    @Test
    void storeIsRewrittenUnderTheNewPassphrase(@TempDir Path dir) throws Exception {
        char[] oldPassphrase = "Old-Pass12".toCharArray();
        char[] newPassphrase = "New-Pass34".toCharArray();
        String path = new TestCa().userStore(dir, "anna", new String(oldPassphrase));
        PassphraseExpiryPolicy policy = new PassphraseExpiryPolicy(new PassphraseStrengthChecker(10), dir.resolve(".password-policy-data").toFile());
        policy.check("anna", "short".toCharArray());
        KeyStoreHandler store = SecurityFactory.createKeyStoreAccess();
        KeyStoreManager files = SecurityFactory.createKeyStoreFileOps();

        store.load((InputStream) null, (char[]) null);
        assertThrows(UnrecoverableKeyException.class, () -> files.importKeyStore(store, path, "Wrong-Pass1".toCharArray()));
        files.importKeyStore(store, path, oldPassphrase);
        X509Certificate certificate = store.getCertificate();
        PrivateKey privateKey = store.getPrivateKey(oldPassphrase);
        store.load((InputStream) null, (char[]) null);
        store.setEntry(certificate, privateKey, newPassphrase);
        files.exportKeyStore(store, path, newPassphrase);
        policy.clearExpiry("anna");

        KeyStoreHandler reread = SecurityFactory.createKeyStoreAccess();
        assertThrows(UnrecoverableKeyException.class, () -> files.importKeyStore(reread, path, oldPassphrase));
        files.importKeyStore(reread, path, newPassphrase);
        assertEquals(certificate, reread.getCertificate());
        assertEquals(privateKey, reread.getPrivateKey(newPassphrase));
        assertEquals(Optional.empty(), policy.readExpiry("anna"));
    }
}
