/*
 * Robolectric tests for the ad SDK's init, video and interstitial flows against a local SdkServer.
 * Static AdRoutes switches choose which network is named in answers, the config and ad codes, and
 * a placement left empty. Flows that wait on the server use waitFor, which idles the main looper
 * between 10 ms sleeps and fails after 500 tries. Timeout cases use runFor instead, moving the
 * looper's clock forward by whole seconds so posted time limits fire. Recorder and BlockRecorder
 * turn callbacks into strings in arrival order, so a whole sequence is compared at once, and ad
 * events are checked by tag ids found in /ssp/report bodies.
 */
package com.bridetra.alone.ssp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.bridetra.alone.ssp.ad.AdConfig;
import com.bridetra.alone.ssp.ad.AdManager;
import com.bridetra.alone.ssp.ad.AdPrefs;
import com.bridetra.alone.ssp.ad.AppInfo;
import com.bridetra.alone.ssp.ad.DownloadThread;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;
import com.bridetra.alone.ssp.listener.TimeOutListener;
import com.sun.net.httpserver.HttpServer;
import com.bridetra.alone.ssp.otherad.FaceBookAdHelper;
import com.bridetra.alone.ssp.otherad.GoogleAdHelper;
import com.bridetra.alone.ssp.otherad.OtherHelper;
import com.bridetra.alone.ssp.otherad.TradPlusAdHelper;
import com.tradplus.ads.open.interstitial.TPInterstitial;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import sdkserver.AdRoutes;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class BrideTraAdSDKTest {
    private SdkServer server;
    private Activity activity;

    /** Records the video callbacks in order, as the game receives them. */
    static class Recorder extends CallBackListener {
        /**
         * Synchronized because callbacks may be added from other threads while waitFor reads the
         * list.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());

        @Override public void onReady() { events.add("ready"); }
        @Override public void onComplete() { events.add("complete"); }
        @Override public void onClick(int type) { events.add("click " + type); }
        @Override public void onFailMsg(String msg) { events.add("fail " + msg); }
    }

    /** Records the interstitial callbacks in order. */
    static class BlockRecorder extends TimeOutListener {
        final List<String> events = new ArrayList<>();

        @Override public void onFailed(int code) { events.add("failed " + code); }
        @Override public void onSuccess(String msg) { events.add("success"); }
        @Override public void onClick(int type) { events.add("click " + type); }
    }

    @Before
    public void setUp() {
        server = SdkServer.start();
        // Clears the request log so that request lookups start from this test.
        server.log.clear();
        AdRoutes.network = "tradplus";
        AdRoutes.configCode = 0;
        AdRoutes.adCode = 0;
        AdRoutes.emptyPlacement = null;
        // Zero makes the fake TradPlus interstitial answer at once; one test delays it.
        TPInterstitial.answerMillis = 0;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initSavesKeysAndStartsNetworks() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Network starts are detected by their console lines, so System.out is captured during
        // init and restored in finally.
        System.setOut(new PrintStream(out, true));
        try {
            assertEquals(asList(0), init());
        } finally {
            System.setOut(console);
        }
        String app = activity.getPackageName();
        // Each saved key is network-type-package, for example tradplus-video- followed by the
        // package name.
        assertEquals("tradplus-video-" + app, AdPrefs.getStringValue(activity, AdPrefs.tradplusVideoKey));
        assertEquals("google-video-" + app, AdPrefs.getStringValue(activity, AdPrefs.googleVideoKey));
        assertEquals("facebook-block-" + app, AdPrefs.getStringValue(activity, AdPrefs.fbBlockKey));
        for (String started : new String[]{"[google] MobileAds.initialize", "[facebook] AudienceNetworkAds.initialize", "[tradplus] initSdk"}) {
            assertTrue(started, out.toString().contains(started));
        }
        // Init also reports these two tags.
        waitFor(() -> reported(1009011, 1009012));

        AdRoutes.configCode = 1;
        // A non-zero config code makes init answer 11001 alone.
        assertEquals(asList(11001), init());
    }

    @Test
    public void rewardedVideoPlaysThroughEachNetwork() throws Exception {
        init();
        for (String network : new String[]{"tradplus", "google", "facebook"}) {
            AdRoutes.network = network;
            // Cleared for each network, so the tag check covers only that network's run.
            server.log.clear();
            Recorder video = new Recorder();
            BrideTraAdSDK.getInstance().cacheVideo(activity, videoEntity(), video);
            waitFor(() -> video.events.contains("ready"));
            BrideTraAdSDK.getInstance().showVideoImmediate(activity, videoEntity());
            waitFor(() -> video.events.contains("click 1"));
            // The network name labels a failing assert; the order must be ready, then complete,
            // then click 1.
            assertEquals(network, asList("ready", "complete", "click 1"), video.events);
            waitFor(() -> reported(1064101, 1064110, 1064111, 1064202, 1064301, 1064610, 1064502));
        }
    }

    @Test
    public void refusedFailedAndRetriedAds() throws Exception {
        AdRoutes.emptyPlacement = "tradplus";
        init();
        AdRoutes.network = "othernet";
        // A network name the SDK has no helper for fails the cache with this message.
        assertEquals(asList("fail 渠道限制"), cacheUntilAnswered());

        AdRoutes.network = "tradplus";
        AdRoutes.adCode = 500;
        // A non-zero ad code is reported as code: plus the code, then the message.
        assertEquals(asList("fail code:500 数据为空"), cacheUntilAnswered());

        AdRoutes.adCode = 0;
        server.log.clear();
        assertEquals(asList("ready"), cacheUntilAnswered());
        List<SdkServer.Request> asked = server.requests("/ssp/ad");
        // Two ad requests: the first load fails on the empty tradplus placement, and the retry
        // carries lastTryDsp tradplus before ready arrives.
        assertEquals(2, asked.size());
        assertEquals("tradplus", new JSONObject(asked.get(1).body).getJSONObject("adTypeInfo").getString("lastTryDsp"));
    }

    @Test
    public void adRequestCarriesProductKey() throws Exception {
        init();
        cacheUntilAnswered();
        // Only the first ad request's body is read.
        JSONObject body = new JSONObject(server.requests("/ssp/ad").get(0).body);
        assertEquals(AppInfo.getInstance(activity).getProductKey(), body.getString("productKey"));
    }

    @Test
    public void bannerAnswerWithoutAdDataFails() throws Exception {
        // Code 0, but a video ad without its landing page gives no view data.
        server.route("/ssp/ad-video", request -> "{\"code\":0,\"msg\":\"ok\",\"data\":{\"dsp\":\"google\",\"videoUrl\":\"http://v.example/a.mp4\"}}");
        String adUrl = AdConfig.adUrl;
        // Points adUrl at the custom route so only this banner's request goes there; finally puts
        // it back for later tests.
        AdConfig.adUrl = adUrl + "-video";
        List<Integer> failed = Collections.synchronizedList(new ArrayList<>());
        try {
            AdManager.getInstance().showBanner2(activity, new ViewEntity(), new FrameLayout(activity), new TimeOutListener() {
                @Override public void onFailed(int code) { failed.add(code); }
                @Override public void onSuccess(String msg) { }
                @Override public void onClick(int type) { }
            });
            waitFor(() -> !failed.isEmpty());
        } finally {
            AdConfig.adUrl = adUrl;
        }
        // Exactly one failure, with code 10003.
        assertEquals(asList(10003), failed);
    }

    @Test
    public void rangedDownloadCompletes() throws Exception {
        byte[] data = new byte[300 * 1024];
        Arrays.fill(data, (byte) 7);
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.setExecutor(Executors.newCachedThreadPool());
        // Serves the 300 KB of byte 7 with 200 and everything, or, given a Range header, with 206
        // and just that slice.
        files.createContext("/game.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // substring(6) drops the bytes= prefix; with no Range header the whole file is sent, 0
            // to length-1.
            String[] bounds = range == null ? new String[]{"0", String.valueOf(data.length - 1)} : range.substring(6).split("-");
            int from = Integer.parseInt(bounds[0]);
            // The end is inclusive: bytes=0-1023 gives 1024 bytes.
            int length = Integer.parseInt(bounds[1]) - from + 1;
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            exchange.sendResponseHeaders(range == null ? 200 : 206, length);
            exchange.getResponseBody().write(data, from, length);
            exchange.close();
        });
        files.start();
        File dir = Files.createTempDirectory("download").toFile();
        Thread download = new Thread(new DownloadThread(activity, new Handler(Looper.getMainLooper()),
                "http://127.0.0.1:" + files.getAddress().getPort() + "/game.apk", false, dir + "/game", ""));
        download.setDaemon(true);
        download.start();
        // Waits at most 5 s; the assert then compares whatever has been written by that point.
        download.join(5000);
        files.stop(0);
        assertTrue(Arrays.equals(data, Files.readAllBytes(new File(dir, "game.tmp").toPath())));
    }

    @Test
    public void failedRetryOfVideoIsReported() {
        // Nothing saved yet: every placement is "0", so each load fails, and so does its retry.
        String[][] failures = {{"facebook", "fail No placement 0"}, {"tradplus", "fail unitId : "}, {"google", "fail 3"}};
        for (String[] failure : failures) {
            Recorder video = new Recorder();
            // The retry loads the same network again with last argument 1 and no retry callback,
            // so one fail event in all reaches the recorder.
            OtherHelper.getInstance().cacheVideo(activity, videoEntity(), failure[0], "", 1, video,
                    dsp -> OtherHelper.getInstance().cacheVideo(activity, videoEntity(), dsp, "", 1, video, null, 1), 0);
            // Five seconds of looper time for the posted loads and their timeouts.
            runFor(5);
            assertEquals(failure[0], asList(failure[1]), video.events);
        }
    }

    @Test
    public void interstitialKeepsPendingVideoTimeout() {
        // Nothing saved yet: the video's load fails and asks for a retry, which is not answered.
        Recorder video = new Recorder();
        List<String> retries = new ArrayList<>();
        // retries::add only records the networks asking for a retry and never makes one.
        FaceBookAdHelper.getInstance().cacheVideo(activity, videoEntity(), video, retries::add, 0);
        runFor(0);
        // The interstitial is shown while the video still waits; the video's timeout must still
        // fire.
        FaceBookAdHelper.getInstance().showBlock(activity, new ViewEntity(), new BlockRecorder(), null, 0);
        runFor(5);
        assertEquals(asList("facebook"), retries);
        // 11004, the code also given when an interstitial outlasts its limit, reaches the video.
        assertEquals(asList("fail code:11004"), video.events);
    }

    @Test
    public void adLoadedAfterTimeoutIsDropped() throws Exception {
        AdRoutes.emptyPlacement = "google";
        init();
        // The TradPlus interstitial loads a second after its 5 s limit.
        BlockRecorder block = new BlockRecorder();
        // A 6000 ms answer against the 5 s limit; 7 s of looper time lets both fire, and only the
        // failure is kept.
        TPInterstitial.answerMillis = 6000;
        TradPlusAdHelper.getInstance().showBlock(activity, new ViewEntity(), block, null, 0);
        runFor(7);
        assertEquals(asList("failed 11004"), block.events);

        // Google fails and asks for a retry, whose video loads after the time limit.
        Recorder video = new Recorder();
        GoogleAdHelper.getInstance().cacheVideo(activity, videoEntity(), video, dsp -> { }, 0);
        runFor(5);
        // The retry's video is given the same recorder and loads after the limit, so it adds
        // nothing.
        TradPlusAdHelper.getInstance().cacheVideo(activity, videoEntity(), video, null, 1);
        runFor(0);
        assertEquals(asList("fail code:11004"), video.events);
    }

    private List<Integer> init() throws Exception {
        List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
        // Returns the live list; callers read it after the first code has arrived.
        BrideTraAdSDK.getInstance().init(activity, (code, msg) -> codes.add(code));
        waitFor(() -> !codes.isEmpty());
        return codes;
    }

    private List<String> cacheUntilAnswered() throws Exception {
        Recorder video = new Recorder();
        BrideTraAdSDK.getInstance().cacheVideo(activity, videoEntity(), video);
        // Returns after the first event; later events can still be appended to the list.
        waitFor(() -> !video.events.isEmpty());
        return video.events;
    }

    /** As the game asks: a full-screen video (type 4), landscape, its seat. */
    private static ViewEntity videoEntity() {
        ViewEntity entity = new ViewEntity();
        entity.setType(4);
        entity.setDirection(1);
        entity.setSeatId(2053060);
        return entity;
    }

    /** Every tag id has reached the report endpoint since the log was cleared. */
    private boolean reported(int... tags) {
        StringBuilder reports = new StringBuilder();
        for (SdkServer.Request report : server.requests("/ssp/report")) {
            reports.append(report.body);
        }
        for (int tag : tags) {
            // Matches the text "tag_id":N followed by a comma, so tag 1064101 isn't matched by
            // 10641010, and it needs no space after the colon.
            if (!reports.toString().contains("\"tag_id\":" + tag + ",")) {
                return false;
            }
        }
        return true;
    }

    /** Runs the main looper for that many seconds of its clock, as the posted timeouts count them. */
    private static void runFor(int seconds) {
        // idleFor moves the looper's clock forward and runs whatever falls due, with no real
        // waiting; 0 runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper until the condition holds, while the SDK's worker threads answer. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 tries of 10 ms, about 5 s; unlike OneSDKInitTest's waitFor, it then asserts
        // the condition itself.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
