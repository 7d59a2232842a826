/*
 * Contract for checking a passphrase and describing its requirement or failure.
 */
package ch.hin.cs.client.passphrase;

public interface PassphraseRule {
    boolean isSatisfiedBy(char[] password);
    int getMinimumLength();
    String describeRequirement();
    String describeFailure(char[] password);
}
