package validation;

import java.util.regex.Pattern;

/**
 * Passes a value that matches the regular expression as a whole.
 */
public final class PatternRule extends Rule {
    public final Pattern pattern;

    public PatternRule(String regex) {
        this.pattern = Pattern.compile(regex);
    }

    @Override
    public final boolean check(String value) {
        return pattern.matcher(value).matches();
    }

    @Override
    public final String message(String label) {
        return label + " contains characters that are not allowed.";
    }
}
