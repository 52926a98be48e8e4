/*
 * Static text helpers over the TextResolver singleton that never throw: any failure yields an
 * empty string or an empty SpannableString.
 */
package app.lottery.filter;

import android.text.SpannableString;
import de.callavan.lotto.util.AppUtils;

public class Texts {

    public static String getText(int resourceId) {
        try {
            return TextResolver.getInstance().resolve(resourceId);
        } catch (Exception ex) {
            return "";
        }
    }

    public static CharSequence getStyledText(int resourceId) {
        try {
            String input = getText(resourceId);
            return AppUtils.htmlToCharSequence(input);
        } catch (Exception ex) {
            return new SpannableString("");
        }
    }

    public static String formatText(int resourceId, Object...args) {
        String fmt = getText(resourceId);
        try {
            // If the pattern and args don't match, String.format throws and the resolved pattern
            // is returned unformatted.
            fmt = String.format(fmt, args);
        } catch (Exception ex) {}
        return fmt;
    }

}
