/*
 * Stand-in for mobi.android.LocaleUtil of the vendor SDK (proprietary, not published):
 * the country of the device locale.
 */
package mobi.android;

import java.util.Locale;

public class LocaleUtil {

    /** Upper-case ISO country code of the default locale, e.g. "US"; "" when the locale has none. */
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
