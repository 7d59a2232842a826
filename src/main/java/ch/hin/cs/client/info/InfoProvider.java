/*
 * Source of info messages; fetch returns the current list or throws InfoException.
 */
package ch.hin.cs.client.info;

public interface InfoProvider {
	InfoMessageList fetch() throws InfoException;
}
