package app.calc;

import android.view.View;
import android.widget.Button;

import app.math.ExpressionFormatter;
import util.CommonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps no state of its own, so one instance can serve every key.
 */
public final class CalculatorButtonListener implements View.OnClickListener
{
  @Override
  public final void onClick(View view)
  {
    // The key's visible label is the command, so the listener must only be attached to Button
    // views, or the cast fails.
    String value =  ((Button) view).getText().toString();

    // A second = straight after a result is ignored, so the result and history stay as they are.
    if(CalculatorDisplay.justEvaluated && value.equals("="))
      return;

    if(CalculatorDisplay.justEvaluated && !CalculatorDisplay.functionKeys.containsKey(value) && !"\u221a".equals(value))
    {
      CalculatorDisplay.currentValue = "0";
    }

    if(!(CommonUtils.contains(CalculatorDisplay.operators, value) && CommonUtils.contains(CalculatorDisplay.operators, CalculatorDisplay.lastToken))
        && (!CalculatorDisplay.lastToken.equals(".") || !CalculatorDisplay.lastToken.equals(value)))
    {
      // Cleared for every accepted key; only the = branch sets it again.
      CalculatorDisplay.justEvaluated = false;

      if(value.charAt(0) >= '0' && value.charAt(0) <= '9') //Number pressed
      {
        // A lone "0" is replaced rather than extended, so pressing 7 on "0" shows "7", not "07".
        if(CalculatorDisplay.currentValue.equals("0"))
          CalculatorDisplay.currentValue = "";

        CalculatorDisplay.currentValue = CalculatorDisplay.currentValue + value;
        CalculatorDisplay.lastToken = value;
      }
      else if(".".equals(value))
      {
        CalculatorDisplay.normalizeExpression();
        // normalized has any trailing operator dropped, so the pattern finds the digits and points
        // at the end; with no match the number counts as "0", which has no point. E.g. "3.5+2"
        // yields "2" and the point is added; "3.5" yields "3.5" and the key is ignored.
        Matcher matcher = Pattern.compile(CalculatorDisplay.TRAILING_NUMBER_PATTERN).matcher(CalculatorDisplay.normalized);
        String trailingNumber = matcher.find() ? matcher.group(0) : "0";

        //Only add a decimal point if the trailing number has none
        if(!trailingNumber.contains("."))
        {
          CalculatorDisplay.currentValue = CalculatorDisplay.currentValue + value;
          CalculatorDisplay.lastToken = value;
        }
      }
      else if(CalculatorDisplay.functionKeys.containsKey(value)) //Operator pressed
      {
        CalculatorDisplay.currentValue = CalculatorDisplay.currentValue + value;
        CalculatorDisplay.lastToken = value;
      }
      else if("\u221a".equals(value)) //Extract from trailing number
      {
        // currentValue is rewritten whole by the formatter; lastToken is left as it was.
        ExpressionFormatter formatter = new ExpressionFormatter(CalculatorDisplay.TRAILING_NUMBER_PATTERN, 5);
        CalculatorDisplay.currentValue = formatter.apply(CalculatorDisplay.currentValue);
      }
      else if(value.equals("Del"))
      {
        // An already cleared display ignores Del.
        if(!CalculatorDisplay.currentValue.equals("0"))
        {
          if(CalculatorDisplay.justEvaluated)
            CalculatorDisplay.currentValue = "0";

          //Single character, or an operator followed by one character
          if(CalculatorDisplay.currentValue.length() == 1 ||
              (CalculatorDisplay.currentValue.length() == 2
                  && (CommonUtils.contains(CalculatorDisplay.operators, String.valueOf(CalculatorDisplay.currentValue.charAt(0))))))
          {
            // E.g. "7" or "-5" both go back to "0" rather than leaving an empty or sign-only
            // value.
            CalculatorDisplay.currentValue = "0";
          }
          else
            CalculatorDisplay.currentValue = CalculatorDisplay.currentValue.substring(0, CalculatorDisplay.currentValue.length() - 1);

          // currentValue is never empty here, so a last character always exists; after a reset
          // lastToken becomes "0".
          CalculatorDisplay.lastToken = CalculatorDisplay.currentValue.substring(CalculatorDisplay.currentValue.length() - 1);

          //Show "0"
          CalculatorDisplay.updateViews();
        }
      }
      else if(value.equals("C")) //Clear
      {
        // C resets the expression, the history line and lastToken together.
        CalculatorDisplay.currentValue = "0";
        CalculatorDisplay.history = "";
        CalculatorDisplay.lastToken = "0";
        CalculatorDisplay.updateViews();
      }
      else if(value.equals("=")) //Perform calculation
      {
        CalculatorDisplay.normalizeExpression();

        String expression = CalculatorDisplay.normalized;

        ExpressionFormatter divider = new ExpressionFormatter(CalculatorDisplay.DIVIDE_PATTERN, 6);
        ExpressionFormatter multiplier = new ExpressionFormatter(CalculatorDisplay.MULTIPLY_PATTERN, 7);
        ExpressionFormatter adder = new ExpressionFormatter(CalculatorDisplay.ADD_PATTERN, 8);
        ExpressionFormatter substractor = new ExpressionFormatter(CalculatorDisplay.SUBTRACT_PATTERN, 9);

        // Each loop feeds the expression back through one formatter until it stops changing, so
        // every division is rewritten before multiplication, then addition, then subtraction are
        // tried. A formatter that never reaches a fixed point would make its loop run forever.
        do
        {
          if(expression.equals(divider.apply(expression)))
            break;

          expression = divider.apply(expression);
        }
        while(true);

        do
        {
          if(expression.equals(multiplier.apply(expression)))
            break;

          expression = multiplier.apply(expression);
        }
        while(true);

        do
        {
          if(expression.equals(adder.apply(expression)))
            break;

          expression = adder.apply(expression);
        }
        while(true);

        do
        {
          if(expression.equals(substractor.apply(expression)))
            break;

          expression = substractor.apply(expression);
        }
        while(true);

        // A leading "+" left by the reduction is dropped, so "+4" shows as "4".
        if(expression.startsWith("+"))
          expression = expression.substring(1, expression.length());

        // history keeps the expression as typed, display symbols included, followed by = and the
        // reduced result.
        CalculatorDisplay.history = CalculatorDisplay.currentValue + "=" + expression;
        CalculatorDisplay.currentValue = expression;
        CalculatorDisplay.justEvaluated = true;
        // "0" is not an operator, so an operator key may follow the result at once.
        CalculatorDisplay.lastToken = "0";
      }

      CalculatorDisplay.updateViews();
    }
  }
}
