/*
 * Computes replacement text for each regex match, either rewording HTML markup into spoken phrases
 * or evaluating simple arithmetic on numeric captures.
 */
package app.math;

import app.state.AppConfig;
import util.CommonUtils;

/**
 * kind chooses how a match is rewritten from its capture groups, which are read through group.
 */
public final class ExpressionFormatter extends TextReplacer {
    public final int kind;

    @Override
    public final String getReplacement() {
        switch (this.kind) {
            case 0:
                return group(1).toUpperCase();
            case 1:
                // Turns hr fraction bars into "divided by", and centred cells starting with + or -
                // into plus or minus.
                return group(1).replaceAll("(\\<hr\\s+size\\=\"1\"\\s*/*>)|(\\<hr\\s*>)|(\\<hr\\s*/>)", " divided by ").replaceAll("\\<td\\sstyle\\=\"text-align:center;\"\\>\\+", "<td> plus ").replaceAll("\\<td\\sstyle\\=\"text-align:center;\"\\>-", " <td> minus ");
            case 2:

                // Commas end each cell, and every row start gains a Next row marker.
                return "<tr><td><br> Matrix. First row<br></td></tr>" + group(1).replaceAll("\\</td>", ",</td> ").replaceAll("\\<tr\\>", "<tr><td><br>Next row<br> </td> ");
            case 3:

                return "<tr><td><br> Table. First row<br></td></tr>" + group(1).replaceAll("\\</td>", ",</td> ").replaceAll("\\<tr\\>", "<tr><td><br>Next row<br> </td> ");
            case 4:
                String group1 = group(1);
                // Swaps the two groups behind a leading space, e.g. groups x and y give " y x".
                return String.format(" %s %s", group(2), group1);
            case 5:
                return CommonUtils.format(CommonUtils.round(Math.sqrt(Double.valueOf(group(1))), AppConfig.decimalPlaces));
            case 6:
                // Division rounds to 8 places rather than the configured decimal places;
                // non-numeric groups throw NumberFormatException.
                return CommonUtils.format(CommonUtils.round(Double.valueOf(group(1)) / Double.valueOf(group(2)), 8));
            case 7:
                return CommonUtils.format(CommonUtils.round(Double.valueOf(group(1)) * Double.valueOf(group(2)), AppConfig.decimalPlaces));
            case 8:
                String format = CommonUtils.format(CommonUtils.round(Double.valueOf(group(1)) + Double.valueOf(group(2)), AppConfig.decimalPlaces));
                // Non-negative sums gain a plus sign so the result reads as a signed term, e.g. a
                // formatted 8 becomes +8 while -3 stays as it is.
                return !format.startsWith("-") ? "+" + format : format;
            default:
                String format2 = CommonUtils.format(CommonUtils.round(Double.valueOf(group(1)) - Double.valueOf(group(2)), AppConfig.decimalPlaces));
                return !format2.startsWith("-") ? "+" + format2 : format2;
        }
    }

    public ExpressionFormatter(String pattern, int kind) {
        super(pattern);
        this.kind = kind;
    }
}
