// Stand-in for the room service's classroom SDK (served nowhere): shows the document
// named by the extra "type" (1 user agreement, 2 privacy policy, 3 children's privacy policy).
package com.eduhdsdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.eduhdsdk.room.RoomClient;

public class WebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl("https://" + RoomClient.webServer + "/agreement?type=" + getIntent().getStringExtra("type"));
    }
}
