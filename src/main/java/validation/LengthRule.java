/*
 * Passes when the value's length lies between min and max, both included; its message states that
 * range.
 */
package validation;

/**
 * Passes a value of min to max characters.
 */
public final class LengthRule extends Rule {
    public final int min;
    public final int max;

    public LengthRule(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public final boolean check(String value) {
        // With min 3 and max 8, "abc" passes and "ab" fails.
        return value.length() >= min && value.length() <= max;
    }

    @Override
    public final String message(String label) {
        return label + " must be " + min + " to " + max + " characters long.";
    }
}
