package validation;

/**
 * One check of a FieldValidator; message names the field in the feedback when the check fails.
 */
public abstract class Rule {
    public abstract boolean check(String value);

    public abstract String message(String label);
}
