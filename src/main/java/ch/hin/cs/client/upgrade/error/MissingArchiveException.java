/*
 * Checked failure of one upgrade step, carrying only a message.
 */
package ch.hin.cs.client.upgrade.error;

public class MissingArchiveException extends UpgradeStepException {
    public MissingArchiveException(String message) {
        super(message);
    }
}
