/*
 * Checks a passphrase against a PassphraseRule. A null passphrase fails with the rule's
 * requirement text, and an unsatisfied rule fails with its failure description for that
 * passphrase.
 */
package ch.hin.cs.client.ui.validation;

import ch.hin.cs.client.passphrase.PassphraseRule;

public class PassphraseValidator extends AbstractValidator<char[]> {

	private PassphraseRule checker;

	public PassphraseValidator(PassphraseRule checker) {
		if (checker == null) {
			throw new IllegalArgumentException("The PassphraseStrengthChecker must not be 'null'!");
		}
		this.checker = checker;
	}

	@Override
	protected void doValidate(char[] passphrase) throws ValidationException {
		if (passphrase == null) {
			throw new ValidationException(checker.describeRequirement());
		}

		if (!checker.isSatisfiedBy(passphrase)) {
			throw new ValidationException(checker.describeFailure(passphrase));
		}
	}
}
