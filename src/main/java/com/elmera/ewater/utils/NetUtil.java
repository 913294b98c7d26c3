/*
 * Downloads a URL into a file under FileUtil's cache directory on a new thread and reports
 * whole-percent progress to an optional listener. The callback runs on that worker thread, so a
 * listener that updates views has to post to the UI thread itself. Any exception ends the download
 * with a printed stack trace and no callback.
 */
package com.elmera.ewater.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtil {

    private static final String TAG = "NetUtil";

    /**
     * The download thread reads this on every chunk, so it must be set before downloadFile is
     * called for progress to be reported.
     */
    private NetCallBack netCallBack;

    public void downLoad(final Context context, final String urlStr, final String filename) {

    }


    public void downloadFile(final String urlStr, final String filename) {


        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] buffer = new byte[64];
                    URL url = new URL(urlStr);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // This is -1 when the server sends no length. In that case the percentage
                    // stays 0 throughout the loop and a single 100 is sent at the end.
                    int size = connection.getContentLength();
                    InputStream inputStream = connection.getInputStream();
                    Log.d(TAG, "inputStream = " + inputStream.toString());

                    File file = new File(FileUtil.getCacheDir() + "/" + filename);
                    // The second argument false grants write permission to everyone, not only the
                    // owner.
                    file.setWritable(true, false);
                    FileOutputStream outputStream = new FileOutputStream(file);
                    int len = 0;
                    int hasRead = 0;
                    int oldIndex = 0;

                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                        hasRead += len;
                        // With a size of 1000 and 640 bytes read, 640 * 100 / 1000 gives 64. The
                        // 100L widens the product to long so that large files do not overflow int
                        // before the division.
                        int index = size > 0 ? (int) (hasRead * 100L / size) : 0;
                        // Progress is reported only when the percentage changes, so the many
                        // 64-byte chunks give at most about 101 calls.
                        if (netCallBack != null && index != oldIndex) {
                            netCallBack.downLoadProgress(index);
                        }
                        oldIndex = index;
                    }
                    // without a content length no percentage is known until the end
                    if (netCallBack != null && size <= 0) {
                        netCallBack.downLoadProgress(100);
                    }
                    outputStream.flush();
                    inputStream.close();
                    outputStream.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void setNetCallBack(NetCallBack netCallBack) {
        this.netCallBack = netCallBack;
    }

    public interface NetCallBack {
        void downLoadProgress(int progress);
    }


}
