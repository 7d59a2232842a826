/*
 * Holds one info message: a validity period from a start date to an end date, and its localized
 * text. Both setters and both getters pass the dates through DateUtil.copy.
 */
package ch.hin.cs.client.info;

import ch.hin.dates.DateUtil;
import ch.hin.cs.client.check.LocalizedMessage;

import java.util.Date;

public class InfoMessage {

	private Date startDate;

	private Date endDate;

	private LocalizedMessage message;

	public Date getStartDate() {
		return DateUtil.copy(startDate);
	}

	public void setStartDate(Date startDate) {
		this.startDate = DateUtil.copy(startDate);
	}

	public Date getEndDate() {
		return DateUtil.copy(endDate);
	}

	public void setEndDate(Date endDate) {
		this.endDate = DateUtil.copy(endDate);
	}

	public LocalizedMessage getMessage() {
		return message;
	}

	public void setMessage(LocalizedMessage message) {
		this.message = message;
	}

	/**
	 * The SAX handler adds a message to its list only when this is true.
	 */
	public boolean isComplete() {
		return startDate != null && endDate != null && message != null;
	}
}
