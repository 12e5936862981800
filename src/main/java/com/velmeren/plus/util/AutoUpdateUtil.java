/*
 * Singleton update checker that fetches the JSON at updateUrl on a new thread and compares its
 * versionCode with the installed app's version code. Back on the UI thread, a newer remote code
 * goes to the callback; otherwise the only feedback is an up-to-date toast, and only for checks
 * started from settings. The check stores the activity, versionName and downloadUrl in the
 * singleton so that checkForUpdataDialog, called later, can show and download that version.
 * updateUrl is a mutable static, so callers can point it at another source, including a file: URL.
 */
package com.velmeren.plus.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.velmeren.plus.R;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

// 升级检查：升级地址给出 {"versionCode", "versionName", "downloadUrl"}
public class AutoUpdateUtil {
    /** 升级地址 */
    public static String updateUrl = "https://portal.example/app/version.json";
    /**
     * One shared instance, so each check overwrites the activity and version fields of the
     * previous one.
     */
    private static final AutoUpdateUtil INSTANCE = new AutoUpdateUtil();
    private Activity activity;
    private OnRequestVersionCallBack onRequestVersionCallBack;
    /**
     * Filled by the worker thread of the last successful check and null before any; the dialog
     * reads them.
     */
    private String versionName, downloadUrl;

    public interface OnRequestVersionCallBack {
        void onRequestVersion(int requestVersionCode);
    }

    public static AutoUpdateUtil getInstance() {
        return INSTANCE;
    }

    public AutoUpdateUtil setOnRequestVersionCallBack(OnRequestVersionCallBack onRequestVersionCallBack) {
        this.onRequestVersionCallBack = onRequestVersionCallBack;
        return this;
    }

    // from 为 "setting" 时提示已是最新或检查失败
    public void checkForUpdates(Activity activity, String from) {
        this.activity = activity;
        // The constant is the receiver of equals, so a null from is allowed and counts as not
        // coming from settings.
        boolean fromSetting = "setting".equals(from);
        new Thread(() -> {
            // URL.openStream serves both http(s) and file: URLs; the whole body is read and
            // decoded as UTF-8 before parsing.
            try (InputStream in = new URL(updateUrl).openStream()) {
                JSONObject version = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                // A missing or non-numeric field throws JSONException, which lands in the catch
                // below like a network failure.
                int versionCode = version.getInt("versionCode");
                long appVersionCode = activity.getPackageManager()
                        .getPackageInfo(activity.getPackageName(), 0).getLongVersionCode();
                versionName = version.getString("versionName");
                downloadUrl = version.getString("downloadUrl");
                activity.runOnUiThread(() -> {
                    // Strictly greater only: remote 2 against installed 1 reaches the callback
                    // with 2, while equal codes count as up to date. The callback must be set
                    // before a check finishes.
                    if (versionCode > appVersionCode) {
                        onRequestVersionCallBack.onRequestVersion(versionCode);
                    } else if (fromSetting) {
                        Toast.makeText(activity, R.string.update_latest, Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                // Any failure, whether network, JSON or package lookup, stays silent unless the
                // check came from settings.
                if (fromSetting) {
                    activity.runOnUiThread(() -> Toast.makeText(activity, R.string.update_failed, Toast.LENGTH_SHORT).show());
                }
            }
        }).start();
    }

    /**
     * Uses the activity and fields stored by the last check, so it is only meaningful after one
     * succeeded; the message shows just versionName, such as 1.1.
     */
    public void checkForUpdataDialog(int requestVersionCode) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title)
                .setMessage(versionName)
                .setPositiveButton(R.string.update, (dialog, which) -> {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                    // The saved file takes the URL's last path segment, so …/app/name-1.1.apk is
                    // stored as name-1.1.apk in public Downloads.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                            Uri.parse(downloadUrl).getLastPathSegment());
                    ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                })
                .setNegativeButton(R.string.later, null)
                .show();
    }
}
