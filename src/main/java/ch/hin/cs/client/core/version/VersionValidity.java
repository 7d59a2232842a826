package ch.hin.cs.client.core.version;

import ch.hin.cs.client.check.LocalizedMessage;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

/**
 * A date of a version's life cycle with the message shown once it is reached.
 */
public class VersionValidity {

	private Calendar date;

	private LocalizedMessage message;

	public Calendar getDate() {
		return date;
	}

	public void setDate(Calendar date) {
		this.date = date;
	}

	public LocalizedMessage getMessage() {
		return message;
	}

	public void setMessage(LocalizedMessage message) {
		this.message = message;
	}

	/**
	 * The days from today until the date; negative once it has passed.
	 */
	public int getDaysLeft() {
		LocalDate day = date.getTime().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		return (int) ChronoUnit.DAYS.between(LocalDate.now(), day);
	}

	/**
	 * Whether the validity is given and its date has passed.
	 */
	public static boolean isExpired(VersionValidity validity) {
		return validity != null && validity.date != null && Calendar.getInstance().after(validity.date);
	}
}
