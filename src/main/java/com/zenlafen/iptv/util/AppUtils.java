/*
 * Static helpers for the app: pixel conversion, a readable device name, formatting of epoch-second
 * timestamps, network and Wi-Fi checks, a VPN check that ends the activity, and device identifier
 * lookups. The identifier methods form a chain: getSerialNumber tries system properties and
 * Build.SERIAL, then getMacAddress2, which reads a cached value from the "MyMAC" preferences, then
 * the wlan0 interface, then getWifiMacOrFallback, which ends with ANDROID_ID. The value found is
 * written back under the "mac" key, so later calls return it straight from the cache.
 */
package com.zenlafen.iptv.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.zenlafen.iptv.R;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AppUtils {

    /**
     * Kept as Base64 text; nothing in this class decodes it.
     */
    public static String encodedUrl="aHR0cDovL3Byb3RvY29sLmx5bnhpcHR2LmNvbTo4MC9wcm90b2NvbC9WNi9BUEktQW5kcm9pZC5waHA=";
    public static String encodedTokenA="TCo1NCYxWTJ4ayNQaVF3IUdOa1hzSjF4IQ==";


    /**
     * Divides by the screen density and truncates toward zero, so 300 px at density 2.0 gives 150
     * and 5 px at density 1.5 gives 3.
     */
    public static int pxToDp(int px) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (px / displayMetrics.density);
    }

    /**
     * The comparison is case-sensitive: manufacturer "Acme" with model "Acme X1" gives "Acme X1",
     * while manufacturer "acme" with model "X1" gives "Acme X1" by joining both parts.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases the first letter at the start and after any whitespace and leaves every other
     * character as it is, so "foo bar-baz" becomes "Foo Bar-baz"; null or empty input is returned
     * unchanged.
     */
    private static String capitalizeWords(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            // continue skips the later append, so the upper-cased letter is not written a second
            // time.
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }
        return phrase.toString();
    }

    /**
     * "02:00:00:00:00:00" is both the preference default and the value Android reports when the
     * real hardware address is hidden, so here it means no usable address is known yet.
     */
    public static String getMacAddress2(Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("MyMAC", Context.MODE_PRIVATE);
        String mac = sharedpreferences.getString("mac", "02:00:00:00:00:00");

        if (!mac.equals("02:00:00:00:00:00")) return mac;

        try {

            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface intf : interfaces) {

                // Only the interface named wlan0 is read; a null hardware address sets the result
                // to "" so that the Wi-Fi fallback runs below.
                if (!intf.getName().equalsIgnoreCase("wlan0"))
                    continue;

                byte[] mac_bytes = intf.getHardwareAddress();
                if (mac_bytes == null) {
                    mac = "";
                    continue;
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMac_bytes : mac_bytes) {
                    // Each byte is written as two upper-case hex digits plus a colon, and the
                    // trailing colon is removed afterwards, so bytes 0x0A and 0xFF give "0A:FF".
                    buf.append(String.format("%02X:", aMac_bytes));
                }
                if (buf.length() > 0)
                    buf.deleteCharAt(buf.length() - 1);

                mac = buf.toString();

            }
        } catch (Exception e) {
            // Any failure while listing interfaces is logged, and the checks below then work with
            // whatever value mac holds at that point.
            Log.e("EXEPTION  ", e.getMessage());
        }

        // Only a real address is cached here; otherwise getWifiMacOrFallback picks the value and
        // caches it itself.
        if (mac.equals("") || mac.equals("02:00:00:00:00:00"))

            return getWifiMacOrFallback(context, sharedpreferences);

        SharedPreferences.Editor spf = sharedpreferences.edit();
        spf.putString("mac", mac);
        spf.commit();

        return mac;

    }


    /**
     * Writes ANDROID_ID under the "mac" key, so later getMacAddress2 calls return it from the
     * cache instead of looking up a hardware address again.
     */
    public static String getAndroidId(Context context, SharedPreferences sharedPreferences) {
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        SharedPreferences.Editor spf = sharedPreferences.edit();
        spf.putString("mac", android_id);
        spf.commit();
        return android_id;
    }

    /**
     * ts is in seconds since the epoch and is multiplied by 1000 for Date; "hh" is the 12-hour
     * clock, so 1700000000 shown in UTC reads "10:13 PM".
     */
    public static String formatTime(Long ts) {
        String pattern = "hh:mm aa"; // 'a'/'aa' = AM/PM
        if(ts != null) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setTimeZone(TimeZone.getDefault());
            return format.format(new java.util.Date(ts * 1000));
        }
        return "--:--";

    }

    /**
     * Takes the address of the current Wi-Fi connection; a null or hidden value is replaced by
     * ANDROID_ID, and the result is cached under "mac" in either case.
     */
    public static String getWifiMacOrFallback(Context context, SharedPreferences sharedPreferences) {
        String mac = null;

        WifiManager wifiMan = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        mac = wifiInfo.getMacAddress();
        if (mac == null || mac.equals("02:00:00:00:00:00"))
            mac = getAndroidId(context, sharedPreferences);
        // then save it to preferences
        SharedPreferences.Editor spf = sharedPreferences.edit();
        spf.putString("mac", mac);
        spf.commit();

        return mac;
    }

    public static String formatDate(Long ts) {
        String pattern = "dd-MM-yyyy";
        if(ts!=null) {
            Date date = new Date(ts * 1000);
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setTimeZone(TimeZone.getDefault());
            return format.format(date);
        } else {
            return "..-..-....";
        }
    }


    /**
     * Only the Wi-Fi state decides the outcome: Wi-Fi is switched on only when its network info
     * exists and it is neither connected nor connecting.
     */
    public static void enableWifi(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
        } catch (Exception e) {
        }
        // A device without Wi-Fi hardware has no Wi-Fi network info and nothing to enable.
        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiConn = wifiInfo == null || wifiInfo.isConnectedOrConnecting();

        if (!isWifiConn) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * android.os.SystemProperties is reached by reflection; each property key is tried in turn
     * until one yields a non-empty value, and Build.SERIAL comes last.
     */
    public static String getSerialNumber(Context context) {

        String serialNumber;

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);

            serialNumber = (String) get.invoke(c, "gsm.sn1");
            if (serialNumber.equals(""))
                serialNumber = (String) get.invoke(c, "ril.serialnumber");
            if (serialNumber.equals(""))
                serialNumber = (String) get.invoke(c, "ro.serialno");
            if (serialNumber.equals(""))
                serialNumber = (String) get.invoke(c, "sys.serialnumber");
            if (serialNumber.equals(""))
                serialNumber = Build.SERIAL;

            // If none of the methods above worked
            if (serialNumber.equals("unknown"))
                serialNumber = getMacAddress2(context);
        } catch (Exception e) {
            // Any reflection failure falls through to the MAC-based identifier chain instead.
            e.printStackTrace();
            serialNumber = getMacAddress2(context);
        }

        return serialNumber;
    }

    /**
     * Same seconds-based conversion as formatDate and formatTime, with both patterns joined; null
     * gives "..-..-.... --:--".
     */
    public static String formatDateTime(Long ts) {
        String pattern = "dd-MM-yyyy hh:mm aa"; // 'a' = AM/PM
        if(ts!=null) {
            Date date = new Date(ts * 1000);
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setTimeZone(TimeZone.getDefault());
            return format.format(date);
        } else {
            return "..-..-.... --:--";
        }
    }

    public static String getDeviceImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "TODO";
        }
        // When READ_PHONE_STATE is granted, the value comes from getDeviceSoftwareVersion.
        String imei = telephonyManager.getDeviceSoftwareVersion();

        return imei;
    }


    /**
     * Looks only at the active network and returns false when there is none.
     */
    public static boolean isNetworkConnected(Context context) {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo ni = cm.getActiveNetworkInfo();
      if (ni == null) {
        // There are no active networks.
        return false;
      } else {
        return ni.isConnected();
      }
    }

    /**
     * Gives the same result as isNetworkConnected, written as a single expression.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * context must be an Activity, because the dialog button finishes it. The first network of VPN
     * type shows a non-cancelable dialog and returns false without checking the rest; with no VPN,
     * the result is whether the active network is connected.
     */
    public static boolean checkVpnAndWarn(Context context){
        Activity activity=(Activity)context;
        final ConnectivityManager cm = (ConnectivityManager)   context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final Network[] nets = cm.getAllNetworks();
        for (Network net : nets) {
            NetworkInfo netInfo = cm.getNetworkInfo(net);
            if (netInfo.getType() == ConnectivityManager.TYPE_VPN) {
                netInfo.isConnected();
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                // Non-cancelable, so the back key and outside touches cannot dismiss it and only
                // the OK button closes it.
                dialog.setCancelable(false);
                dialog.setMessage(R.string.sniffing)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                activity.finish();
                                activity.finishAffinity();
                            }
                        });
                AlertDialog alert = dialog.create();
                alert.show();
                return false;
            }
        }

        if(cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {
            return true;
        }
        return false;
    }
}
