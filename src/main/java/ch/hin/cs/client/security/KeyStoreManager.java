/*
 * Moves key stores between files and KeyStoreHandler objects, reading with import and writing with
 * export under a passcode, and offers file checks plus copy and delete helpers around them.
 */
package ch.hin.cs.client.security;

import java.io.File;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.UnrecoverableKeyException;

/**
 * Key stores are addressed by path string, while copy and delete take File objects instead.
 */
public interface KeyStoreManager {

    /**
     * Declares the same exceptions as KeyStoreHandler.load, while export matches store.
     */
    void importKeyStore(KeyStoreHandler keyStoreHandler, String keyStorePath, char[] passcode)
            throws UnrecoverableKeyException, KeyStoreException, IOException;

    void exportKeyStore(KeyStoreHandler keyStoreHandler, String keyStorePath, char[] passcode)
            throws KeyStoreException, IOException;

    void copyFile(File sourceFile, File destinationFile) throws IOException;

    void deleteFile(File keyStoreToOverwrite) throws IOException;

    boolean exists(String keyStorePath);

    boolean isKeyStoreFile(String keyStorePath);
}
