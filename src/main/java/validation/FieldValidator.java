package validation;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the text of one input field. The value passes the filters first, then the rules in
 * order. A strict validator stops at the first rule that fails and feedback holds its message; one
 * that is not strict checks every rule and feedback holds the message of each that fails. feedback
 * is "" when the value is valid.
 */
public final class FieldValidator {
    public final String label;
    public final List<Rule> rules = new ArrayList<>();
    public final List<DefaultFilter> filters = new ArrayList<>();
    public boolean strict = true;
    public String feedback = "";

    public FieldValidator(String label) {
        this.label = label;
    }

    public final void addRule(Rule rule) {
        rules.add(rule);
    }

    public final boolean validate(String value) {
        for (DefaultFilter filter : filters) {
            value = filter.apply(value);
        }
        feedback = "";
        boolean valid = true;
        for (Rule rule : rules) {
            if (!rule.check(value)) {
                feedback = valid ? rule.message(label) : feedback + " " + rule.message(label);
                valid = false;
                if (strict) {
                    return false;
                }
            }
        }
        return valid;
    }
}
