package ch.hin.cs.client.clientapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.hin.cs.client.application.platforms.UnixPlatform;
import ch.hin.cs.client.config.CommandLineConfiguration;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.core.service.ServiceLocator;
import ch.hin.cs.client.smartcard.SmartcardManager;
import ch.hin.cs.stub.card.CardTerminalStub;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Security;

import org.junit.jupiter.api.Test;

class ClientApiServerTest {

    private int port;

    /**
     * J10: /veka/status answers 500 while no card manager runs, "No card inserted yet" before a
     * card is read, and the card status as XML once a card from the terminal has been read.
     */
    @Test
    void servesCardStatus() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Configuration configuration = new CommandLineConfiguration(new String[] { "hinclient.clientapi.port=" + port });
        ClientApiServer server = new ClientApiServer("Client API", configuration);
        server.start();
        try {
            assertEquals("500 ", get());
            Security.addProvider(new CardTerminalStub());
            System.setProperty("javax.smartcardio.TerminalFactory.DefaultType", "Stub");
            System.clearProperty("stub.card.number");
            SmartcardManager manager = new SmartcardManager(new UnixPlatform(), configuration);
            ServiceLocator.register(SmartcardManager.class, manager);
            manager.start();
            assertEquals("404 No card inserted yet", get());

            System.setProperty("stub.card.number", "80756012345678901234");
            for (int i = 0; i < 50 && manager.getIccsn() == null; i++) {
                Thread.sleep(100);
            }
            String status = get();
            assertTrue(status.startsWith("200 <?xml") && status.contains("<cardStatusResponse><cardId>80756012345678901234</cardId>"), status);
        } finally {
            server.stop();
        }
    }

    /** The status code and the body of GET /veka/status. */
    private String get() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/veka/status").openConnection();
        int code = connection.getResponseCode();
        byte[] body = (code < 400 ? connection.getInputStream() : connection.getErrorStream()) == null ? new byte[0]
                : (code < 400 ? connection.getInputStream() : connection.getErrorStream()).readAllBytes();
        return code + " " + new String(body, StandardCharsets.UTF_8);
    }
}
