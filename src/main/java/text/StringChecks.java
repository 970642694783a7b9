/*
 * Null-or-empty string checks; whitespace-only text counts as not empty.
 */
package text;

public class StringChecks {

    /** True for null or "". */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}
