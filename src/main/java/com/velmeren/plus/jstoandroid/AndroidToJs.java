/*
 * Bridge object whose @JavascriptInterface methods the page's JavaScript calls by name; the host
 * supplies the three listeners through the setters before the page uses them. joinRoom and the
 * download result are posted to the main looper, while the recording and third-app calls reach
 * WbAppListener directly on the bridge's calling thread. Blob downloads take two steps: the host
 * loads the script from getBase64StringFromBlobUrl, and the page then calls getBase64FromBlobData
 * with a data URL. That method writes the file to public Downloads and reports its path.
 */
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

// H5 调用 Android，在 WebView 的线程上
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

    @JavascriptInterface
    public void joinRoom(String serial, String password, String userrole, String nickname, String userid) {
        // Posted so the join listener runs on the main thread; the five strings pass through
        // unchanged, and userid may be null.
        mainHandler.post(() -> onJoinRoomListener.onjoin(serial, password, userrole, nickname, userid));
    }

    @JavascriptInterface
    public void startRecordAudio() {
        // Called straight on the bridge thread with no handler hop, so the listener must switch
        // threads itself if it touches views.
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

    @JavascriptInterface
    public void openSetting() {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    // 在网页中把 blob 读成 data URL，交给 getBase64FromBlobData
    public static String getBase64StringFromBlobUrl(String blobUrl) {
        // The blob URL is spliced between single quotes into a javascript: URL. The script fetches
        // it as a blob, reads it with FileReader into a data URL and hands that to the interface
        // registered as Android. The host must load it into the page that owns the blob.
        return "javascript:var xhr = new XMLHttpRequest(); xhr.open('GET', '" + blobUrl + "');"
                + "xhr.responseType = 'blob'; xhr.onload = function() { var reader = new FileReader();"
                + "reader.onloadend = function() { Android.getBase64FromBlobData(reader.result); };"
                + "reader.readAsDataURL(xhr.response); }; xhr.send();";
    }

    // data:类型;base64,数据 存到下载目录
    @JavascriptInterface
    public void getBase64FromBlobData(String dataUrl) throws IOException {
        // For "data:image/png;base64,AQID", substring(5, index of ';') gives "image/png".
        // MimeTypeMap maps that to the extension "png", and the part after the first comma decodes
        // to the bytes 1, 2, 3.
        String type = dataUrl.substring(5, dataUrl.indexOf(';'));
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        // Files are named by the current millisecond plus the MIME extension, for example
        // 1700000000000.png.
        File file = new File(folder, System.currentTimeMillis() + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(type));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(dataUrl.substring(dataUrl.indexOf(',') + 1), Base64.DEFAULT));
        }
        // Only reached after the write succeeded, because an IOException leaves the method first;
        // the listener gets the absolute path on the main thread.
        mainHandler.post(() -> downloadGifSuccessListener.onSuccess(file.getPath()));
    }
}
