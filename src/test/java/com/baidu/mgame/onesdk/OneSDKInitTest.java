/*
 * Robolectric tests that drive OneSDK's init against a local SdkServer and check what reaches the
 * game's listener, the server and the device. setUp starts the server and resets the static popup
 * switch, the recorded codes and Adjust's tracked events. It then binds the singleton's listener
 * to the static codes list, so each test sees only its own callbacks. The SDK answers on other
 * threads, and posted main-thread work runs only when the main looper is idled. For that reason
 * each check goes through waitFor, which idles the looper between short sleeps until its condition
 * holds. Tests that move global state (proxy port, uncaught handler, server host, popup switch)
 * put it back in finally or tearDown.
 */
package com.baidu.mgame.onesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.baidu.mgame.onesdk.crash.FileStorage;
import com.baidu.mgame.onesdk.net.NConstants;
import com.baidu.mgame.onesdk.notice.PopupCustomDialog;
import com.baidu.mgame.onesdk.utils.JsBridge;
import com.baidu.mgame.onesdk.utils.LogUtils;
import com.baidu.mgame.onesdk.utils.UtilTool;
import com.baidu.mgame.onesdklib.R;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import sdkserver.OneSdkRoutes;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class OneSDKInitTest {
    /**
     * Static so the listener lambda and the assertions share it, and cleared in setUp so codes
     * from an earlier test don't leak in; repeats within one test are kept in order, so two inits
     * give [1, 1].
     */
    static final List<Integer> codes = new ArrayList<>();
    SdkServer server;
    Activity activity;
    OneSDK sdk;

    @Before
    public void setUp() {
        server = SdkServer.start();
        // The route switch is static, so it is reset here and again in tearDown; only the popup
        // test turns it on.
        OneSdkRoutes.popups = false;
        codes.clear();
        Adjust.tracked.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = OneSDK.getInstance();
        // getInstance returns the same object in every test, so the listener is set again here so
        // that callbacks land in this test's freshly cleared list.
        sdk.setListener((code, msg) -> codes.add(code));
    }

    @After
    public void tearDown() {
        OneSdkRoutes.popups = false;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, 250);
    }

    /**
     * Polls up to tries times, idling the main looper and sleeping 20 ms between checks, so the
     * default 250 tries allow about 5 s. It never fails on timeout and leaves that to the
     * assertion that follows; the last idle runs anything posted after the condition became true.
     */
    static void waitFor(BooleanSupplier done, int tries) throws InterruptedException {
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    void init() {
        Map<String, Object> params = new HashMap<>();
        params.put("appKey", "test-app-key");
        // Each call starts a new init on the same singleton; tests call it twice to see what a
        // second start does with the state the first one left.
        sdk.init(activity, params);
    }

    Dialog waitForDialog(Dialog previous) throws InterruptedException {
        // Requires a dialog other than previous, so passing the dialog just closed skips it even
        // while it is still the latest; null accepts the first dialog shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        // Throws NullPointerException if the dialog has no view with that id, so a wrong layout
        // fails the test too.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void initShowsPopupsByTheirRulesThenSucceeds() throws Exception {
        OneSdkRoutes.popups = true;
        OneSdkRoutes.noticeFrequency = 1; // once
        OneSdkRoutes.h5Frequency = 2; // every start
        // Counts earlier /bilog requests so that only the events sent by this init are read below.
        int bilogBefore = server.requests("/bilog").size();
        init();
        // The privacy prompt comes first; the notice only appears after agree is clicked, and the
        // H5 page only after the notice is closed.
        Dialog privacy = waitForDialog(null);
        assertEquals(OneSdkRoutes.PRIVACY_TITLE, text(privacy, R.id.privacy_title));
        assertEquals(OneSdkRoutes.PRIVACY_TEXT, text(privacy, R.id.privacy_content));
        privacy.findViewById(R.id.privacy_agree_btn).performClick();
        Dialog notice = waitForDialog(privacy);
        assertEquals(OneSdkRoutes.NOTICE_TEXT, text(notice, R.id.privacy_content));
        notice.findViewById(R.id.popout_close).performClick();
        Dialog h5 = waitForDialog(notice);
        // Init has reported nothing while the H5 page is still open.
        assertTrue(codes.isEmpty());
        // Closing through the JS bridge, as the page itself would, is what lets init finish with
        // code 1.
        JsBridge.getInstance(activity).closeOneSDKDialog();
        waitFor(() -> codes.contains(1));
        // Exactly one code: no failure and no second success callback.
        assertEquals(List.of(1), codes);
        assertTrue(Adjust.tracked.stream().anyMatch(e -> Config.adjustActivation.equals(e.eventToken)));
        List<String> events = new ArrayList<>();
        // The list is rebuilt on every poll because more /bilog requests can arrive while waiting.
        waitFor(() -> {
            events.clear();
            server.requests("/bilog").subList(bilogBefore, server.requests("/bilog").size())
                    .forEach(r -> events.add(r.params().get("ac")));
            return events.contains("deviceActive") && events.contains("loginbeg");
        });
        assertTrue(events.toString(), events.contains("deviceActive") && events.contains("loginbeg"));
        // The data parameter is Base64 whose '+' signs come back as spaces after form decoding, so
        // spaces are turned back into '+' before the JSON payload is decoded.
        String active = server.requests("/bilog").stream().filter(r -> "deviceActive".equals(r.params().get("ac")))
                .map(r -> new String(Base64.getDecoder().decode(r.params().get("data").replace(' ', '+')))).findFirst().get();
        assertFalse(UtilTool.getOAID().isEmpty());
        assertEquals(UtilTool.getOAID(), new JSONObject(active).getString("oaid"));

        // next start: privacy agreed and notice seen, so only the H5 page shows again
        codes.clear();
        init();
        Dialog again = waitForDialog(h5);
        // findViewById gives null because this layout has no privacy title, so this is not the
        // privacy dialog again.
        assertEquals(null, again.findViewById(R.id.privacy_title));
        JsBridge.getInstance(activity).closeOneSDKDialog();
        waitFor(() -> codes.contains(1));
        assertEquals(List.of(1), codes);
    }

    @Test
    public void initSucceedsWithoutPopupsOrServerAndPassesTheCrackCheck() throws Exception {
        init();
        waitFor(() -> codes.contains(1));
        // Saves the port and then sets it to a port whose socket is closed again at once, so
        // requests routed through that proxy can't connect during the second init.
        String proxyPort = System.getProperty("http.proxyPort");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            init();
            // Even with the server unreachable, the second init still reports code 1.
            waitFor(() -> codes.size() == 2);
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        // Allows a bounded time (100 tries, about 2 s) in which a failed check would add code 91;
        // passing means the codes stay exactly [1, 1].
        waitFor(() -> codes.contains(91), 100); // the crack check of both inits
        assertEquals(List.of(1, 1), codes);
    }

    @Test
    public void crashIsLoggedHandedOnAndUploadedAtNextInit() throws Exception {
        // Grants the write permission and mounts external storage so that the log directory under
        // it can be checked below.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        List<Throwable> handedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Set before init, so the handler init installs finds this one in place; the assertion
        // after the crash checks that the crash was passed on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            init();
            waitFor(() -> codes.contains(1));
            IllegalStateException crash = new IllegalStateException("test crash");
            // Calls whatever default handler is in place after init, so the crash goes through the
            // SDK's handler without throwing on the test thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of(crash), handedOn);
            File report = FileStorage.getInstance(activity).getUploadLogFile();
            assertTrue(FileStorage.getInstance(activity).readFile(report).contains("test crash"));
            assertTrue(new File(Environment.getExternalStorageDirectory(), "onesdk/log").list().length > 0);
            init();
            // The second init uploads the saved report and removes its file; the wait needs both
            // that and the second callback.
            waitFor(() -> !report.exists() && codes.size() == 2);
            // The upload is found among all recorded requests by a host starting with mlog. and a
            // body that holds the crash message.
            assertTrue(server.requests("/").stream()
                    .anyMatch(r -> r.host.startsWith("mlog.") && r.body.contains("test crash")));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    @Test
    public void serverLogSwitchTurnsLogOutputOnAndOff() throws Exception {
        // Starts open while the server answers closed, so the first switch shows up as a change of
        // the static flag.
        LogUtils.isOpen = true;
        OneSdkRoutes.logOpen = false;
        sdk.isOpenLogCos(Config.appId);
        waitFor(() -> !LogUtils.isOpen);
        // Clears the captured logs after the switch, so only later logs count and "off" must not
        // appear among them.
        ShadowLog.clear();
        LogUtils.d("off");
        OneSdkRoutes.logOpen = true;
        sdk.isOpenLogCos(Config.appId);
        waitFor(() -> LogUtils.isOpen);
        LogUtils.d("on");
        // Exactly one entry under the onesdk tag: "off" was dropped and "on" was printed.
        assertEquals(1, ShadowLog.getLogsForTag("onesdk").size());
        assertEquals("on", ShadowLog.getLogsForTag("onesdk").get(0).msg);
    }

    @Test
    public void localConfigMovesTheServerAddress() throws Exception {
        String host = NConstants.SERVER_HOST;
        // The test writes onesdk_config.json into the app's external files dir with a server_path,
        // and expects init to use that host.
        File config = new File(activity.getExternalFilesDir(null), "onesdk_config.json");
        config.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(config)) {
            writer.write("{\"server_path\":\"http://moved.sdkhost.example/onesdk2/\"}");
        }
        try {
            init();
            waitFor(() -> codes.contains(1));
            // The very first popup config request already goes to the moved host, so the file is
            // read before init's first request.
            assertEquals("moved.sdkhost.example", server.requests("/onesdk2/pop/initPopConfig").get(0).host);
        } finally {
            config.delete();
            // NConstants holds the host statically, so the host is restored, and the file deleted,
            // for later tests.
            NConstants.refreshHost(host);
        }
    }

    @Test
    public void popupTextWithUnpairedBracketsIsShownUnstyled() {
        TextView view = new TextView(activity);
        // An opening 《 with no closing one; the view must show the text exactly as given, with
        // nothing dropped.
        PopupCustomDialog.popupContentBuilding(activity, view, "Read our 《Terms", "http://example.com");
        assertEquals("Read our 《Terms", view.getText().toString());
        // One pair closes and a second one stays open; the whole string must still come through
        // unchanged.
        PopupCustomDialog.popupContentBuilding(activity, view, "《Terms》 and 《Privacy", "http://example.com");
        assertEquals("《Terms》 and 《Privacy", view.getText().toString());
    }
}
