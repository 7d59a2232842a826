package ch.hin.cs.client.application.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class StrongCryptoCheckToolTest {

    /** J6: one line; Java 17 has unlimited crypto policy. */
    @Test
    void printsStrongOnJava17() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            StrongCryptoCheckTool.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("STRONG cryptography, key sizes of more than 128 bit are supported", buffer.toString().trim());
    }
}
