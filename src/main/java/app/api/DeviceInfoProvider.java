package app.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

import session.UserSession;

/**
 * Device, network and locale values sent with every request (see ParamSignInterceptor). Each
 * returns "" rather than null when the value is not available.
 */
public final class DeviceInfoProvider {

    /**
     * Country of the SIM, else of the default locale, upper case (e.g. "IN").
     */
    public static String getLc(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm != null ? tm.getSimCountryIso() : null;
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country == null ? "" : country.toUpperCase(Locale.ROOT);
    }

    /**
     * The token the server issued at sign-in (also sent as the authKey header).
     */
    public static String getToken(Context context) {
        return UserSession.getSettings().getAuthKey();
    }

    public static String getLocale(Context context) {
        return Locale.getDefault().toString();
    }

    /**
     * "wifi", "mobile", another connection type name in lower case, or "none".
     */
    @SuppressLint("MissingPermission")
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getTypeName() == null ? "" : info.getTypeName().toLowerCase(Locale.ROOT);
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Network operator (MCC+MNC), "" without a SIM.
     */
    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm != null ? tm.getNetworkOperator() : null;
        return operator == null ? "" : operator;
    }
}
