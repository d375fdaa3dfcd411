/*
 * Decides from the server's version record whether a newer build exists and, if so, downloads it
 * through the system download manager, optionally asking first and optionally opening the
 * installer afterwards. All state lives in static fields written by init and read by checkUpdate
 * and download, so init must run before checkUpdate, and a second init replaces the first setup.
 * checkUpdate compares versionNo with the installed versionCode, then either downloads at once or
 * waits for the dialog's confirm button.
 */
package com.beldanor.appv2.utils;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.beldanor.appv2.AppContext;
import com.beldanor.appv2.model.AppVersion;

/**
 * Checks the server's latest version against the installed one and offers to download and
 * install it. init sets up one check; checkUpdate runs it.
 */
public class AppUpdateUtils {
    private static Context context;
    private static AppVersion appVersion;
    private static boolean askFirst;
    private static boolean installWhenDone;

    /**
     * @param ctx             the screen the question is asked on
     * @param version         the server's latest version (versionNo, versionName, pkg as the APK
     *                        address, apkName and appName for the download)
     * @param ask             whether to ask the user before downloading
     * @param install         whether to open the installer when the download is done
     */
    public static void init(Context ctx, AppVersion version, boolean ask, boolean install) {
        context = ctx;
        appVersion = version;
        askFirst = ask;
        installWhenDone = install;
    }

    /**
     * Does nothing when the installed version code is not below the server's versionNo.
     */
    public static void checkUpdate() {
        // Equal or higher installed codes stop here: with versionNo 5, an installed 4 updates and
        // an installed 5 does nothing. When getVersionCode fails it returns 0, so any positive
        // versionNo starts an update.
        if (appVersion.getVersionNo() <= getVersionCode()) {
            return;
        }
        if (!askFirst) {
            download();
            return;
        }
        // The dialog needs the screen's context from init; download itself only uses the
        // application context, so it does not depend on the screen.
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("新版本 " + appVersion.getVersionName() + " 已发布，是否下载更新？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Hands the APK to the system download manager, which shows the progress; when asked, the
     * installer opens once the download is done.
     */
    private static void download() {
        // The application context is used for the service, the destination and the receiver, so
        // none of them is tied to the screen that asked.
        final DownloadManager dm = (DownloadManager) AppContext.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(appVersion.getPkg()));
        request.setTitle(appVersion.getAppName());
        request.setDescription(appVersion.getVersionName());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The APK is saved under apkName in the app's own external files Downloads folder rather
        // than a public folder.
        request.setDestinationInExternalFilesDir(AppContext.getInstance(), Environment.DIRECTORY_DOWNLOADS, appVersion.getApkName());
        final long downloadId = dm.enqueue(request);
        LogUtils.toast("正在下载" + appVersion.getAppName() + " " + appVersion.getVersionName());
        if (installWhenDone) {
            AppContext.getInstance().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    // Every finished download in the system sends ACTION_DOWNLOAD_COMPLETE, so
                    // only the broadcast carrying this request's id goes on; others are ignored
                    // and the receiver stays registered.
                    if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                        return;
                    }
                    // Unregistering first makes the installer open at most once for this download.
                    ctx.unregisterReceiver(this);
                    // Null when the download did not succeed, in which case nothing opens.
                    Uri apk = dm.getUriForDownloadedFile(downloadId);
                    if (apk != null) {
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setDataAndType(apk, "application/vnd.android.package-archive");
                        // NEW_TASK is needed because the start comes from a receiver's context
                        // rather than an activity; the read grant lets the installer open the
                        // downloaded file's URI.
                        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        ctx.startActivity(install);
                    }
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    /**
     * The installed app's versionCode; 0 when the package can't be read.
     */
    public static int getVersionCode() {
        try {
            AppContext app = AppContext.getInstance();
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.printStack(e);
            return 0;
        }
    }

    /**
     * The installed app's versionName; null when the package can't be read.
     */
    public static String getVersionName() {
        try {
            AppContext app = AppContext.getInstance();
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.printStack(e);
            return null;
        }
    }
}
