// Stands in for a smart-card terminal (PC/SC device) holding an insurance card (hardware, not part of the client).
package ch.hin.cs.stub.card;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Provider;
import java.util.Arrays;
import java.util.List;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardNotPresentException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactorySpi;

/**
 * A javax.smartcardio provider of the TerminalFactory type "Stub" with one terminal. Install it
 * (Security.addProvider, or a security.provider.N line in a file named by -Djava.security.properties)
 * and choose it with -Djavax.smartcardio.TerminalFactory.DefaultType=Stub. The terminal holds a card
 * while the system property stub.card.number, or the file named by stub.card.file, gives the card
 * number; the card answers SELECT of EF.GDO (2F02) and READ BINARY with that number as data object 5A
 * in BCD.
 */
public class CardTerminalStub extends Provider {

    public CardTerminalStub() {
        super("CardTerminalStub", "1.0", "Stand-in smart-card terminal");
        put("TerminalFactory.Stub", Factory.class.getName());
    }

    /** The number of the card in the terminal, or null when there is none. */
    static String cardNumber() {
        String number = System.getProperty("stub.card.number");
        String file = System.getProperty("stub.card.file");
        try {
            if (number == null && file != null && Files.isRegularFile(Paths.get(file))) {
                number = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.US_ASCII).trim();
            }
        } catch (IOException e) {
            return null;
        }
        return number == null || number.isEmpty() ? null : number;
    }

    public static class Factory extends TerminalFactorySpi {
        public Factory(Object parameters) {
        }

        @Override
        protected CardTerminals engineTerminals() {
            return new CardTerminals() {
                @Override
                public List<CardTerminal> list(State state) {
                    boolean present = cardNumber() != null;
                    boolean wanted = state == State.ALL || present == (state == State.CARD_PRESENT || state == State.CARD_INSERTION);
                    return wanted ? List.of(new Terminal()) : List.of();
                }

                @Override
                public boolean waitForChange(long timeout) throws CardException {
                    try {
                        Thread.sleep(timeout == 0 ? Long.MAX_VALUE : timeout);
                    } catch (InterruptedException e) {
                        throw new CardException(e);
                    }
                    return false;
                }
            };
        }
    }

    static class Terminal extends CardTerminal {
        @Override
        public String getName() {
            return "Stub Terminal 0";
        }

        @Override
        public Card connect(String protocol) throws CardException {
            String number = cardNumber();
            if (number == null) {
                throw new CardNotPresentException("No card in " + getName());
            }
            return new StubCard(number);
        }

        @Override
        public boolean isCardPresent() {
            return cardNumber() != null;
        }

        @Override
        public boolean waitForCardPresent(long timeout) {
            return isCardPresent();
        }

        @Override
        public boolean waitForCardAbsent(long timeout) {
            return !isCardPresent();
        }
    }

    static class StubCard extends Card {
        private final byte[] gdo;
        private boolean selected;

        StubCard(String number) {
            String digits = number.length() % 2 == 0 ? number : number + "F";
            gdo = new byte[2 + digits.length() / 2];
            gdo[0] = 0x5A;
            gdo[1] = (byte) (digits.length() / 2);
            for (int i = 2; i < gdo.length; i++) {
                gdo[i] = (byte) Integer.parseInt(digits.substring(2 * i - 4, 2 * i - 2), 16);
            }
        }

        private ResponseAPDU answer(CommandAPDU command) {
            if (command.getINS() == 0xA4) {
                selected = Arrays.equals(command.getData(), new byte[] { 0x2F, 0x02 });
                return new ResponseAPDU(selected ? new byte[] { (byte) 0x90, 0 } : new byte[] { 0x6A, (byte) 0x82 });
            }
            if (command.getINS() == 0xB0 && selected) {
                byte[] response = Arrays.copyOf(gdo, gdo.length + 2);
                response[gdo.length] = (byte) 0x90;
                return new ResponseAPDU(response);
            }
            return new ResponseAPDU(new byte[] { 0x6D, 0 });
        }

        @Override
        public ATR getATR() {
            return new ATR(new byte[] { 0x3B, 0x00 });
        }

        @Override
        public String getProtocol() {
            return "T=1";
        }

        @Override
        public CardChannel getBasicChannel() {
            return new CardChannel() {
                @Override
                public Card getCard() {
                    return StubCard.this;
                }

                @Override
                public int getChannelNumber() {
                    return 0;
                }

                @Override
                public ResponseAPDU transmit(CommandAPDU command) {
                    return answer(command);
                }

                @Override
                public int transmit(ByteBuffer command, ByteBuffer response) {
                    byte[] bytes = new byte[command.remaining()];
                    command.get(bytes);
                    byte[] answer = answer(new CommandAPDU(bytes)).getBytes();
                    response.put(answer);
                    return answer.length;
                }

                @Override
                public void close() {
                }
            };
        }

        @Override
        public CardChannel openLogicalChannel() throws CardException {
            throw new CardException("Logical channels are not supported");
        }

        @Override
        public void beginExclusive() {
        }

        @Override
        public void endExclusive() {
        }

        @Override
        public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {
            throw new CardException("Control commands are not supported");
        }

        @Override
        public void disconnect(boolean reset) {
        }
    }
}
