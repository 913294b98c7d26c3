/*
 * Started service that downloads an APK from the URL extra and reports on it in a single
 * notification slot. A start with no URL is ignored, and so is one while the shared downloading
 * flag is set. Otherwise it sets the flag, creates the channel on Android O and later, and starts
 * the NetUtil download. Progress below 100 redraws the progress notification. At 100 it posts a
 * tap-to-install notification, clears the flag and stops itself.
 */
package com.elmera.ewater.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.elmera.ewater.constant.ConstantValue;
import com.elmera.ewater.utils.FileUtil;
import com.elmera.ewater.utils.NetUtil;

import java.io.File;

/**
 * 下载新版本APK：Intent的"updateUrl"为下载地址，进度和完成显示在通知栏(id 23)，点击完成通知安装。
 */
public class UpdateApkService extends Service {

    public static final int NOTIFICATION_ID = 23;
    private static final String CHANNEL_ID = "update_apk";
    private static final String APK_NAME = "ewater.apk";

    /**
     * Assigned in onStartCommand, so that call must come before showProgress or showFinished.
     */
    public static NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent == null ? null : intent.getStringExtra(ConstantValue.UPDATE_URL);
        // 正在下载时不再重复下载
        if (url == null || ConstantValue.isDownloading) {
            return START_NOT_STICKY;
        }
        // Set before the download starts, so any start during it returns early. Only the
        // progress-100 callback clears it.
        ConstantValue.isDownloading = true;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_LOW));
        }
        showProgress(0);
        NetUtil netUtil = new NetUtil();
        netUtil.setNetCallBack(new NetUtil.NetCallBack() {
            @Override
            public void downLoadProgress(int progress) {
                // Any value of 100 or more counts as done. For example, 100 shows the install
                // notification, not a full progress bar.
                if (progress < 100) {
                    showProgress(progress);
                } else {
                    // Uses the same file name passed to downloadFile, inside FileUtil's cache
                    // directory.
                    showFinished(new File(FileUtil.getCacheDir(), APK_NAME));
                    ConstantValue.isDownloading = false;
                    stopSelf();
                }
            }
        });
        netUtil.downloadFile(url, APK_NAME);
        return START_NOT_STICKY;
    }

    private Notification.Builder builder() {
        // Builders that take a channel exist only from Android O, so older releases use the
        // one-argument constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(this, CHANNEL_ID);
        }
        return new Notification.Builder(this);
    }

    private void showProgress(int progress) {
        Notification notification = builder()
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("正在下载新版本")
                .setContentText(progress + "%")
                .setProgress(100, progress, false)
                .setOngoing(true)
                .build();
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    private void showFinished(File apk) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(this, 0, install,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = builder()
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle("新版本下载完成")
                .setContentText("点击安装")
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build();
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
