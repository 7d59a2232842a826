package ch.hin.cs.client.core.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.hin.cs.client.check.AbstractCheck;
import ch.hin.cs.client.check.CheckRunner;
import ch.hin.cs.client.check.Message;
import ch.hin.cs.client.check.MessageLevel;
import ch.hin.cs.client.core.version.ConfigurationService;
import ch.hin.cs.stub.platform.PlatformStub;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MailerTest {

    @TempDir
    Path dir;

    /**
     * J13: a mail from the mailer reaches the SMTP sink with subject and body; ResresCheck mails the
     * warnings of a check run (and nothing after a clean run), and reports a mail it cannot send.
     */
    @Test
    void mailsTheAdministrator() throws Exception {
        Properties settings = new Properties();
        settings.putAll(Map.of("out.dir", dir.toString(), "sink.port", "0"));
        PlatformStub platform = new PlatformStub(settings);
        platform.start();
        try {
            Mailer mailer = new Mailer("127.0.0.1", platform.getPort("sink.port"), "admin@example.org", "client@example.org");
            mailer.sendMail("Client stopped", "The passphrase file is invalid.");
            assertTrue(sunk(0).matches("(?s).*To: <admin@example.org>.*Subject: Client stopped\r\n.*\r\n\r\nThe passphrase file is invalid.\r\n"));

            CheckRunner runner = new CheckRunner();
            boolean[] warn = { false };
            runner.addCheck(new AbstractCheck("Info") {
                protected void doCheck() {
                    if (warn[0]) {
                        addMessage(new Message(MessageLevel.WARNING, "Info messages not loaded"));
                    }
                }
            });
            ResresCheck resres = new ResresCheck(mailer, runner, new ConfigurationService("9.1.2"));
            runner.addCheck(resres);
            runner.runAll();
            warn[0] = true;
            runner.runAll();
            assertTrue(sunk(1).contains("9.1.2") && sunk(1).contains("WARNING: Info messages not loaded"));
            assertEquals(2, new File(dir.toFile(), "sink").list().length);

            platform.stop();
            runner.runAll();
            assertEquals(MessageLevel.WARNING, resres.getMessages().iterator().next().getLevel());
        } finally {
            platform.stop();
        }
    }

    private String sunk(int index) throws Exception {
        File[] mails = new File(dir.toFile(), "sink").listFiles();
        Arrays.sort(mails);
        return new String(Files.readAllBytes(mails[index].toPath()), "ISO-8859-1");
    }
}
