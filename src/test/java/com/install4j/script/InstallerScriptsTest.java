package com.install4j.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.install4j.example.InstallerRun;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstallerScriptsTest {

    /** J7: all 26 scripts in order; an existing config is kept (139) and gets the IMAP port and VeKa keys (147). */
    @Test
    void installerRunKeepsExistingConfigAndAddsImapPort(@TempDir Path dir) throws Exception {
        Path config = Files.writeString(dir.resolve("hinclient.config.properties"), "hinclient.httpproxy.port=5016\n");
        InstallerRun installer = new InstallerRun();
        installer.setVariable("sys.contentDir", dir.toString());

        Map<Integer, Object> results = installer.runAll(new PrintStream(OutputStream.nullOutputStream()));

        assertEquals(26, results.size());
        assertFalse(results.values().stream().anyMatch(result -> !(result instanceof Boolean)), results.toString());
        assertEquals(Boolean.TRUE, installer.getVariable("configPropertiesExist"));
        assertEquals(Boolean.FALSE, results.get(139));
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(config)) {
            properties.load(reader);
        }
        assertEquals("5016", properties.getProperty("hinclient.httpproxy.port"));
        assertEquals("5020", properties.getProperty("hinclient.imapproxy.port"));
        assertEquals("true", properties.getProperty("veka.active"));
    }
}
