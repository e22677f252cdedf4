package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.weldalia.sweetmechat.application.MyApplication;

import java.util.List;

import app.config.BuildInfo;

/**
 * Process check and the version codes kept across updates.
 */
public final class VersionHelper {

    public static final String KEY_FIRST_INSTALL_VERSION = "k_first_install_vc";
    public static final String KEY_VERSION = "k_version_code";

    /**
     * True in the app's main process (named like the package), false in its other processes.
     */
    public static boolean isMainProcess() {
        Context context = MyApplication.getAppContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }

    /**
     * Keeps the version code of the first install; later updates leave it alone.
     */
    public static void saveFirstInstallVersion() {
        if (getFirstInstallVersion() == 0) {
            PrefsUtil.putInt(KEY_FIRST_INSTALL_VERSION, BuildInfo.VERSION_CODE);
        }
    }

    public static void saveVersion() {
        PrefsUtil.putInt(KEY_VERSION, BuildInfo.VERSION_CODE);
    }

    public static int getFirstInstallVersion() {
        return PrefsUtil.getInt(KEY_FIRST_INSTALL_VERSION, 0);
    }
}
