/*
 * Robolectric tests for LauncherActivity that drive its WebView, the AndroidToJs bridge it
 * registers and its permission and update flows. Each test builds the activity through open(),
 * which grants storage first. It then plays the page or the system by calling bridge methods,
 * WebView callbacks or answer(), and checks the resulting intents, toasts, dialogs, files,
 * preferences and room state. Before each test, a missing update file makes the start-up update
 * check fail without any visible effect. The answer helper is also used by the other activity
 * tests.
 */
package com.velmeren.plus.activity;

import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.*;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.*;

import com.eduhdsdk.room.*;
import com.velmeren.plus.R;
import com.velmeren.plus.jstoandroid.AndroidToJs;
import com.velmeren.plus.util.AutoUpdateUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /**
     * Reassigned by each open(), so they always refer to the latest activity.
     */
    private Activity activity;
    private WebView webView;
    private AndroidToJs bridge;

    @Before
    public void noUpdate() {
        // openStream fails on this file URL, so the check ends in its catch; with no settings
        // origin, no toast appears.
        AutoUpdateUtil.updateUrl = "file:/missing";
    }

    private void open() {
        // Granted before setup; startAsksStorageThenOffersUpdate skips this grant and sees the
        // activity ask with request code 1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.setupActivity(LauncherActivity.class);
        webView = activity.findViewById(R.id.wbview);
        // The interface registered as Android is the name the blob-download script calls.
        bridge = (AndroidToJs) shadowOf(webView).getJavascriptInterface("Android");
    }

    private static void idle() {
        // Runs tasks posted to the main looper, such as the bridge's handler posts and
        // runOnUiThread blocks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails unless the last permission request used requestCode. It fills one result per requested
     * permission with result, and on a grant also grants them in the shadow application so later
     * permission checks pass. A denial only delivers the callback.
     */
    static void answer(Activity activity, int requestCode, int result) {
        var asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, asked.requestCode);
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, result);
        if (result == PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        activity.onRequestPermissionsResult(requestCode, asked.requestedPermissions, results);
    }

    private String viewed() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void portalLoadsWithBridge() {
        open();
        assertEquals("https://portal.example/newCenter/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertEquals("tkmobile", webView.getSettings().getUserAgentString());
        // The same bridge object is registered under a second interface name.
        assertSame(bridge, shadowOf(webView).getJavascriptInterface("JSWhitePadInterface"));
        // Switching to a simplified-Chinese locale and reopening shows that the portal URL follows
        // the locale.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        open();
        assertEquals("https://portal-cn.example/newCenter/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void joinFromPortalAsksThenJoins() {
        open();
        RoomSession.isInRoom = false;
        bridge.joinRoom("123", "pw", "2", "Ann", null);
        // joinRoom only posts to the handler, so nothing happens until the looper runs; even then,
        // the room waits for permission request 4.
        idle();
        assertFalse(RoomSession.isInRoom);
        answer(activity, 4, PERMISSION_GRANTED);
        assertTrue(RoomSession.isInRoom);
        assertEquals("123", RoomVariable.serial);
        // The preferences file name is spelled as the app spells it.
        var saved = activity.getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE);
        assertEquals("123 Ann 2", saved.getString("RoomNumber", "") + " " + saved.getString("Nick", "") + " " + saved.getString("Role", ""));
    }

    @Test
    public void downloadsSaveBlobsAndViewOtherUrls() throws Exception {
        open();
        shadowOf(webView).getDownloadListener().onDownloadStart("blob:https://portal.example/1", "", "", "image/png", 3);
        // A blob URL makes the activity load the javascript: script with the URL inside quotes.
        // The test then plays the page and calls getBase64FromBlobData with the data URL of the
        // bytes 1, 2, 3.
        assertTrue(shadowOf(webView).getLastLoadedUrl().matches("javascript:.*'blob:https://portal.example/1'.*"));
        bridge.getBase64FromBlobData("data:image/png;base64," + Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP));
        // The success listener was posted to the main thread; idling lets it show the download
        // toast.
        idle();
        assertEquals(activity.getString(R.string.tk_download_success), ShadowToast.getTextOfLatestToast());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        // Taking the first listed file relies on the test's fresh Downloads folder holding only
        // this one.
        assertTrue(saved[0].getName().endsWith(".png"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(saved[0].toPath()));
        shadowOf(webView).getDownloadListener().onDownloadStart("https://portal.example/a.pdf", "", "", "application/pdf", 3);
        // Any other URL is handed to the system as a VIEW intent.
        assertEquals(Intent.ACTION_VIEW + " https://portal.example/a.pdf", viewed());
    }

    @Test
    public void uploadChoosesFileForPage() {
        open();
        // A one-slot array lets the callback lambda store the chosen URIs.
        Uri[][] chosen = new Uri[1][];
        Intent chooser = new Intent(Intent.ACTION_GET_CONTENT);
        // The minimal params return one fixed chooser intent, so the result below can be matched
        // to it.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, files -> chosen[0] = files, new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return chooser; }
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        });
        var started = shadowOf(activity).getNextStartedActivityForResult();
        // The activity starts the chooser with request code 10000; the result with one data URI
        // reaches the page's callback as a one-element array.
        assertEquals(10000, started.requestCode);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/1")));
        assertArrayEquals(new Uri[]{Uri.parse("content://files/1")}, chosen[0]);
    }

    @Test
    public void recordingAsksThenReturnsWav() throws Exception {
        open();
        byte[] samples = {1, 2, 3, 4};
        var microphone = new ShadowAudioRecord.AudioRecordSource() {
            // Volatile because the recording thread decrements it while the test thread polls it.
            volatile int left = samples.length;

            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) { // the samples once
                System.arraycopy(samples, 0, buffer, offset, left);
                // Reads left (4), then sets it to 0, so the first call returns 4 - 0 = 4 and later
                // calls return 0.
                return left - (left = 0);
            }
        };
        ShadowAudioRecord.setSource(microphone);
        bridge.startRecordAudio();
        idle();
        // Recording waits for permission request 101010; the second idle runs the start that
        // follows the grant.
        answer(activity, 101010, PERMISSION_GRANTED);
        idle();
        // Waits until the recording thread has taken the samples; stopping earlier could yield an
        // empty WAV.
        while (microphone.left > 0) {
            Thread.sleep(10);
        }
        bridge.stopRecordAudio();
        idle();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script.startsWith("javascript:onAudioRecordCallBack('"));
        // The WAV arrives as base64 between the single quotes of onAudioRecordCallBack(...).
        byte[] wav = Base64.decode(script.substring(script.indexOf('\'') + 1, script.lastIndexOf('\'')), Base64.DEFAULT);
        assertEquals("RIFF", new String(wav, 0, 4));
        // Byte 40 is the low byte of the little-endian data length, 4 here.
        assertEquals(samples.length, wav[40]); // the data chunk's length
        assertArrayEquals(samples, Arrays.copyOfRange(wav, 44, wav.length));
    }

    @Test
    public void bridgeOpensOtherAppsAndSettings() {
        open();
        bridge.startThirdApp("otherapp://open");
        idle();
        assertEquals(Intent.ACTION_VIEW + " otherapp://open", viewed());
        shadowOf(activity.getApplication()).checkActivities(true);
        bridge.startThirdApp("none://app"); // no app handles it
        idle();
        bridge.openSetting();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sslErrorContinuesOrCancels() {
        open();
        StringBuilder outcome = new StringBuilder();
        SslErrorHandler handler = new SslErrorHandler() {
            public void proceed() { outcome.append("proceed"); }
            public void cancel() { outcome.append("cancel"); }
        };
        // A value of 0 stands for the back key instead of a button. The expected outcomes are:
        // positive proceeds, negative cancels and back cancels.
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, 0};
        String[] expected = {"proceed", "cancel", "cancel"};
        for (int i = 0; i < buttons.length; i++) {
            outcome.setLength(0);
            shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, null);
            // The handler stays untouched until the user answers the dialog.
            assertEquals("", outcome.toString());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (buttons[i] != 0) {
                dialog.getButton(buttons[i]).performClick();
            } else {
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            idle();
            assertEquals(expected[i], outcome.toString());
        }
    }

    @Test
    public void startAsksStorageThenOffersUpdate() throws Exception {
        activity = Robolectric.setupActivity(LauncherActivity.class);
        // With storage not granted, start-up asks with code 1, and a denial shows the toast
        // checked here.
        answer(activity, 1, PERMISSION_DENIED);
        assertEquals("权限被拒绝了", ShadowToast.getTextOfLatestToast());
        AutoUpdateUtil.updateUrl = new File("stubs/update/version.json").toURI().toString();
        activity = Robolectric.setupActivity(LauncherActivity.class);
        // Once the update thread finds a newer version, the activity asks for storage with code 5.
        // That request is polled for because it arrives from another thread.
        SettingActivityTest.awaitUpdateCheck(() -> shadowOf(activity).getLastRequestedPermission().requestCode == 5);
        answer(activity, 5, PERMISSION_GRANTED);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        // Granting code 5 shows the update dialog, whose message is the file's versionName.
        assertEquals("1.1", shadowOf(update).getMessage());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Uri.parse("https://portal.example/app/velmeren-plus-1.1.apk"), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
    }
}
