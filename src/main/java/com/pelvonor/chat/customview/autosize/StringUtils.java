/*
 * Static text helpers that split strings on whitespace with StringTokenizer: one counts words to
 * tell whether a string is a single word, one finds the longest word, and one shortens each word
 * that is too wide for a given pixel width. The measuring relies on the caller's TextPaint, so
 * results depend on its current text size and typeface.
 */
package com.pelvonor.chat.customview.autosize;

import android.text.TextPaint;
import android.text.TextUtils;

import java.util.StringTokenizer;

public class StringUtils {

  /**
   * True for zero or one whitespace-separated token, so "" and "  hi " both count as single-line,
   * while "hi there" does not.
   */
  public static boolean isSingleLine(String text) {
    return new StringTokenizer(text).countTokens() < 2;
  }

  /**
   * Starts from an empty string and keeps the first word of greatest length on ties, so for "ab cd
   * e" it returns "ab"; empty or blank input returns "".
   */
  public static String getLongestWord(final String text) {
    StringTokenizer words = new StringTokenizer(text);

    String longestWord = "";

    while (words.hasMoreTokens()) {
      String word = words.nextToken();

      if (word.length() > longestWord.length()) {
        longestWord = word;
      }
    }

    return longestWord;
  }

  /**
   * Returns the text with every word wider than width replaced by its end-ellipsized form, keeping
   * the original whitespace between words.
   */
  public static String ellipsizeText(final String text, final float width, final TextPaint textPaint) {
    String truncatedString = text;
    StringTokenizer words = new StringTokenizer(truncatedString);
    int offset = 0;

    while (words.hasMoreTokens()) {
      String word = words.nextToken();
      // Searching from offset keeps a repeated word from matching an earlier copy that was already
      // passed or replaced.
      int start = truncatedString.indexOf(word, offset);
      offset = start + word.length();
      CharSequence ellipsizedText =
          TextUtils.ellipsize(word, textPaint, width, TextUtils.TruncateAt.END);

      if (!TextUtils.equals(ellipsizedText, word)) { //ellipsization has occurred
        // Each word is ellipsized on its own against the full width. Only the current token's
        // occurrence is swapped.
        truncatedString = truncatedString.substring(0, start) + ellipsizedText
            + truncatedString.substring(offset);
        // Moves offset past the shorter replacement so the next search starts right after it in
        // the edited string.
        offset = start + ellipsizedText.length();
      }
    }
    return truncatedString;
  }

}
