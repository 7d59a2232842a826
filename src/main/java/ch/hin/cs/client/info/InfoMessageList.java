/*
 * Wraps the parsed messages and picks out those whose period includes the present moment.
 */
package ch.hin.cs.client.info;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

public class InfoMessageList {

	private List<InfoMessage> messages;

	public InfoMessageList(List<InfoMessage> messages) {
		this.messages = messages;
	}

	public List<InfoMessage> getMessages() {
		return messages;
	}

	public List<InfoMessage> getActiveMessages() {
		List<InfoMessage> activeMessages = new LinkedList<InfoMessage>();
		Calendar c = GregorianCalendar.getInstance();
		Date today = c.getTime();

		for (InfoMessage message : getMessages()) {
			c.setTime(message.getEndDate());
			c.add(Calendar.DATE, 1);

			// Active means after the start date and before the day after the end date. With start
			// and end dates of 01.03 and 05.03 at midnight, a message shows from just after 01.03
			// 00:00 until 06.03 00:00, so the whole end day counts.
			if (today.after(message.getStartDate()) && today.before(c.getTime())) {
				activeMessages.add(message);
			}
		}

		return activeMessages;
	}
}
