package ch.hin.cs.client.passphrase;

import ch.hin.cs.client.ui.i18n.Messages;

/**
 * Checks if a given passphrase passes a set of configurable criteria.
 *
 * <p>The following criteria can be configured:<br>
 *
 * <ul>
 *   <li>Minimum length of the passphrase.
 *   <li>Minimum number of symbols (characters that are no letters or digits) that need to be present.
 *   <li>Minimum number of uppercase letters that need to be present.
 *   <li>Minimum number of lowercase letters that need to be present.
 *   <li>Minimum number of digits that need to be present.
 * </ul>
 */
public class PassphraseStrengthChecker implements PassphraseRule {
    private int minimumLength;
    private int minLowerCount;
    private int minUpperCount;
    private int minDigitCount;
    private int minSymbolCount;

    public PassphraseStrengthChecker(int minimumLength) {
        this.minimumLength = minimumLength;
    }

    @Override
    public boolean isSatisfiedBy(char[] password) {
        // This runs first, so any char outside 32..126 fails the passphrase whatever its length or
        // counts.
        if (!isAsciiPrintable(password)) {
            return false;
        }

        // The ASCII check leaves no surrogate pairs, so this count equals password.length. For
        // example, 12 chars with a minimum length of 12 passes.
        if (Character.codePointCount(password, 0, password.length) < minimumLength) {
            return false;
        }
        return checkCharacterCounts(password);
    }

    /**
     * Each code point falls into exactly one bucket. Anything that is not a lowercase letter,
     * uppercase letter or decimal digit counts as a symbol, space included.
     */
    private boolean checkCharacterCounts(char[] password) {
        int lowercaseCount = 0;
        int uppercaseCount = 0;
        int digitCount = 0;
        int symbolCount = 0;
        int c;
        for (int i = 0; i < password.length; i += Character.charCount(c)) {
            c = Character.codePointAt(password, i);
            switch (Character.getType(c)) {
                case Character.LOWERCASE_LETTER:
                    lowercaseCount++;
                    break;
                case Character.UPPERCASE_LETTER:
                    uppercaseCount++;
                    break;
                case Character.DECIMAL_DIGIT_NUMBER:
                    digitCount++;
                    break;
                default:
                    symbolCount++;
                    break;
            }
        }
        // Unset minimums stay 0, so a category that was never configured never fails.
        return lowercaseCount >= minLowerCount &&
                uppercaseCount >= minUpperCount &&
                digitCount >= minDigitCount &&
                symbolCount >= minSymbolCount;
    }

    @Override
    public int getMinimumLength() {
        return minimumLength;
    }

    public void setMinLowerCount(int minLowerCount) {
        this.minLowerCount = minLowerCount;
    }

    public void setMinUpperCount(int minUpperCount) {
        this.minUpperCount = minUpperCount;
    }

    public void setMinDigitCount(int minDigitCount) {
        this.minDigitCount = minDigitCount;
    }

    public void setMinSymbolCount(int minSymbolCount) {
        this.minSymbolCount = minSymbolCount;
    }

    /**
     * check for non-printable chars or chars not on 101-std keyboard.
     */
    private static boolean isAsciiPrintable(char[] ch) {
        // Checks single UTF-16 units, so either half of a surrogate pair also fails here.
        for (int i = 0; i < ch.length; i++) {
            char c = ch[i];
            if (c < 32 || c > 126) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first offending code point as a string, whole even when it spans two chars.
     * Returns null if there is none.
     */
    private static String findNonAsciiChar(char[] ch) {
        int c;
        for (int i = 0; i < ch.length; i += Character.charCount(c)) {
            c = Character.codePointAt(ch, i);
            if (c < 32 || c > 126) {
                return new String(new int[]{c}, 0, 1);
            }
        }
        return null;
    }

    @Override
    public String describeRequirement() {
        // A null password skips the non-ASCII branch, so this always yields the generic message
        // naming the minimum length.
        return describeFailure(null);
    }

    @Override
    public String describeFailure(char[] password) {
        // Only chars outside printable ASCII get their own message. A failed length or count check
        // gets the generic one.
        boolean isWrongChar = password != null && !isAsciiPrintable(password);
        if (isWrongChar) {
            String nonAsciiChar = findNonAsciiChar(password);
            return Messages.formatMessage("Common.passphraseNonAsciiCharacterFound", nonAsciiChar);
        }
        return Messages.formatMessage("Common.passphraseNotStrongEnough", minimumLength);
    }
}
