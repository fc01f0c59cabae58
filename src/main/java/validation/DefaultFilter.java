package validation;

/**
 * Prepares a value for the rules: null becomes empty and surrounding spaces are dropped.
 */
public final class DefaultFilter {

    public final String apply(String value) {
        return value == null ? "" : value.trim();
    }
}
