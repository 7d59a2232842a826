/*
 * Callback that receives the outcome each time a validator it is registered on reports.
 */
package ch.hin.cs.client.ui.validation;

public interface ValidationListener {

	void validationPerformed(boolean valid);
}
