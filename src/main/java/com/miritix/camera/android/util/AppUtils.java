/*
 * Static helpers for opening a social page, reading the device's country and locale, and picking a
 * camera preview size. getCountryCode and isChina consult the SIM through TelephonyManager first
 * and fall back to the default Locale. Each stores its answer in a static field, but only on some
 * paths, so the others are worked out again on the next call. chooseClosestPreviewSize sorts the
 * supported sizes largest first and returns the first one that has the requested aspect ratio and
 * is not smaller on both sides.
 */
package com.miritix.camera.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.log.LogUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * Cached result of isChina; it is null until a SIM-based answer is found. The locale-based
     * answer is never stored.
     */
    private static Boolean chinaFlag;

    /**
     * 启动Facebook应用
     *
     * @param context 上下文
     */
    public static void openFacebook(Context context) {
        final String uri = "https://www.facebook.com/example.page";
        openFacebookUrl(context, uri);
    }

    /**
     * Tries the app first; any failure there, including the app not being installed, falls back to
     * opening uri in a browser, and a failure of that is silently ignored.
     */
    public static void openFacebookUrl(Context context, String uri) {
        Intent intent;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            String fb_url;
            // The installed app's version code picks the URI form: the newer form wraps the web
            // uri, while the older form opens a fixed page id and ignores uri.
            if (pInfo.versionCode >= 3002850) { // newer versions of fb app
                fb_url = "fb://facewebmodal/f?href=" + uri;
            } else { //older versions of fb app
                fb_url = "fb://page/000000000000000";
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fb_url));
            // NEW_TASK lets the intent start from a non-Activity context such as the application.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (Throwable e) {
            // no Facebook app, revert to browser
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Throwable ex) {

            }
        }
    }

    /**
     * Cached lowercase country code, filled only on some paths of getCountryCode.
     */
    private static String countryCode;


    /**
     * 获取国家码
     *
     * @return
     */
    public static String getCountryCode() {
        if (countryCode == null) {
            Context application = CameraApp.getApplication();
            if (application != null) {
                TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    // The SIM state matters only when the SIM country is empty. A ready SIM then
                    // stores the locale country; a missing or not-ready SIM returns it without
                    // caching, so the SIM is asked again next time.
                    boolean isReady = TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState();
                    String temp = telephonyManager.getSimCountryIso();
                    if (!TextUtils.isEmpty(temp)) {
                        temp = temp.toLowerCase();
                        // Accepts exactly two lowercase letters: "us" is stored as is, while "usa"
                        // or "u1" are replaced by the locale country, which is cached as well.
                        Pattern countryCodePattern = Pattern.compile("^[a-z]{2}$");
                        Matcher countryCodeMatcher = countryCodePattern.matcher(temp);
                        if (countryCodeMatcher.matches()) {
                            countryCode = temp;
                            return countryCode;
                        } else {
                            countryCode = Locale.getDefault().getCountry().toLowerCase();
                            return countryCode;
                        }
                    } else if (isReady) {
                        countryCode = Locale.getDefault().getCountry().toLowerCase();
                        return countryCode;
                    }
                }
            }
            // Reached when the application, the telephony service or usable SIM data is missing;
            // this result is not cached.
            return Locale.getDefault().getCountry().toLowerCase();
        } else {
            return countryCode;
        }
    }

    public static boolean isChina() {
        if (chinaFlag != null) {
            return chinaFlag;
        }

        Context application = CameraApp.getApplication();
        if (application != null) {
            TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // The SIM operator code wins when present: one starting with 460 gives true, any
                // other gives false, and the answer is cached.
                String operator = telephonyManager.getSimOperator();
                if (!TextUtils.isEmpty(operator)) {
                    chinaFlag = operator.startsWith("460");
                    return chinaFlag;
                } else {
                    String temp = telephonyManager.getSimCountryIso();
                    // Only a two-letter SIM country is used; otherwise the check falls through to
                    // the locale.
                    if (!TextUtils.isEmpty(temp) && (temp.length() == 2)) {
                        chinaFlag = "cn".equals(temp);
                        return chinaFlag;
                    }
                }
            }
        }

        String temp = Locale.getDefault().getCountry().toLowerCase();
        if (!TextUtils.isEmpty(temp)) {
            // A locale country of cn is not enough by itself; the default time zone's English
            // display name must also contain CHINA.
            if ("cn".equals(temp)) {
                String timezoneId = TimeZone.getDefault().getDisplayName(Locale.ENGLISH);
                return null != timezoneId && timezoneId.toUpperCase().contains("CHINA");
            }
        }

        return false;
    }

    public static Locale getLocale() {
        Locale currentLocale = null;

        try {
            // Any failure reading the app configuration, such as a null application, falls back to
            // the default locale.
            currentLocale = CameraApp.getApplication().getResources().getConfiguration().locale;
        } catch (Exception ignored) {
        }

        if (currentLocale == null) {
            currentLocale = Locale.getDefault();
        }
        return currentLocale;
    }

    public static String getLocaleTag() {
        Locale localeTag = getLocale();

        String language = localeTag.getLanguage();
        language = (language == null) ? language : language.toLowerCase();

        String country = localeTag.getCountry();
        country = (country == null) ? country : country.toLowerCase();

        // Builds a lowercase language-country tag: en_US gives en-us, and a locale with no country
        // gives en- with a trailing hyphen.
        return String.format(Locale.US, "%s-%s", language, country);
    }

    public static Camera.Size chooseClosestPreviewSize(Camera.Parameters cameraParam, int width, int height) {
        //定义一个宽高乘积的比较器
        List<Camera.Size> supportedPreviewSizes = cameraParam.getSupportedPreviewSizes();
        // Sorts in place by area, largest first, so the first acceptable size found is the largest
        // one.
        Collections.sort(supportedPreviewSizes, new Comparator<Camera.Size>() {
            public int compare(Camera.Size s1, Camera.Size s2) {
                int a = s1.width * s1.height;
                int b = s2.width * s2.height;
                if (a < b) {
                    return 1;
                }
                if (a > b) {
                    return -1;
                }
                return 0;
            }
        });
        // Starts from the largest size with a tolerance of 1.0; the size is replaced only by a
        // closer ratio, so if none qualifies the largest size is returned.
        float minDelta = 1.0f;
        Camera.Size size = supportedPreviewSizes.get(0);
        // Target ratio as width over height; 1920x1080 gives about 1.78.
        float ratio = width * 1.0f / height;
        for (Camera.Size s : supportedPreviewSizes) {
            float r = s.width * 1.0f / s.height;
            // A size smaller than requested on both sides is skipped. A size that is not smaller
            // on both sides and has exactly the target ratio is returned at once. Any other size
            // is weighed as a fallback by its ratio distance. For a 1280x720 request, 1920x1080
            // has the same 16:9 ratio and is returned as soon as the loop reaches it.
            if ((s.width < width && s.height < height) || r != ratio) {
                // 比例不一致时，记录比例最接近的尺寸
                float delta = Math.abs(r - ratio);
                if ((s.width < width && s.height < height)) {
                    continue;
                }
                // A candidate must beat the best distance by more than 0.05: with a target of
                // 1.78, a 4:3 size has a distance of about 0.44 and replaces the starting 1.0, and
                // a later size then needs a distance below about 0.39.
                if (delta < minDelta && (minDelta - delta) > 0.05) {
                    minDelta = delta;
                    size = s;
                }
                continue;
            }

            if (LogUtils.isDebug()) {
                LogUtils.debug("TAG", "----我选的--w：" + s.width + "-----h:" + s.height);
            }

            return s;
        }
        if (LogUtils.isDebug()) {
            LogUtils.debug("TAG", "----我选的--w：" + size.width + "-----h:" + size.height);
        }


        return size;

    }
}
