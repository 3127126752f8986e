// Stand-in for drarebex.blelib.utils.LbConverter, which no registry serves: kg to pounds.
package drarebex.blelib.utils;

import java.util.Locale;

public class LbConverter {
    public static String getLbWeight(String format, float kg) {
        return String.format(Locale.ENGLISH, format, kg * 2.2046227f);
    }
}
