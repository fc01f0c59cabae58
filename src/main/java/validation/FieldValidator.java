package validation;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the text of one input field. The value passes the filters first, then every rule in
 * order; feedback holds the message of the first rule that fails, or "" when the value is valid.
 * A validator that is not strict accepts an empty value without checking the rules.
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
        if (!strict && value.length() == 0) {
            return true;
        }
        for (Rule rule : rules) {
            if (!rule.check(value)) {
                feedback = rule.message(label);
                return false;
            }
        }
        return true;
    }
}
