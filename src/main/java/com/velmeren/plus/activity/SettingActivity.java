/*
 * Shows the settings screen: a back button, three agreement pages, a preview checkbox and a
 * version check. On a phone with a notch, once the content is laid out, the title is pushed below
 * the status bar if the content fills the screen. The checkbox keeps its state as the isPreview
 * flag in the shared preferences file that LauncherActivity also writes to. The version row starts
 * an update check, and if storage permission is missing, the dialog waits on that permission's
 * result, while a denial goes to RoomCheck's storage handling.
 */
package com.velmeren.plus.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.eduhdsdk.room.RoomCheck;
import com.eduhdsdk.tools.FullScreenTools;
import com.eduhdsdk.tools.ScreenScale;
import com.eduhdsdk.tools.Tools;
import com.eduhdsdk.ui.activity.WebViewActivity;
import com.velmeren.plus.R;
import com.velmeren.plus.util.AutoUpdateUtil;

public class SettingActivity extends Activity implements View.OnClickListener {
    /**
     * True when any of the four vendor-specific notch checks reports a notch. Read only in
     * initview.
     */
    private boolean isHaiping;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        boolean hasNotchInScreen = FullScreenTools.hasNotchInScreen(SettingActivity.this);
        boolean hasNotchInOppo = FullScreenTools.hasNotchInOppo(SettingActivity.this);
        boolean hasNotchInVivo = FullScreenTools.hasNotchInScreenAtVoio(SettingActivity.this);
        boolean hasNotchForXiaoMi = FullScreenTools.hasNotchForXiaoMi(SettingActivity.this);
        if (hasNotchInScreen || hasNotchInOppo || hasNotchInVivo || hasNotchForXiaoMi) {
            isHaiping = true;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);

        setContentView(R.layout.activity_setting);

        initview();
    }

    private ImageView setting_back;
    private ConstraintLayout setting_user_agreement_cl, setting_privacy_protocol_cl,
            setting_children_privacy_protocol_cl, setting_version_cl;
    private CheckBox setting_equipment_cb;
    private int requestVersionCode;

    /**
     * The margin fix applies only to non-tablet devices with a notch. Tablets and phones without a
     * notch keep the layout as inflated.
     */
    private void initview() {

        if (!Tools.isPad(this) && isHaiping) {
            // Posting defers the measurement until after layout, since getMeasuredHeight returns 0
            // before the view has been measured.
            findViewById(R.id.cl_content).post(new Runnable() {
                @Override
                public void run() {
                    int height = findViewById(R.id.cl_content)
                            .getMeasuredHeight();
                    int height2 = ScreenScale.getScreenHeight();
                    // Content at least as tall as the screen means it runs under the status bar.
                    // The title is then moved down by the status bar height, for example 1080 ≥
                    // 1080 gives a 72 px top margin when the status bar is 72 px.
                    if (height >= height2) {
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) findViewById(R.id.setting_title)
                                .getLayoutParams();
                        layoutParams.topMargin = ScreenScale.getStatusBarHeight();
                        findViewById(R.id.setting_title).setLayoutParams(layoutParams);
                    }

                }
            });
        }

        setting_back = findViewById(R.id.setting_back);
        setting_user_agreement_cl = findViewById(R.id.setting_user_agreement_cl);
        setting_privacy_protocol_cl = findViewById(R.id.setting_privacy_protocol_cl);
        setting_children_privacy_protocol_cl = findViewById(R.id.setting_children_privacy_protocol_cl);
        setting_equipment_cb = findViewById(R.id.setting_equipment_cb);
        setting_version_cl = findViewById(R.id.setting_version_cl);


        initLinster();
    }

    private void initLinster() {
        setting_back.setOnClickListener(this);
        setting_user_agreement_cl.setOnClickListener(this);
        setting_privacy_protocol_cl.setOnClickListener(this);
        setting_children_privacy_protocol_cl.setOnClickListener(this);
        setting_version_cl.setOnClickListener(this);

        // The listener is attached before initData sets the box. setChecked fires it only when the
        // state actually changes, and it then writes back the value just read.
        setting_equipment_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences RoomNumberAndNick = getSharedPreferences("RoomNuberAndNick", MODE_PRIVATE); //私有数据
                SharedPreferences.Editor editor = RoomNumberAndNick.edit();
                editor.putBoolean("isPreview", isChecked);
                editor.commit();
            }
        });

        // initData must run after setting_equipment_cb is found, because it sets the checkbox
        // directly.
        initData();

    }

    private void initData() {
        SharedPreferences RoomNumberAndNick = getSharedPreferences("RoomNuberAndNick", MODE_PRIVATE); //私有数据

        // A missing key defaults to true, so preview is on until the user turns it off.
        boolean isPreview = RoomNumberAndNick.getBoolean("isPreview", true);

        setting_equipment_cb.setChecked(isPreview);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.setting_back) {
            finish();
        } else if (view.getId() == R.id.setting_user_agreement_cl) {
            Intent toWebview = new Intent(this, WebViewActivity.class);
            // The "type" extra tells WebViewActivity which of the three documents to show: "1",
            // "2" or "3".
            toWebview.putExtra("type", "1");
            startActivity(toWebview);
        } else if (view.getId() == R.id.setting_privacy_protocol_cl) {
            Intent toWebview = new Intent(this, WebViewActivity.class);
            toWebview.putExtra("type", "2");
            startActivity(toWebview);
        } else if (view.getId() == R.id.setting_children_privacy_protocol_cl) {
            Intent toWebview = new Intent(this, WebViewActivity.class);
            toWebview.putExtra("type", "3");
            startActivity(toWebview);
        } else if (view.getId() == R.id.setting_version_cl) {
            //升级请求
            AutoUpdateUtil.getInstance().setOnRequestVersionCallBack((requestVersionCode) -> {
                if (ContextCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SettingActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
                    // Inside the lambda, this is the activity, so the version code is kept in the
                    // field until the permission result arrives with code 4.
                    this.requestVersionCode = requestVersionCode;
                    return;
                }
                AutoUpdateUtil.getInstance().checkForUpdataDialog(requestVersionCode);
            }).checkForUpdates(this, "setting");
        }

    }

    /**
     * Code 4 belongs to this activity only. Permission results return to the activity that asked,
     * so LauncherActivity's own code 4 does not clash.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 4 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {  // 升级申请存储权限
            AutoUpdateUtil.getInstance().checkForUpdataDialog(requestVersionCode);

        } else if (requestCode == 4) {
            // Only an explicit denial is handed to RoomCheck. An empty result, as from an
            // interrupted request, does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) { //拒绝
                RoomCheck.getInstance().checkStorage(this);
            }
        }
    }

}
