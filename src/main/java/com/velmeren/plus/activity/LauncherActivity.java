/*
 * Hosts the web portal in a full-screen landscape WebView and bridges it to native room joining,
 * file upload and download, audio recording and app launching. During onCreate the WebView is
 * configured, the AndroidToJs bridge is registered, and a deep-link URL from StartActivity is
 * joined through the same path as a join requested from the page. Joining and storage-dependent
 * actions first request a runtime permission. onRequestPermissionsResult then resumes the action
 * by its request code, using fields stashed beforehand. Recording and app-launch calls from the
 * bridge are posted onto the WebView's thread before they touch the UI or the recorder.
 */
package com.velmeren.plus.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eduhdsdk.interfaces.JoinmeetingCallBack;
import com.eduhdsdk.interfaces.MeetingNotify;
import com.eduhdsdk.room.RoomClient;
import com.eduhdsdk.tools.FileUtils;
import com.eduhdsdk.tools.GetSystenLanguageUtil;
import com.eduhdsdk.tools.PermissionTest;
import com.shuhao.webchromeclient.FileChooserWebChromeClient;
import com.velmeren.plus.R;
import com.velmeren.plus.jstoandroid.AndroidToJs;
import com.velmeren.plus.util.AutoUpdateUtil;
import com.velmeren.plus.util.RecordAudioUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Besides hosting the page, the activity is registered with RoomClient as both the join callback
 * and the meeting notifier, and with the bridge as its WbAppListener.
 */
