/*
 * Stateless static helpers: lenient integer and URL host parsing, a saved grid slot in private
 * shared preferences that ItemAdapter writes and GridFragment reads, and lookups of an app label
 * and the device serial.
 */
package com.lorritor.sec.novalauncher;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Utils {


    /**
     * Integer.parseInt throws on null as well as on non-numeric text, so both yield -1.
     */
    public static int parseIntSafe(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Keeps the last two dot-separated labels of the host. Example: a.b.c.d has dots at 1, 3 and
     * 5, so the loop moves startIndex to 2, then 4, stops when firstDot reaches 5, and returns
     * c.d. A host with one dot or none comes back whole.
     */
    public static String getLastHostSegment(String value) {

        String host = extractHost(value);
        int firstDot = host.indexOf('.');
        int lastDot = host.lastIndexOf('.');

        int startIndex = 0;

        while (firstDot < lastDot)
        {
            startIndex = firstDot+1;
            firstDot = host.indexOf('.', startIndex);
        }

        if (startIndex > 0)
        {
            host = host.substring(startIndex);
        }

        return host;
    }

    public static String extractHost(String target) {
        if ((target == null) || (target.length() == 0)) {
            return "";
        }

        // Skips any scheme up to and including "//"; without one, the host starts at index 0.
        int start = target.indexOf("//");
        if (start == -1) {
            start = 0;
        } else {
            start += 2;
        }

        int end = target.indexOf('/', start);
        if (end < 0) {
            end = target.length();
        }

        int port = target.indexOf(':', start);
        end = (port > 0) && (port < end) ? port : end;

        target = target.substring(start, end);

        return target;
    }

    public static void savePosition(Context context, int position) {
        if (context != null) {
            SharedPreferences shared = context.getSharedPreferences("prefosptech", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background; a null context stores nothing.
            editor.putInt("prefPosition", position);
            editor.apply();
        }
    }


    public static int loadPosition(Context context) {
        int position = 0;
        if (context != null) {
            SharedPreferences shared = context.getSharedPreferences("prefosptech", Context.MODE_PRIVATE);
            // Defaults to 0, the first slot, when nothing was saved.
            position = shared.getInt("prefPosition", 0);
        }

        return position;
    }

    public static String getAppLabel(String packageName, Context context) {
        String name = "Unknown";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            name = packageManager.getApplicationLabel(info).toString();
        } catch (Exception e) {
            return name;
        }
        return name;
    }

    /**
     * Reads system properties through reflection on android.os.SystemProperties, trying four keys
     * in turn and then Build.SERIAL. An empty value, or one made only of zeros such as 0000,
     * counts as missing and moves on to the next source. If reflection fails, whatever was found
     * so far, possibly null, is returned.
     */
    public static String getSerialNumber() {
        String serialNumber = null;

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);

            // get is static, so the receiver passed to invoke is ignored.
            serialNumber = (String)get.invoke(c, "ril.serialnumber");
            if (TextUtils.isEmpty(serialNumber) || TextUtils.isEmpty(serialNumber.replaceAll("0", "")))
                serialNumber = (String)get.invoke(c, "ro.lenovosn2");

            if (TextUtils.isEmpty(serialNumber) || TextUtils.isEmpty(serialNumber.replaceAll("0", "")))
                serialNumber = (String)get.invoke(c, "sys.serialnumber");

            if (TextUtils.isEmpty(serialNumber) || TextUtils.isEmpty(serialNumber.replaceAll("0", "")))
                serialNumber = (String)get.invoke(c, "ro.serialno");

            if (TextUtils.isEmpty(serialNumber) || TextUtils.isEmpty(serialNumber.replaceAll("0", "")))
                serialNumber =  Build.SERIAL;

        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException | IllegalArgumentException ignored) {
        }

        return serialNumber;
    }
}
