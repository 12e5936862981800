package com.velmeren.plus.jstoandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;

import com.velmeren.plus.activity.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * H5 调用 Android 的接口，网页在 WebView 自己的线程上调用
 */
public class AndroidToJs {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnJoinRoomListener onJoinRoomListener;
    private WbAppListener wbAppListener;
    private DownloadGifSuccessListener downloadGifSuccessListener;

    public AndroidToJs(Context context) {
        this.context = context;
    }

    public interface OnJoinRoomListener {
        void onjoin(String serial, String password, String userrole, String nickname, String userid);
    }

    public interface WbAppListener {
        void onStartRecordAudio();

        void onStopRecordAudio();

        void startThirdApp(String startAppPacketName);
    }

    public interface DownloadGifSuccessListener {
        void onSuccess(String filePath);
    }

    public void setOnJoinRoomListener(OnJoinRoomListener onJoinRoomListener) {
        this.onJoinRoomListener = onJoinRoomListener;
    }

    public void setWbAppListener(WbAppListener wbAppListener) {
        this.wbAppListener = wbAppListener;
    }

    public void setDownloadGifSuccessListener(DownloadGifSuccessListener downloadGifSuccessListener) {
        this.downloadGifSuccessListener = downloadGifSuccessListener;
    }

    // 加入房间
    @JavascriptInterface
    public void joinRoom(String serial, String password, String userrole, String nickname, String userid) {
        mainHandler.post(() -> onJoinRoomListener.onjoin(serial, password, userrole, nickname, userid));
    }

    @JavascriptInterface
    public void startRecordAudio() {
        wbAppListener.onStartRecordAudio();
    }

    @JavascriptInterface
    public void stopRecordAudio() {
        wbAppListener.onStopRecordAudio();
    }

    @JavascriptInterface
    public void startThirdApp(String uri) {
        wbAppListener.startThirdApp(uri);
    }

    // 打开设置页
    @JavascriptInterface
    public void openSetting() {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    /**
     * 在网页中把 blob 读成 data URL，再交给 getBase64FromBlobData
     */
    public static String getBase64StringFromBlobUrl(String blobUrl) {
        return "javascript:var xhr = new XMLHttpRequest();"
                + "xhr.open('GET', '" + blobUrl + "', true);"
                + "xhr.responseType = 'blob';"
                + "xhr.onload = function() {"
                + "  var reader = new FileReader();"
                + "  reader.onloadend = function() { Android.getBase64FromBlobData(reader.result); };"
                + "  reader.readAsDataURL(this.response);"
                + "};"
                + "xhr.send();";
    }

    // 保存 data URL（data:类型;base64,数据）到下载目录
    @JavascriptInterface
    public void getBase64FromBlobData(String dataUrl) throws IOException {
        String type = dataUrl.substring("data:".length(), dataUrl.indexOf(';'));
        byte[] bytes = Base64.decode(dataUrl.substring(dataUrl.indexOf(',') + 1), Base64.DEFAULT);
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        File file = new File(folder, System.currentTimeMillis() + "."
                + MimeTypeMap.getSingleton().getExtensionFromMimeType(type));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        mainHandler.post(() -> downloadGifSuccessListener.onSuccess(file.getPath()));
    }
}
