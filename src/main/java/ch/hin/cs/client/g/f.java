package ch.hin.cs.client.g;

import ch.hin.cs.client.smartcard.CardReader;

import java.util.HashSet;
import java.util.Set;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactory;

import org.apache.log4j.Logger;

/**
 * The javax.smartcardio card reader that AbstractPlatform loads by name. It uses the default
 * TerminalFactory (chosen by the system property javax.smartcardio.TerminalFactory.DefaultType,
 * PC/SC otherwise), waits until a card is put into one of its terminals and reads the card number
 * (ICCSN) from the card's EF.GDO (file 2F02): data object 5A, BCD digits.
 */
public class f implements CardReader {

	private static final Logger log = Logger.getLogger(f.class);

	private static final long POLL_MILLIS = 500;
	private static final CommandAPDU SELECT_GDO = new CommandAPDU(0x00, 0xA4, 0x02, 0x0C, new byte[] { 0x2F, 0x02 });
	private static final CommandAPDU READ_BINARY = new CommandAPDU(0x00, 0xB0, 0x00, 0x00, 256);

	private final TerminalFactory factory;
	private CardTerminals terminals;
	/**
	 * Terminals whose card has been read; a terminal leaves the set when its card is removed, so
	 * each card is read once per insertion.
	 */
	private final Set<String> read = new HashSet<String>();

	public f() {
		this(TerminalFactory.getDefault());
	}

	protected f(TerminalFactory factory) {
		this.factory = factory;
	}

	@Override
	public boolean isReady() {
		try {
			terminals = factory.terminals();
			log.info("Smartcard terminals (" + factory.getType() + "): " + terminals.list());
			return !"None".equals(factory.getType());
		} catch (Exception | LinkageError e) {
			log.warn("No smartcard terminals available (" + factory.getType() + ")", e);
			return false;
		}
	}

	@Override
	public String readIccsn() throws Exception {
		while (true) {
			for (CardTerminal terminal : terminals.list()) {
				if (!terminal.isCardPresent()) {
					read.remove(terminal.getName());
				} else if (read.add(terminal.getName())) {
					return read(terminal);
				}
			}
			Thread.sleep(POLL_MILLIS);
		}
	}

	private static String read(CardTerminal terminal) throws CardException {
		Card card = terminal.connect("*");
		try {
			CardChannel channel = card.getBasicChannel();
			check(channel.transmit(SELECT_GDO));
			byte[] gdo = check(channel.transmit(READ_BINARY)).getData();
			if (gdo.length < 2 || gdo[0] != 0x5A || gdo.length < 2 + gdo[1]) {
				throw new CardException("No card number in EF.GDO of the card in " + terminal.getName());
			}
			StringBuilder digits = new StringBuilder();
			for (int i = 2; i < 2 + gdo[1]; i++) {
				digits.append(String.format("%02X", gdo[i]));
			}
			return digits.toString().replace("F", "");
		} finally {
			card.disconnect(false);
		}
	}

	private static ResponseAPDU check(ResponseAPDU response) throws CardException {
		if (response.getSW() != 0x9000) {
			throw new CardException("Card answered " + Integer.toHexString(response.getSW()));
		}
		return response;
	}
}
