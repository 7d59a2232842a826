package ch.hin.cs.client.archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.hin.cs.client.permissions.FilePermissionGranter;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExtractorFactoryTest {

    @TempDir
    Path dir;

    /** Unix upgrade archive: gunzip, untar, and the stored modes (with file type bits) applied. */
    @Test
    void tarGzIsExtractedWithStoredModes() throws Exception {
        File archive = dir.resolve("HINClient_unix_1_0.tar.gz").toFile();
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(new GZIPOutputStream(Files.newOutputStream(archive.toPath())))) {
            out.putArchiveEntry(new TarArchiveEntry("app/"));
            out.closeArchiveEntry();
            put(out, "app/bin/run", 0100755, "#!/bin/sh\n");
            put(out, "app/conf/a.txt", 0100444, "a=1\n");
        }
        File target = dir.resolve("versions/1.0").toFile();

        new ExtractorFactory(new FilePermissionGranter()).createExtractor(archive).extract(archive, target);

        assertEquals("#!/bin/sh\n", Files.readString(target.toPath().resolve("app/bin/run")));
        assertEquals("rwxr-xr-x", permissions(target, "app/bin/run"));
        assertEquals("r--r--r--", permissions(target, "app/conf/a.txt"));
    }

    /** Windows upgrade archive: directories and files, with and without directory entries. */
    @Test
    void zipIsExtracted() throws Exception {
        File archive = dir.resolve("HINClient_windows_1_0.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(archive.toPath()))) {
            out.putNextEntry(new ZipEntry("app/"));
            out.putNextEntry(new ZipEntry("app/x.txt"));
            out.write("x".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("app/lib/y.jar"));
            out.write("y".getBytes(StandardCharsets.UTF_8));
        }
        File target = dir.resolve("out").toFile();

        new ExtractorFactory(new NoOpFilePermissionManager()).createExtractor(archive).extract(archive, target);

        assertEquals("x", Files.readString(target.toPath().resolve("app/x.txt")));
        assertEquals("y", Files.readString(target.toPath().resolve("app/lib/y.jar")));
        assertFalse(new File(target, "app/lib/y.jar").isDirectory());
        assertTrue(new File(target, "app").isDirectory());
    }

    private static void put(TarArchiveOutputStream out, String name, int mode, String text) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        TarArchiveEntry entry = new TarArchiveEntry(name);
        entry.setMode(mode);
        entry.setSize(data.length);
        out.putArchiveEntry(entry);
        out.write(data);
        out.closeArchiveEntry();
    }

    private static String permissions(File target, String name) throws Exception {
        return PosixFilePermissions.toString(Files.getPosixFilePermissions(target.toPath().resolve(name)));
    }
}
