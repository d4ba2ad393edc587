/*
 * Stand-in for mobi.android.CountryUtil of the vendor SDK (proprietary, not published):
 * the country of the device locale, the same as LocaleUtil.
 */
package mobi.android;

public class CountryUtil {

    public static String getCountryCode() {
        return LocaleUtil.getCountryCode();
    }
}
