package com.pelvonor.chat.common.util.string;

import java.util.Locale;

/**
 * Text helpers of the chat input and upload progress.
 */
public class StringUtil {

    /**
     * True for null, "" or text of blanks only.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * The text without spaces, tabs and line breaks; null stays null.
     */
    public static String removeBlanks(String content) {
        if (content == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(content.length());
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            if (c != ' ' && c != '\t' && c != '\n' && c != '\r' && c != '\u3000') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Length counted in characters where a Chinese (or other non-ASCII) character counts as two.
     */
    public static int counterChars(String str) {
        if (str == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            count += str.charAt(i) < 0x80 ? 1 : 2;
        }
        return count;
    }

    /**
     * A fraction as a whole percentage: 0.25f gives "25%".
     */
    public static String getPercentString(float percent) {
        return String.format(Locale.US, "%d%%", (int) (percent * 100));
    }
}
