/*
 * Static helpers that the screens call directly: number and colour formatting, package and device
 * queries, and intents that hand an address to another app. The formatting helpers use Locale.US,
 * so their output does not follow the device language.
 */
package eu.valriza.education.plnumberplate.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.Locale;

import eu.valriza.education.plnumberplate.R;

/**
 * Formatting, package, network and intent helpers. The intent helpers swallow exceptions, so a
 * missing app to handle an address leaves the screen as it is.
 */
public class AppUtils {

    public static String intToString(int value) {
        return String.valueOf(value);
    }

    public static String longToString(long value) {
        return String.valueOf(value);
    }

    // always with '.' as the decimal mark: 50f with "%.1f" gives "50.0"
    public static String formatFloat(float value, String format) {
        return String.format(Locale.US, format, value);
    }

    // thousands grouped: 12345 gives "12,345"
    public static String formatCount(long count) {
        return String.format(Locale.US, "%,d", count);
    }

    @SuppressWarnings("deprecation")
    public static int getColorCompat(Context context, int colorId) {
        // Context.getColor exists from API 23; older releases fall back to the deprecated
        // Resources method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(colorId);
        }
        return context.getResources().getColor(colorId);
    }

    // red, green and blue times factor, alpha kept
    public static int scaleColor(int color, double factor) {
        // Each channel is truncated to an int: 0xFF804020 scaled by 0.5 gives red 64, green 32 and
        // blue 16 at full alpha.
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) * factor),
                (int) (Color.green(color) * factor),
                (int) (Color.blue(color) * factor));
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isKnownDeviceId(Activity activity) {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty id counts as unknown.
        return id != null && !id.equals("");
    }

    public static void checkMode(int mode, String where) {
        // Only logs at debug level; mode is not compared with anything.
        Log.d("AppUtils", "mode " + mode + " in " + where);
    }

    // 1 the package name, 2 versionName, 3 versionCode
    @SuppressWarnings("deprecation")
    public static String getPackageInfoValue(Activity activity, int which) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            if (which == 1) return info.packageName;
            if (which == 2) return info.versionName;
            // versionCode is the deprecated int field, hence the suppression.
            if (which == 3) return intToString(info.versionCode);
        } catch (Exception ex) {
        }
        // Any other value of which, or a failed lookup, returns an empty string.
        return "";
    }

    // the package name that the store knows this app by
    public static String getPackageVariant(Activity activity, boolean variant) {
        return activity.getPackageName();
    }

    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a context that is not an Activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
        }
    }

    public static void openMarket(Activity activity, String packageName) {
        try {
            // Uses the market scheme, which a store app on the device can handle.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Exception ex) {
        }
    }

    public static void openDeveloperPage(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.tf_www_developer))));
        } catch (Exception ex) {
        }
    }

    public static void sendEmail(Activity activity, String address, String appName, String version) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
            // trim drops the joining space when version is empty, leaving just the app name.
            intent.putExtra(Intent.EXTRA_SUBJECT, (appName + " " + version).trim());
            activity.startActivity(intent);
        } catch (Exception ex) {
        }
    }
}
