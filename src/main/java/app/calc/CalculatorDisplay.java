package app.calc;

import android.view.View;
import android.widget.TextView;

import util.CommonUtils;

import java.util.HashMap;

/**
 * The calculator's state is held in static fields that the button listener reads and writes
 * directly. resultView and historyView must be set before any key is pressed.
 */
public final class CalculatorDisplay
{
  public static View rootView;
  public static TextView resultView;
  public static TextView historyView;
  public static String currentValue = "0";
  public static String normalized = "0";
  public static String history = "";
  public static String lastToken = "0";
  /**
   * CommonUtils.contains only tests membership, so order and repeats here do not matter; entries
   * are the on-screen symbols × and ÷, not "*" and "/".
   */
  public static final String[] operators = new String[]{"+", "-", "-", "\u00D7", "\u00F7"};
  public static final HashMap functionKeys = new HashMap<>();
  public static boolean busy = false;
  public static boolean justEvaluated = false;
  public static final String DIVIDE_PATTERN = "([\\d\\.]+)/([\\d\\.]+)";
  public static final String MULTIPLY_PATTERN = "([\\d\\.]+)\\*([\\d\\.]+)";
  /**
   * The left operand may carry a leading sign, so "-2+3" matches as a whole and the sign stays
   * with the number.
   */
  public static final String ADD_PATTERN = "([\\+\\-]{0,1}\\d+\\.{0,1}\\d*)\\+([\\d\\.]+)";
  public static final String SUBTRACT_PATTERN = "([\\+\\-]{0,1}\\d+\\.{0,1}\\d*)\\-([\\d\\.]+)";
  public static final String TRAILING_NUMBER_PATTERN = "([\\d\\.]+$)";
  public static final int DECIMAL_PLACES = 8;

  //Updates view
  public static void updateViews ()
  {
    resultView.setText(currentValue);
    historyView.setText(history);
  }

  //Drops a trailing operator and converts display symbols to arithmetic operators
  public static void normalizeExpression()
  {
    String expression = "";

    // Cuts a trailing operator so "5+" evaluates as "5". This relies on lastToken matching the
    // last character of currentValue.
    if(CommonUtils.contains(operators, lastToken))
      expression = currentValue.substring(0, currentValue.length() - 1);
    else
      expression = currentValue;

    // A lone "." (no digit before or after it) counts for nothing, and so does the operator
    // before it, so "5+." evaluates as "5+" does.
    expression = expression.replaceAll("[^\\d.]\\.(?!\\d)", "");

    expression = expression.replace("\u00F7", "/");
    expression = expression.replace("\u00D7", "*");

    normalized = expression;
  }
}
