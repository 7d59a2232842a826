package ch.hin.cs.client.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.ui.desktop.DesktopOpener;

import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyStoreExporterTest {

    /** J20 export: the identity's key store is opened as a .pfx copy. */
    @Test
    void opensAPfxCopy(@TempDir Path dir) throws Exception {
        Path keyStore = dir.resolve("anna.hin");
        KeyStore pkcs12 = KeyStore.getInstance("PKCS12");
        pkcs12.load(null, null);
        try (OutputStream out = Files.newOutputStream(keyStore)) {
            pkcs12.store(out, "secret".toCharArray());
        }
        Identity identity = new Identity("anna");
        identity.setKeyStorePath(keyStore.toString());
        File[] opened = new File[1];

        KeyStoreExporter.openKeyStore(identity, new DesktopOpener() {
            public void browse(String url) {
            }

            public void browse(URI uri) {
            }

            public void open(File file) {
                opened[0] = file;
            }
        });

        assertEquals("anna.hin.pfx", opened[0].getName());
        assertArrayEquals(Files.readAllBytes(keyStore), Files.readAllBytes(opened[0].toPath()));
    }
}
