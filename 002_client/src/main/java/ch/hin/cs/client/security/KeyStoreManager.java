package ch.hin.cs.client.security;

import java.io.File;
import java.io.IOException;

/**
 * Key stores are addressed by path string, while copy and delete take File objects instead.
 */
public interface KeyStoreManager {

    void importKeyStore(KeyStoreHandler keyStoreHandler, String keyStorePath, char[] passcode);

    void exportKeyStore(KeyStoreHandler keyStoreHandler, String keyStorePath, char[] passcode);

    void copyFile(File sourceFile, File destinationFile);

    void deleteFile(File keyStoreToOverwrite) throws IOException;

    boolean exists(String keyStorePath);

    boolean isKeyStoreFile(String keyStorePath);
}
