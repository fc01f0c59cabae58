package validation;

/**
 * Passes any value that is not empty.
 */
public final class RequiredRule extends Rule {

    @Override
    public final boolean check(String value) {
        return value.length() > 0;
    }

    @Override
    public final String message(String label) {
        return label + " is required.";
    }
}
