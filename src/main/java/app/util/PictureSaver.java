/*
 * Downloads an image from a URL on a new thread, saves it as a JPEG on external storage and
 * reports the result with a toast. startDownload stores the context and URL in static fields and
 * starts downloadTask. That task fills the static bitmap, calls saveBitmap, sets status and
 * messages resultHandler, which picks the toast from status. Because all state is static,
 * overlapping downloads overwrite each other's url, bitmap and status.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.candyme.talk.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 *  图片下载保存
 */
public class PictureSaver {
    public static String status = "失败";
    public static String url;
    public static Bitmap bitmap;
    public static Context appContext;
    public final static String LOG_TAG = "PictureActivity";

    /**
     * Status ends as "1" after a save, or "2" when any exception stops it.
     */
    public static Runnable downloadTask = new Runnable() {

        @Override
        public void run() {
            try {
                // An empty URL skips the download and saves whatever bitmap a previous run left; a
                // null bitmap, including one from undecodable data, throws inside compress and
                // ends as status "2".
                if (!TextUtils.isEmpty(getUrl())) {
                    URL fileUrl = new URL(getUrl());
                    InputStream is = fileUrl.openStream();
                    setBitmap(BitmapFactory.decodeStream(is));
                    is.close();
                }
                saveBitmap(getBitmap());
                setStatus("1");

            } catch (IOException e) {
                setStatus("2");
            } catch (Exception e) {
                e.printStackTrace();
                setStatus("2");
            }
            // Sent on every path, so a toast always follows; handleMessage reads the status set
            // just above.
            getHandler().sendMessage(getHandler().obtainMessage());
        }
    };

    public static Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Any status other than "1", including the initial value, shows the failure toast.
            if (getStatus().equals("1")) {
                ToastUtils.showToastRes(R.string.save_pic_success);
            }else{
                ToastUtils.showToastRes(R.string.save_pic_failed);
            }
        }
    };

    public static String getStatus() {
        return status;
    }

    public static Handler getHandler() {
        return resultHandler;
    }

    public static String getUrl() {
        return url;
    }

    public static Bitmap getBitmap() {
        return bitmap;
    }

    public static Bitmap setBitmap(Bitmap bmp) {
        bitmap = bmp;
        return bmp;
    }

    public static String setStatus(String newStatus) {
        status = newStatus;
        return newStatus;
    }

    public static void saveBitmap(Bitmap bmp) throws IOException {
        @SuppressWarnings("deprecation")
        File root = new File(Environment.getExternalStorageDirectory(), "candyme");
        if (!root.exists()) {
            // mkdir creates only this last level and its result is not checked; a missing
            // directory surfaces as an IOException from FileOutputStream.
            root.mkdir();
        }
        long current = System.currentTimeMillis();
        // The file name is the current millisecond time, so each save gets a new file unless two
        // saves land in the same millisecond.
        String fileName = current + ".jpg";
        File file = new File(root, fileName);

        OutputStream outStream = new BufferedOutputStream(new FileOutputStream(file));
        try {
            // JPEG at quality 80 out of 100; close in finally releases the file even when compress
            // or flush throws.
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
            outStream.flush();
        } finally {
            outStream.close();
        }

        // Asks the media scanner to index the new file so it shows up in gallery apps.
        Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        localIntent.setData(Uri.fromFile(file));
        appContext.sendBroadcast(localIntent);
    }

    public static void startDownload(Context context, String imgUrl) {
        // Set before the thread starts, so run() and saveBitmap see this call's context and URL.
        PictureSaver.appContext = context;
        url = imgUrl;
        new Thread(downloadTask).start();
    }
}
