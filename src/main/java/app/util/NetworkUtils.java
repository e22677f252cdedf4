/*
 * Helpers that read application-wide state through MyApplication's context.
 */
package app.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.candyme.talk.R;
import com.weldalia.sweetmechat.application.MyApplication;

import session.UserSession;

import java.util.Locale;

public class NetworkUtils {
    /**
     * 检测网络是否可用
     */
    public static boolean checkNetworkAvailable() {
        boolean languageChina = false;
        Locale locale = MyApplication.getAppContext().getResources().getConfiguration().locale;
        if (locale.getLanguage().equals("zh") || locale.getCountry().equals("CN")) {
            languageChina = true;
        }

        // Returns true when the locale's language is zh or its country is CN; in that case it
        // first logs out a session holding a non-empty auth key and shows the network-unavailable
        // toast, while any other locale returns false with no side effects.
        if (languageChina) {
            if (!TextUtils.isEmpty(UserSession.INSTANCE.getSettings().getAuthKey())) {
                UserSession.INSTANCE.logout();
            }
            Toast.makeText(MyApplication.getAppContext(), R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
        }
        return languageChina;
    }

    public static boolean isTelephonyReady() {
        TelephonyManager telephonyManager = (TelephonyManager) MyApplication.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return true;
    }
    

}
