/*
 * Static helpers with no shared state, most of them reading from a Context. They cover distance
 * between coordinates, date formatting and relative-time text, device and account lookups, version
 * info, and path building for images and thumbnails. formatDateTime writes "yyyy-MM-dd HH:mm:ss",
 * and relativeTimeFromString parses that same layout, so the two round-trip.
 */
package com.ixlefen.meeting.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;

import com.ixlefen.v02.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class AppUtils {
    /**
     * Holds 68 strings laid out as 19, then 21, then 28 entries, with empty strings at index 11
     * and index 40; any code indexing it must keep to these group boundaries.
     */
    public static String[] romanJamo = {"G", "K", "N", "D", "T", "R", "M", "B", "P", "S", "Sh", "", "J", "C", "Ch", "Kh", "Th", "Ph", "H",
            "a", "ae", "ya", "yae", "eo", "e", "yeo", "ye", "o", "wa", "wae", "wae", "yo", "oo", "wo", "wai", "we", "yu", "oo", "euy", "i",
            "", "k", "k", "k", "n", "n", "n", "t", "l", "k", "m", "v", "t", "lt", "lp", "lh", "m", "v", "v", "t", "t", "ng", "t", "t", "k", "t", "p", "t"
    };

    // Great-circle distance by the spherical law of cosines; coordinates in degrees, (0, 0) counts as unknown.
    private static double sphericalDistanceMeters(float lat1, float lon1, float lat2, float lon2) {
        if (lat1 == 0 && lon1 == 0) return -1;
        if (lat2 == 0 && lon2 == 0) return -1;
        float radiusMeters = 6366000F;
        // 57.294003 is roughly degrees per radian; acos of the summed product, kept at most 1 against
        // rounding, gives the central angle, times the radius gives metres.
        return radiusMeters * Math.acos(Math.min(1, Math.cos(lat1 / 57.294003F) * Math.cos(lon1 / 57.294003F) * Math.cos(lat2 / 57.294003F) * Math.cos(lon2 / 57.294003F) + Math.cos(lat1 / 57.294003F) * Math.sin(lon1 / 57.294003F) * Math.cos(lat2 / 57.294003F) * Math.sin(lon2 / 57.294003F) + Math.sin(lat1 / 57.294003F) * Math.sin(lat2 / 57.294003F)));
    }

    /**
     * The doubles are narrowed to float before the trigonometry, and the -1 "unknown" result is
     * divided like any distance, so callers see -0.001 km and must test for a negative value
     * rather than -1.
     */
    public static float sphericalDistanceKm(double lat1, double lon1, double lat2, double lon2) {
        return (float) sphericalDistanceMeters((float) lat1, (float) lon1, (float) lat2, (float) lon2) / 1000F;
    }

    /**
     * Formats the current time in the default time zone using the layout that
     * relativeTimeFromString can parse back.
     */
    public static String currentDateTime() {
        return formatDateTime(new Date());
    }

    /**
     * Returns the telephony device id when it is non-null and otherwise falls back to
     * Build.SERIAL; the device id is queried twice.
     */
    public static String getDeviceIdOrSerial(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId;
        if (telephonyManager.getDeviceId() != null) {
            deviceId = telephonyManager.getDeviceId();
        } else {
            deviceId = Build.SERIAL;
        }
        return deviceId;
    }

    /**
     * A string that does not match the layout, for example "abc", is returned unchanged instead of
     * a relative phrase.
     */
    public static String relativeTimeFromString(Context context, String timeString) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = dateFormat.parse(timeString);
            return relativeTime(context, date);
        } catch (ParseException e) {
        }
        return timeString;
    }

    /**
     * Cascades by integer division, with months as 30-day blocks and years as 12 such blocks (360
     * days). For example, 7,200 seconds gives 120 minutes, then 2 hours, so the result is "2"
     * followed by the hours_ago string. Any spacing must come from the resource, because the
     * number is concatenated directly before it. A future date gives a negative elapsed time,
     * which falls under 60 and yields just_now.
     */
    public static String relativeTime(Context context, Date date_created) {
        String timeText = "";
        long elapsedSeconds = (System.currentTimeMillis() - date_created.getTime()) / 1000;
        if (elapsedSeconds < 60) {
            timeText = context.getString(R.string.just_now);
        } else {
            long elapsedMinutes = elapsedSeconds / 60;
            if (elapsedMinutes < 60) {
                timeText = elapsedMinutes + context.getString(R.string.minutes_ago);
            } else {
                long elapsedHours = elapsedMinutes / 60;
                if (elapsedHours < 24) {
                    timeText = elapsedHours + context.getString(R.string.hours_ago);
                } else {
                    long elapsedDays = elapsedHours / 24;
                    if (elapsedDays < 30) {
                        timeText = elapsedDays + context.getString(R.string.days_ago);
                    } else {
                        long elapsedMonths = elapsedDays / 30;
                        if (elapsedMonths < 12) {
                            timeText = elapsedMonths + context.getString(R.string.months_ago);
                        } else {
                            long elapsedYears = elapsedMonths / 12;
                            timeText = elapsedYears + context.getString(R.string.years_ago);
                        }
                    }
                }
            }
        }
        return timeText;
    }

    public static String toThumbnailPath(String mediaPath) {
        if(mediaPath.startsWith("file://")) return mediaPath;
        String result = "";
        String[] split = mediaPath.split("/");
        for (int i = 0; split.length > i; i++) {
            if (split.length - 1 > i) {
                result += split[i] + "/";
            } else {
                result += split[i].replace(".", "_thumb.");
            }
        }
        return result;
    }

    /**
     * A null date yields an empty string rather than an exception.
     */
    public static String formatDateTime(Date date) {
        if (date == null) return "";
        return String.format("%s %s", formatDate(date, "-"), formatTime(date, ":"));
    }

    /**
     * The separator goes into the pattern unquoted, so it must not contain letters or quote
     * characters; "-" gives yyyy-MM-dd.
     */
    public static String formatDate(Date date, String dateSeperator) {
        String pattern = String.format("yyyy%sMM%sdd", dateSeperator, dateSeperator);
        SimpleDateFormat dateFormatter = new SimpleDateFormat(pattern);
        return dateFormatter.format(date);
    }

    /**
     * Null or empty input is rejected before the whole sequence is matched against Android's email
     * pattern.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public static String getPhoneNumber(Context context) {
        String phoneNumber = "";

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if( telephonyManager.getDeviceId() != null && telephonyManager.getLine1Number() != null ) {
            phoneNumber = telephonyManager.getLine1Number();
        }
        if(phoneNumber.length() == 0) phoneNumber = "";

        return phoneNumber.replace("+82","0");
    }

    /**
     * HH makes this a 24-hour clock; with ":" the output looks like 14:05:09.
     */
    public static String formatTime(Date date, String timeSeperator) {
        String pattern = String.format("HH%smm%sss", timeSeperator, timeSeperator);
        SimpleDateFormat dateFormatter = new SimpleDateFormat(pattern);
        return dateFormatter.format(date);
    }

    /**
     * Compares the last three characters case-insensitively and needs more than three characters.
     * "a.GIF" passes, "gif" alone fails, and "xgif" passes because no dot is checked.
     */
    public static boolean isGifFile(String path) {
        if (path.length()>3 && path.substring(path.length() - 3).equalsIgnoreCase("gif")) return true;
        return false;
    }

    /**
     * Queries the app's own package; the checked NameNotFoundException is rethrown as an unchecked
     * RuntimeException.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Returns the first account of type "com.google" whose name is a well-formed email address, or
     * an empty string when there is none.
     */
    public static String getGoogleAccountEmail(Context context) {
        final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(context).getAccounts();
        for (Account account : accounts) {
            if ("com.google".equalsIgnoreCase(account.type)) {
                if (emailPattern.matcher(account.name).matches()) {
                    return account.name;
                }
            }
        }
        return "";
    }

    /**
     * Collects every Google account name that is a valid email, in AccountManager order; with no
     * accounts, an empty list is returned.
     */
    public static List<String> getGoogleAccountEmails(Context context) {
        final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(context).getAccounts();
        List<String> emails = new ArrayList<String>();

        if (accounts == null || accounts.length == 0) return emails;

        for (int i = 0; i < accounts.length; i++) {
            if ("com.google".equalsIgnoreCase(accounts[i].type)) {
                if (emailPattern.matcher(accounts[i].name).matches()) {
                    emails.add(accounts[i].name);
                }
            }
        }

        return emails;
    }

    /**
     * The timestamp has one-second resolution, so two calls within the same second return the same
     * path.
     */
    public static String createImageFilePath(Context context) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = context.getExternalFilesDir(null);
        File photo = new File(storageDir.getPath(), "/IMG_" + timeStamp + ".jpg");
        return photo.getPath();
    }
}
