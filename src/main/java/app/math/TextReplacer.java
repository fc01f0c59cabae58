package app.math;

import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import exam.ContentItem;

import app.classroom.ActivityHolder;

/**
 * Replaces every match of a pattern with the text the subclass
 * supplies, keeping the matcher so that subclasses can read its groups.
 * A text replacer can also be reset and return a view.
 */

public abstract class TextReplacer
{

  /**
   * This is a Pattern when built from a pattern string and the holder otherwise. replaceAll casts
   * it to Pattern, so it fails for holder-built instances.
   */
  public final Object source;
  public Object matcher;

  public TextReplacer(String pattern)
  {
    this.matcher = null;
    this.source = Pattern.compile(pattern);
  }
  public TextReplacer(ActivityHolder holder)
  {
    this.matcher = null;
    this.source = holder;
  }
  /** Forgets the last match; viewers override it to release their content. */
  public void reset()
  {
    matcher = null;
  }

  /** A replacer has no view; viewers override it. */
  public View getView()
  {
    return null;
  }

  /** A replacer shows nothing; viewers override it. */
  public void bind(ContentItem item)
  {
  }

  public final void release()
  {
    reset();
  }

  public final View createView()
  {
    return getView();
  }

  public final void show(ContentItem item)
  {
    bind(item);
  }


  /**
   * This reads the current match, so it belongs inside getReplacement during replaceAll. Before
   * the first replace, the matcher is null.
   */
  public final String group(int index)
  {
    return ((Matcher)matcher).group(index);
  }

  /** Keeps the match as it is; replacers override it. */
  public String getReplacement()
  {
    return group(0);
  }

  public final String replaceAll(CharSequence text)
  {
    matcher = ((Pattern)source).matcher(text);
    StringBuffer result = new StringBuffer(text.length());
    while (((Matcher)matcher).find())
    {
      ((Matcher)matcher).appendReplacement(result, "");
      result.append(getReplacement());
    }
    ((Matcher)matcher).appendTail(result);
    return result.toString();
  }

  public final String replaceMath(CharSequence text)
  {
    return replaceAll(text);
  }

  public final String apply(CharSequence text)
  {
    return replaceAll(text);
  }

  public final String format(CharSequence text)
  {
    return replaceAll(text);
  }
}
