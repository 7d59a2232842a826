/*
 * Builds InfoMessage objects from SAX events. An InfoMessage element opens a message and a Message
 * element opens its localized text. Start, End, German and French elements collect text into a
 * buffer that is stored when the element closes. Only messages with a start date, an end date and
 * a text are kept. startDocument creates a new list, and toInfoMessageList wraps whichever list is
 * current.
 */
package ch.hin.cs.client.info.parser;

import ch.hin.cs.client.check.LocalizedMessage;
import ch.hin.cs.client.info.InfoMessage;
import ch.hin.cs.client.info.InfoMessageList;

import java.io.StringReader;
import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class InfoMessageSaxHandler extends DefaultHandler implements InfoContentHandler {

	private static final Logger logger = Logger.getLogger(InfoMessageSaxHandler.class);

	private List<InfoMessage> messages;

	private InfoMessage currentInfo;

	private LocalizedMessage currentMessage;

	private StringBuffer textBuffer;

	/**
	 * Dates must match this pattern strictly: two-digit day and month, then a four-digit year.
	 */
	private String[] dateFormats = new String[] { "dd.MM.yyyy" };

	public InfoMessageList toInfoMessageList() {
		return new InfoMessageList(messages);
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		// external entities and DTDs are never loaded
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startDocument() {
		messages = new LinkedList<InfoMessage>();
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("InfoMessage")) {
			currentInfo = new InfoMessage();
		}
		else if (qName.equals("Message")) {
			currentMessage = new LocalizedMessage();
		}
		else if (qName.equals("Start")) {
			textBuffer = new StringBuffer();
		}
		else if (qName.equals("End")) {
			textBuffer = new StringBuffer();
		}
		else if (qName.equals("German")) {
			textBuffer = new StringBuffer();
		}
		else if (qName.equals("French")) {
			textBuffer = new StringBuffer();
		}
	}

	public void characters(char[] ch, int start, int length) {
		// The buffer is null outside the four text elements, so other text is ignored; SAX may
		// split one element's text over several calls, hence append.
		if (textBuffer != null) {
			textBuffer.append(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String qName) {
		if (qName.equals("InfoMessage")) {
			if (currentInfo != null) {
				// Incomplete messages are dropped without any log entry.
				if (currentInfo.isComplete()) {
					messages.add(currentInfo);
				}
				currentInfo = null;
			}
		}
		else if (qName.equals("Message")) {
			if (currentMessage != null && currentInfo != null) {
				currentInfo.setMessage(currentMessage);
				currentMessage = null;
			}
		}
		else if (textBuffer != null) {
			storeElement(qName);
			textBuffer = null;
		}
	}

	private void storeElement(String elementName) {
		if (elementName.equals("Start")) {
			try {
				// An unparsable date is only logged and stays unset, so isComplete later drops the
				// whole message.
				currentInfo.setStartDate(DateUtils.parseDateStrictly(textBuffer.toString(), dateFormats));
			}
			catch (ParseException e) {
				logger.error(e.getMessage(), e);
			}
		}
		else if (elementName.equals("End")) {
			try {
				currentInfo.setEndDate(DateUtils.parseDateStrictly(textBuffer.toString(), dateFormats));
			}
			catch (ParseException e) {
				logger.error(e.getMessage(), e);
			}
		}
		else if (elementName.equals("German")) {
			// German and French must sit inside a Message element, which supplies currentMessage,
			// just as Start and End need an enclosing InfoMessage.
			currentMessage.setGerman(textBuffer.toString());
		}
		else if (elementName.equals("French")) {
			currentMessage.setFrench(textBuffer.toString());
		}
	}
}
