// Stand-in for com.shuhao.webchromeclient (not served anywhere): a WebChromeClient that answers the
// page's file input with the chooser that the activity starts, and gives the chosen file back.
package com.shuhao.webchromeclient;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class FileChooserWebChromeClient extends WebChromeClient {
    private final ActivityCallBack activityCallBack;
    private final UploadMessage uploadMessage = new UploadMessage();
    private ValueCallback<Uri[]> filePathCallback;

    public interface ActivityCallBack {
        void FileChooserBack(Intent intent);
    }

    private FileChooserWebChromeClient(ActivityCallBack activityCallBack) {
        this.activityCallBack = activityCallBack;
    }

    public static FileChooserWebChromeClient createBuild(ActivityCallBack activityCallBack) {
        return new FileChooserWebChromeClient(activityCallBack);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        filePathCallback = callback;
        activityCallBack.FileChooserBack(params.createIntent());
        return true;
    }

    public UploadMessage getUploadMessage() {
        return uploadMessage;
    }

    public class UploadMessage {
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (filePathCallback == null) {
                return;
            }
            boolean chosen = resultCode == Activity.RESULT_OK && data != null && data.getData() != null;
            filePathCallback.onReceiveValue(chosen ? new Uri[]{data.getData()} : null);
            filePathCallback = null;
        }
    }
}