public class LauncherActivity extends Activity implements JoinmeetingCallBack, MeetingNotify, AndroidToJs.WbAppListener {
    WebView webView;
    private AndroidToJs androidToJs;
    FileChooserWebChromeClient fileChooserWebChromeClient;
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);

        view = LayoutInflater.from(this).inflate(R.layout.tk_activity_launcher, null);
        rlContent = view.findViewById(R.id.rlContent);
        setContentView(R.layout.tk_activity_launcher);

        webView = findViewById(R.id.wbview);
        //打开网页调试
        webView.setWebContentsDebuggingEnabled(true);
        context = this;


        // initWebView calls JsCallAndroid, which creates androidToJs, so it must run before the
        // listener and joinRoom calls below, or those would hit a null bridge.
        initWebView();
        RoomClient.getInstance().regiestInterface(this, this);

        // 获取房间号，口令等信息
        androidToJs.setOnJoinRoomListener(new AndroidToJs.OnJoinRoomListener() {
            @Override
            public void onjoin(String serial, String password, String userrole, String nickname, String userid) {
                // The join details are stashed in fields because they are only used later, when
                // onRequestPermissionsResult sees REQUEST_CODED and calls login.
                LauncherActivity.this.serial = serial;
                LauncherActivity.this.password = password;
                LauncherActivity.this.userrole = userrole;
                LauncherActivity.this.nickname = nickname;
                LauncherActivity.this.userid = userid;
                PermissionTest.requestPermission(LauncherActivity.this, REQUEST_CODED);
            }
        });

        // 链接进入房间，与 H5 加入房间相同
        String uriUrl = getIntent().getStringExtra("uriUrl");
        // StartActivity forwards the deep link under this key. Query parameters absent from the
        // URI arrive as null and are passed through unchanged.
        if (uriUrl != null) {
            Uri uri = Uri.parse(uriUrl);
            androidToJs.joinRoom(uri.getQueryParameter("serial"), uri.getQueryParameter("password"),
                    uri.getQueryParameter("userrole"), uri.getQueryParameter("nickname"), uri.getQueryParameter("userid"));
        }

        // 第三方调用
        androidToJs.setWbAppListener(this);

        //储存权限申请
        requestPermission();

        //升级请求
        AutoUpdateUtil.getInstance().setOnRequestVersionCallBack((requestVersionCode) -> {
            // Without storage permission, the version code is saved and the request is made with
            // code 5, so the update dialog is shown later from onRequestPermissionsResult. Inside
            // a lambda, this.requestVersionCode is the activity's own field.
            if (ContextCompat.checkSelfPermission(LauncherActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(LauncherActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PREMISSION_CODED);
                this.requestVersionCode = requestVersionCode;
                return;
            }
            AutoUpdateUtil.getInstance().checkForUpdataDialog(requestVersionCode);
        }).checkForUpdates(this,"");
    }


    /**
     * Uses request code 1, and denial only shows a toast. Nothing is retried.
     */
    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    //获取H5回调返回 文件上传路径
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10000 matches the code that FileChooserBack launches the picker with, so only picker
        // results are sent back to the page's pending upload.
        if (requestCode == 10000) {
            fileChooserWebChromeClient.getUploadMessage().onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initWebView() {
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    request.grant(request.getResources());
                }
            }

            public void onHideCustomView() {
                super.onHideCustomView();
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
            }


        });

        webView.setWebViewClient(new WebViewClient() {


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            // The load is held until the user chooses. Continue proceeds, while Cancel or the back
            // key cancels. A dialog dismissed any other way leaves the handler unanswered.
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler mHandler, SslError error) {
                //WebView询问用户是否继续加载包含SSL错误的内容
                AlertDialog.Builder builder = new AlertDialog.Builder(LauncherActivity.this);

                builder.setMessage(getResources().getString(R.string.ssl_fail));

                builder.setPositiveButton(getResources().getString(R.string.ssl_continue), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mHandler.proceed();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mHandler.cancel();
                    }
                });
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        // Checking ACTION_UP means one back press cancels once, rather than on
                        // both the down and up events.
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            mHandler.cancel();
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);


            }
        });
        //WebView长按事件
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                // Returning true consumes the long press, so the WebView's own long-press
                // handling, such as text selection, never starts.
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setBlockNetworkImage(false); // 是否阻止图片资源加载
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setBlockNetworkLoads(false); //设置是否阻止网络资源加载
        webSettings.setDomStorageEnabled(true);
        // This replaces the whole default user agent with a fixed token rather than appending to
        // it.
        webSettings.setUserAgentString("tkmobile");

        JsCallAndroid();

        // The portal host is chosen by whether the system language string contains "CN". Any other
        // value loads the international portal.
        if (GetSystenLanguageUtil.getSysytemLanguage(this).contains("CN")) {
            webView.loadUrl("https://portal-cn.example/newCenter/");
        } else {
            webView.loadUrl("https://portal.example/newCenter/");
        }

    }

    //js调用
    private void JsCallAndroid() {
        //创建js交互实例
        androidToJs = new AndroidToJs(this);

        //方法注册 H5调用Android
        //特殊处理图片下载
        webView.addJavascriptInterface(androidToJs, "Android");
        // The same bridge object is exposed to page scripts under two global names, so calls
        // through either reach the same listeners and state.
        webView.addJavascriptInterface(androidToJs, "JSWhitePadInterface");
        androidToJs.setDownloadGifSuccessListener(s -> {
            Toast.makeText(this, R.string.tk_download_success, Toast.LENGTH_SHORT).show();
        });


        //下载监听
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // A blob URL only resolves inside the page that created it, so it is handed back
                // to the WebView as script from the bridge instead of to an external app.
                if (url.startsWith("blob")) {
                    webView.loadUrl(AndroidToJs.getBase64StringFromBlobUrl(url));
                } else {
                    Uri uri = null;
                    // Other URLs go to whichever app views them. A parse failure or a missing
                    // handler is caught and only logged.
                    try {
                        uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        //文件上传
        fileChooserWebChromeClient = FileChooserWebChromeClient.createBuild(new FileChooserWebChromeClient.ActivityCallBack() {
            @Override
            public void FileChooserBack(Intent intent) {
                LauncherActivity.this.startActivityForResult(intent, 10000);
            }
        });
        // The file-chooser client opens pickers through FileChooserBack, and the result returns
        // via onActivityResult with code 10000.
        webView.setWebChromeClient(fileChooserWebChromeClient);

    }

    // 加入房间相关code
    private int REQUEST_CODED = 4;
    /**
     * Request codes sort out permission results: 1 is the startup storage check, REQUEST_CODED is
     * the room join, REQUEST_PREMISSION_CODED is storage for an update, and 101010 is recording.
     * Field initializers run at construction, so these values already exist during onCreate.
     */
    private int REQUEST_PREMISSION_CODED = 5;
    private String serial, password, userrole, nickname, userid;
    private View view;
    private RelativeLayout rlContent;
    /**
     * Holds the version code from the update check while the storage permission dialog is open.
     */
    private int requestVersionCode;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Login proceeds whatever the user answered. The grant results are not examined for this
        // code.
        if (requestCode == REQUEST_CODED) {
            login(serial, password, userrole, nickname, userid);
        } else if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                Toast.makeText(this, "权限被拒绝了", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_PREMISSION_CODED) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AutoUpdateUtil.getInstance().checkForUpdataDialog(requestVersionCode);
            }
        }  else if (requestCode == 101010) {
            // Only the first result, RECORD_AUDIO, is checked here. onStartRecordAudio checks both
            // permissions again and asks again if storage is still missing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onStartRecordAudio();
            }
        }
    }

    /**
     * 登录 用h5获取的房间号等信息加入房间
     */
    private void login(String serial, String password, String userrole, String nickname, String userid) {
        // Builds the join parameters for RoomClient: the operations host on port 443, the room
        // serial, nickname and role, client type "2", and a password-required flag of "1".
        final Map<String, Object> parameters = new HashMap<>();
        Map<String, Object> others = new HashMap<>();

        parameters.put("host", RoomClient.webServer); //运营服host
        parameters.put("port", 443);//运营服端口
        parameters.put("serial", serial);

        /**
         其他参数
         **/
        parameters.put("nickname", nickname);
        parameters.put("clientType", "2");   //客户端类型
        parameters.put("isRequirePassword", "1"); // 开启口令
        parameters.put("userrole", userrole);
        // userid is sent only when it is non-null and non-empty, so an empty value from the page
        // or the URL is omitted rather than sent blank.
        if (!TextUtils.isEmpty(userid))
        parameters.put("userid", userid);

        saveRoomNumberAndNick(serial, nickname, userrole);
        // context is this activity, assigned in onCreate, so the cast always succeeds.
        RoomClient.getInstance().joinRoom((LauncherActivity) context, parameters);
    }


    //保存房间号
    private void saveRoomNumberAndNick(String serial, String nicknameValues, String roleValues) {
        // SettingActivity reads and writes its isPreview flag in the same preferences file. commit
        // writes synchronously before returning.
        SharedPreferences RoomNumberAndNick = context.getSharedPreferences("RoomNuberAndNick", MODE_PRIVATE); //私有数据
        SharedPreferences.Editor editor = RoomNumberAndNick.edit();
        editor.putString("RoomNumber", serial);
        editor.putString("Nick", nicknameValues);
        editor.putString("Role", roleValues);
        editor.commit();
    }

    @Override
    public void callBack(int state) {

    }

    @Override
    public void joinRoomComplete() {

    }

    @Override
    public void onClassBegin() {

    }

    @Override
    public void onWarning(int state) {

    }

    @Override
    public void onCameraDidOpenError() {

    }

    @Override
    public void onKickOut(int reason, String roomid) {

    }

    @Override
    public void onEnterRoomFailed(int reason, String err) {

    }

    @Override
    public void onClassDismiss() {

    }

    @Override
    public void onLeftRoomComplete() {

    }

    @Override
    public void onOpenEyeProtection(boolean r) {
    }


    /**
     * Set only when recording actually starts, so onStopRecordAudio does not stop a recorder that
     * permission denial kept from starting.
     */
    private boolean isStartRecord = false;

    @Override
    public void onStartRecordAudio() {
        // The work is posted to the WebView's thread, so the permission request, the recorder
        // start and the later evaluateJavascript all run there, whatever thread called this.
        webView.post(() -> {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                isStartRecord = true;
                String filePath = FileUtils.getFilePath(getApplicationContext(), "talk/h5Record");
                RecordAudioUtil.getInstance().startRecord(filePath);
                // The listener is set after startRecord and delivers the encoded WAV. Base64
                // output contains no quotes, so wrapping it in single quotes keeps the script call
                // well formed.
                RecordAudioUtil.getInstance().setOnWavToBase64Listener(new RecordAudioUtil.OnWavToBase64Listener() {
                    @Override
                    public void onSuccess(String base64) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.evaluateJavascript("javascript:onAudioRecordCallBack('" + base64 + "')", null);
                            }
                        });
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101010);
            }
        });
    }

    @Override
    public void onStopRecordAudio() {
        webView.post(() -> {
            // Checking and clearing the flag makes repeated stop calls harmless. Only the first
            // stop after a successful start reaches the recorder.
            if (isStartRecord) {
                isStartRecord = false;
                RecordAudioUtil.getInstance().stopRecord();
            }
        });
    }

    @Override
    public void startThirdApp(String startAppPacketName) {
        // The string is treated as a URI and opened with ACTION_VIEW. A missing handler or any
        // other failure is caught and only logged.
        webView.post(() -> {
            Uri uri = Uri.parse(startAppPacketName);
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
