package ch.hin.cs.client.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ch.hin.cs.client.application.platforms.UnixPlatform;
import ch.hin.cs.client.config.CommandLineConfiguration;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.Permission;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpgradeLauncherTest {

    @TempDir
    Path dir;

    /**
     * J22: at start, an installed version equal to or older than the running one is left alone;
     * a newer one is started in its folder with dontsearchforupgrades and the original arguments,
     * and the running client exits.
     */
    @Test
    void startsOnlyANewerInstalledVersion() throws Exception {
        Path versions = dir.resolve("content/versions");
        Path record = dir.resolve("launched.txt");
        CommandLineConfiguration configuration = new CommandLineConfiguration(
                new String[] { "content.directory.path=" + dir.resolve("content"), "version.string=3.1.0" });
        UpgradeLauncher launcher = new UpgradeLauncher(new UnixPlatform() {
            @Override
            public File getInstallDirectory() {
                return dir.resolve("install").toFile();
            }
        }, configuration);
        String[] args = { "debug", "x=a b" };

        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        Path newer;
        try {
            install(versions.resolve("3.1.0"), record);
            install(versions.resolve("3.0.9"), record);
            launcher.checkForUpgrades(args);

            newer = install(versions.resolve("3.2.0"), record);
            assertEquals("exit 0", assertThrows(SecurityException.class, () -> launcher.checkForUpgrades(args)).getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        for (int i = 0; i < 100 && !Files.exists(record); i++) {
            Thread.sleep(100);
        }
        assertEquals(List.of(newer.getParent().toRealPath().toString(), System.getProperty("java.home"),
                "dontsearchforupgrades", "debug", "x=a b"), Files.readAllLines(record));
    }

    /** A launcher at UnixPlatform's launcher path that records its folder, Java home and arguments. */
    private static Path install(Path version, Path record) throws Exception {
        Path launcher = version.resolve(new UnixPlatform().getLauncherPath());
        Files.createDirectories(launcher.getParent());
        Files.writeString(launcher, "#!/bin/sh\nprintf '%s\\n' \"$(pwd -P)\" \"$HIN_CLIENT_JAVA_HOME\" \"$@\" > '" + record
                + ".tmp' && mv '" + record + ".tmp' '" + record + "'\n");
        Files.setPosixFilePermissions(launcher, PosixFilePermissions.fromString("rwxr-xr-x"));
        return launcher;
    }
}
