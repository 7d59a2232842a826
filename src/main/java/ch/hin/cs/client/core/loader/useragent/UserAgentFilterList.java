/*
 * Matches a User-Agent string against a list of regular expressions. Lines whose trimmed text
 * starts with "#" are skipped.
 */
package ch.hin.cs.client.core.loader.useragent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class UserAgentFilterList implements UserAgentFilter {
    private final List<Pattern> patterns;

    public UserAgentFilterList(List<String> regexes) {
        this.patterns = new ArrayList<>();

        for (final String regex : regexes) {
            // Trimming is used only for this check. A regex that is kept is compiled exactly as
            // written, including surrounding whitespace, and an invalid one throws
            // PatternSyntaxException from the constructor.
            if (regex.trim().startsWith("#")) {
                //This is a comment
                continue;
            }

            this.patterns.add(Pattern.compile(regex));
        }
    }

    @Override
    public boolean matches(String ua) {
        boolean match = false;

        for (final Pattern p : this.patterns) {
            // matches() requires the whole string to match, so "Firefox" does not match
            // "Mozilla/5.0 Firefox/1". To match it, use ".*Firefox.*".
            match = p.matcher(ua).matches();

            if (match) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String toString() {
        return "UserAgentFilterList{" +
                "regexes=" + patterns +
                '}';
    }
}
