/*
 * Coordinates ad requests for an Android SDK: it asks a backend which provider should fill each
 * slot, then either hands the slot to a provider helper or reports failure. initSdk checks the
 * manifest version and fetches a config that sets the mode, channel and token. Each show method
 * builds an AdRequest from screen metrics and a ViewEntity, sends a request report, and calls
 * loadAd. loadAd refuses the request when mode or channel differ from AdConfig; otherwise the
 * reply reaches a main-looper Handler that parses it, saves the provider keys and branches on the
 * provider string. Reports are built as JSON and queued on a three-thread executor, while the
 * singleton fields and the static banner flag and popup set carry state between calls.
 */
package com.bridetra.alone.ssp.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bridetra.alone.ssp.VideoClick;
import com.bridetra.alone.ssp.data.NativeADInfo;
import com.bridetra.alone.ssp.data.ViewData;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;
import com.bridetra.alone.ssp.listener.InitListener;
import com.bridetra.alone.ssp.listener.TimeOutListener;
import com.bridetra.alone.ssp.otherad.FaceBookAdHelper;
import com.bridetra.alone.ssp.otherad.GoogleAdHelper;
import com.bridetra.alone.ssp.otherad.OtherHelper;
import com.bridetra.alone.ssp.otherad.TradPlusAdHelper;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Extends VideoClick so the singleton itself can be attached to every ViewEntity through
 * setVideoClick; the click, failure and success callbacks overridden near the end of the class
 * then pass straight to the superclass.
 */
public class AdManager extends VideoClick {
    /**
     * Created lazily by getInstance; the show methods and the report helpers all reach this same
     * object through getInstance(), even from inside anonymous handlers.
     */
    private static AdManager instance;
    public static String userId = "";
    public static String lastMessage = "";
    /**
     * Starts at 1 and is replaced only when initSdk receives a config object; loadAd compares it
     * with AdConfig.sdkMode before any ad request is sent.
     */
    private int sdkMode = 1;
    /**
     * Same lifecycle as sdkMode: it starts at 1, initSdk overwrites it, and loadAd compares it
     * with AdConfig.sdkChannel.
     */
    private int sdkChannel = 1;
    /**
     * Set from the init config and written into every report; buildReportJson sends an empty
     * string while it is still null, for example for the report initSdk sends before its config
     * reply arrives.
     */
    public static String oneKeyToken;
    public static boolean loggingEnabled = false;

    /**
     * Static, so it is shared by all activities; dismissPopupWindows walks it and closes only the
     * windows whose content view belongs to the given activity.
     */
    private static HashSet<PopupWindow> popupWindows = new HashSet<>();
    // 是否显示了Banner
    static boolean bannerShowing = false;
    public int loadingState = 0;

    /**
     * Assigned only inside getInstance when the singleton is first built; report and its overload
     * submit every ReportTask to it, so more than three pending reports wait in the pool's queue.
     */
    public ExecutorService executor;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * singleton, so the first getInstance call must come from a thread that has a Looper, usually
     * the main thread.
     */
    Handler mainHandler = new Handler();

    /**
     * Holds the most recent banner request; showBanner2 overwrites it and dismissPopupWindows sets
     * it back to null.
     */
    private AdRequest adRequest = null;
    /**
     * Set by showRewardVideo to the entity of the latest reward request and cleared by
     * dismissPopupWindows.
     */
    private ViewEntity viewEntity = null;
    /**
     * Written by showBanner2 only; the banner reply handler uses its own captured parameter rather
     * than this field.
     */
    private TimeOutListener timeOutListener;
    /**
     * Overwritten by showRewardVideo and showTtVideo with the latest listener; the reply handlers
     * use the captured parameter, not this field.
     */
    private CallBackListener callBackListener;
    /**
     * Replaced by each showBanner2 call with a fresh main-looper handler that parses the banner
     * reply.
     */
    private Handler bannerHandler;
    /**
     * The activity of the last banner request, replaced by each showBanner2 call.
     */
    private Activity activity;
    public int requestRetries;


    /**
     * Synchronized, so concurrent first calls still produce a single instance and a single thread
     * pool.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
            // The pool is attached right after construction inside the same synchronized block, so
            // any instance obtained through getInstance already has an executor when report runs.
            instance.executor = Executors.newFixedThreadPool(3);
        }
        return instance;
    }

    /**
     * 使用Application初始化第三方广告
     */
    public void initApplication2(Application application){
        // Delegates straight to OtherHelper with the Application, independent of initSdk and of
        // the backend config.
        OtherHelper.getInstance().initApplication(application);
    }


    /**
     * 初始化SDK
     */
    public void initSdk(final Activity activity, final InitListener listener) {
        // Runs first and throws if the context is null or the manifest version does not match, so
        // no report and no network request happen in those cases.
        checkVersion(activity);
        // Sends the init-start report before the config request, so it goes out with whatever
        // token is already held, often none.
        getInstance().report(activity, 1009011, AdConfig.defaultAdId, "", 0l, 0);
        // The handler is bound to the main looper, so handleMessage and the listener callbacks run
        // on the UI thread no matter which thread HttpRequestTask uses.
        HttpRequestTask.requestConfig(activity, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The check treats a null obj and an empty String obj as no reply; both lead to
                // the failure report and listener code 11001.
                if (null != msg.obj && !("").equals(msg.obj)) {
                    // Init replies are parsed with the context-taking parser, while the ad replies
                    // further down use parseResponseFromString.
                    AdResponse res = AdJsonParser.parseResponse(activity, msg.obj.toString());
                    if (res != null) {
                        // Any nonzero code counts as failure: a failure report is sent, the code
                        // is logged, and the listener gets 11001 rather than the server's code.
                        if (res.getCode() != 0) {
                            getInstance().report(activity, 1009013, AdConfig.defaultAdId, "", 0l, 0);
                            AdLog.error(AdManager.this.getClass().getSimpleName(), "initSys.getCode():" + res.getCode());
                            listener.onBack(11001, "初始化返回信息异常");
                        } else {
                            // Mode, channel and token are updated only when the config object is
                            // present. If the code is 0 but there is no config, the listener gets
                            // 11001, and loadAd keeps comparing against the defaults.
                            InitConfig initConfig = res.getConfig();
                            if (initConfig != null) {
                                sdkMode = initConfig.getSdkMode();
                                sdkChannel = initConfig.getSdkChannel();
                                oneKeyToken =initConfig.getOneKeyToken();
                                // The config is saved and third-party init runs before the success
                                // report and before the listener hears 0, so callers that start
                                // ads from onBack see the new mode and channel.
                                AdPrefs.saveDspConfig(activity, initConfig);
                                OtherHelper.getInstance().initSDK(activity);
                                getInstance().report(activity, 1009012, AdConfig.defaultAdId, "", 0l, 0);
                                listener.onBack(0, "成功");
                            } else {
                                listener.onBack(11001, "初始化返回信息异常");
                            }
                        }
                    } else {
                        getInstance().report(activity, 1009013, AdConfig.defaultAdId, "", 0l, 0);
                        AdLog.error(AdManager.this.getClass().getSimpleName(), "Init打点 下行参数为空");
                        listener.onBack(11001, "初始化返回信息异常");

                    }
                } else {
                    getInstance().report(activity, 1009013, AdConfig.defaultAdId, "", 0l, 0);
                    AdLog.error(AdManager.this.getClass().getSimpleName(), "Init打点 下行参数为空");
                    listener.onBack(11001, "初始化返回信息异常");
                }
            }
        });
    }
    /**
     * 检查接入版本是否正确
     */
    private void checkVersion(Context context) {
        // An explicit exception here replaces the less obvious failure that would come from
        // reading manifest metadata through a null context.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        // Reads the application metadata entry named BRIDETRA_AD_VERSION; a missing entry yields a
        // value that fails the exact string comparison below.
        String version = ManifestReader.getMetaData(context, "BRIDETRA_AD_VERSION");
        // The comparison is exact, so the manifest value must equal the same literal that
        // buildReportJson sends as sdk_version; changing the version means changing both.
        if (!"3.2.9".equals(version)) {
            throw new IllegalStateException("Manifest 配置错误: \n" +
                    "\t\t\t<meta-data\n" +
                    "            android:name=\"BRIDETRA_AD_VERSION\"\n" +
                    "            android:value=\"3.2.9\"/>");
        }
        AdLog.info("DK", "当前版本：" + version);
    }

    /**
     * 是否显示了Banner广告
     */
    public boolean isBannerShowing(Activity activity) {
        // The activity argument is not read; the flag is static, so the answer is the same for
        // every activity.
        return bannerShowing;
    }

    /***
     * 隐藏Banner广告
     */
    public boolean hideBanner2(Activity activity, FrameLayout layout) {
        // With a null activity nothing is hidden and false is returned; otherwise true is returned
        // whether or not a banner was showing.
        if (activity != null) {
            // The provider name is passed empty here, unlike the banner path, which passes the
            // chosen provider before showing a new banner.
            OtherHelper.getInstance().hideBanner(layout,"",activity);
            // This also clears the singleton's adRequest and viewEntity, so hiding a banner drops
            // a pending reward entity stored by showRewardVideo; bannerShowing is left as it is.
            dismissPopupWindows(activity);
            if (layout!=null){
                layout.removeAllViews();
            }
            return true;
        }
        return false;
    }

    /**
     * 横幅广告
     *
     * @param activity 展示广告的类
     * @param entity   展示广告的实体
     */
    public void showBanner2(final Activity activity, final ViewEntity entity, final FrameLayout frameLayout, final TimeOutListener timeOutListener) {
        // Only this show method validates its arguments; the other show methods dereference
        // activity and entity at once and fail with a NullPointerException instead.
        if (activity == null || entity == null || frameLayout ==null) {
            throw new IllegalArgumentException("params error");
        }
        this.timeOutListener = timeOutListener;
        // A new request per call, so values from an earlier banner request never leak into this
        // one.
        AdRequest adRequest = new AdRequest();
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // Uses the shorter screen side divided by 8: a 1080 by 2400 portrait screen gives width
        // 1080 and height 135, and in landscape 2400 by 1080 gives width 2400 and height 135.
        int bannerHeight = screenWidth > screenHeight ? screenHeight / 8 : screenWidth / 8;
        adRequest.showWidth = screenWidth;
        adRequest.showHeight = bannerHeight;
        adRequest.pos = entity.getPostion();
        adRequest.direction = entity.getDirection();
        adRequest.showType = entity.getType();
        adRequest.seatId = entity.getSeatId();
        // A zero from the entity keeps the AdRequest default instead of overwriting it.
        if (entity.getAdDataType() != 0)
            adRequest.adDataType = entity.getAdDataType();
        // This condition reads the freshly built request, not the entity, so the assignment
        // depends only on AdRequest's own default.
        if (adRequest.adDataClick != 0)
            adRequest.adDataClick = entity.getAdDataClick();
        // The singleton becomes the entity's VideoClick, so click, fail and success events from
        // the entity reach the overrides near the end of this class.
        entity.setVideoClick(AdManager.getInstance());
        // The activity and request are kept on the singleton. A later banner call replaces them,
        // and dismissPopupWindows clears adRequest.
        this.activity = activity;
        this.adRequest = adRequest;

        // Position 2 selects one family of report tags and any other position the other; every
        // banner report below repeats the same split.
        if (entity.getPostion() == 2)
            getInstance().report(activity, 1020101, AdConfig.defaultAdId, "", entity.getRequestTime(), 0);//开屏广告接口请求
        else
            getInstance().report(activity, 1040101, AdConfig.defaultAdId, "", entity.getRequestTime(), 0);//banner广告接口请求

        // The flag is set as soon as the request starts, before any response. It is cleared when
        // the answer is empty, unreadable, an error, without ad data or names an unsupported
        // provider, and when bridetra returns Btype 0.
        bannerShowing = true;
        // The handler closes over the final parameters, so the reply is always matched with the
        // entity, layout and listener of the call that created it.
        bannerHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only a null obj or an empty String counts as no reply; any other object is
                // converted with toString before parsing.
                if (null != msg.obj && !("").equals(msg.obj)) {
                    AdResponse res = AdJsonParser.parseResponseFromString(msg.obj.toString());
                    if (res != null) {
                        // The server's own nonzero code is passed to the listener unchanged,
                        // unlike the init path, which maps every failure to 11001.
                        if (res.getCode() != 0) {
                            bannerShowing = false;
                            AdLog.error(AdManager.this.getClass().getSimpleName(), "initSys.getCode():" + res.getCode());
                            if (entity.getPostion()==2)
                                getInstance().report(activity, 1020120, AdConfig.defaultAdId, "", "接口请求失败 code"+res.getCode() ,entity.getRequestTime(), 0);
                            else
                                getInstance().report(activity, 1040120, AdConfig.defaultAdId, "", "接口请求失败 code"+res.getCode(),entity.getRequestTime(), 0);
                            // The listener is optional; every failure branch in this handler
                            // checks it for null before calling onFailed.
                            if (timeOutListener != null) {
                                timeOutListener.onFailed(res.getCode());
                            }
                        } else {
                            ViewData vd = res.getViewData();
                            if (vd != null) {
                                // The debug toast shows the provider string chosen by the server;
                                // it is safe to create here because the handler runs on the main
                                // looper.
                                if (AdConfig.debug) {
                                    Toast.makeText(activity,vd.getDsp(),Toast.LENGTH_SHORT).show();
                                }
                                AdLog.info(AdManager.this.getClass().getSimpleName(), "banner广告展示类型" + vd.getDsp());
                                // Provider keys are saved before the provider is checked, so they
                                // are stored even when the branch below rejects the provider.
                                AdPrefs.saveDspKeys(activity, vd ,entity.getType());//存储广告商id
                                // For bridetra, only Btype 0 is handled here: the flag is cleared and
                                // a failure is reported. Other Btype values fall through with no
                                // callback.
                                if ("bridetra".equals(vd.getDsp())) {
                                    if (vd.getBtype()==0){
                                        LogUtils.log("showBanner", "获取广告 Btype:" + vd.getBtype());
                                        bannerShowing = false;
                                        if (entity.getPostion()==2)
                                            getInstance().report(activity, 1020120, AdConfig.defaultAdId, vd.getDsp() ,entity.getRequestTime(), 0);
                                        else
                                            getInstance().report(activity, 1040120, AdConfig.defaultAdId, vd.getDsp() ,entity.getRequestTime(), 0);
                                    }

                                } else if ("google".equals(vd.getDsp())) {
                                    // The layout is cleared for the chosen provider before its
                                    // helper adds a new banner, so two banners do not stack in one
                                    // layout.
                                    OtherHelper.getInstance().hideBanner(frameLayout,vd.getDsp(),activity);
                                    // The helper receives the listener and reports its own outcome
                                    // through it; this handler sends no callback on the success
                                    // path.
                                    GoogleAdHelper.getInstance().showBanner(activity,frameLayout, entity,timeOutListener);
                                    // The success report is sent right after the hand-off and
                                    // carries the provider id from the reply instead of the
                                    // default ad id.
                                    if (entity.getPostion()==2)//广告展示打点
                                        getInstance().report(activity, 1020110, vd.getDspId(), vd.getDsp(),entity.getRequestTime(), 0);
                                    else
                                        getInstance().report(activity, 1040110, vd.getDspId(), vd.getDsp(),entity.getRequestTime(), 0);
                                } else if ("facebook".equals(vd.getDsp())) {
                                    OtherHelper.getInstance().hideBanner(frameLayout,vd.getDsp(),activity);
                                    FaceBookAdHelper.getInstance().showBanner(activity,frameLayout, entity,timeOutListener);
                                    if (entity.getPostion()==2)//广告展示打点
                                        getInstance().report(activity, 1020110, vd.getDspId(), vd.getDsp(),entity.getRequestTime(), 0);
                                    else
                                        getInstance().report(activity, 1040110, vd.getDspId(), vd.getDsp(),entity.getRequestTime(), 0);
                                } else if ("tradplus".equals(vd.getDsp())) {
                                    OtherHelper.getInstance().hideBanner(frameLayout,vd.getDsp(),activity);
                                    TradPlusAdHelper.getInstance().showBanner(activity,frameLayout, entity,timeOutListener);
                                    if (entity.getPostion()==2)//广告展示打点
                                        getInstance().report(activity, 1020110, vd.getDspId(), vd.getDsp(),entity.getRequestTime(), 0);
                                    else
                                        getInstance().report(activity, 1040110, vd.getDspId(), vd.getDsp(),entity.getRequestTime(), 0);
                                }else {
                                    // A provider string that matches none of the branches clears
                                    // the flag and fails with 10005.
                                    bannerShowing = false;
                                    if (timeOutListener != null) {
                                        timeOutListener.onFailed(10005);
                                    }
                                    if (entity.getPostion()==2)
                                        getInstance().report(activity, 1020120, AdConfig.defaultAdId, "", "配置了不支持的广告商" ,entity.getRequestTime(), 0);
                                    else
                                        getInstance().report(activity, 1040120, AdConfig.defaultAdId, "", "配置了不支持的广告商" ,entity.getRequestTime(), 0);
                                }
                            }else  {
                                // A zero code without view data clears the flag, sends a
                                // data-failure report and fails with 10003.
                                bannerShowing = false;
                                if (entity.getPostion()==2)
                                    getInstance().report(activity, 1020120, AdConfig.defaultAdId, "", "获取广告数据失败" ,entity.getRequestTime(), 0);
                                else
                                    getInstance().report(activity, 1040120, AdConfig.defaultAdId, "", "获取广告数据失败" ,entity.getRequestTime(), 0);
                                if (timeOutListener != null) {
                                    timeOutListener.onFailed(10003);
                                }
                                AdLog.error(AdManager.this.getClass().getSimpleName(), "请求广告vd：" + vd);
                            }

                        }
                    } else {
                        // An unparseable reply fails with 11000; parseMsg then pulls whatever
                        // message it can from the raw text for the debug log.
                        bannerShowing = false;
                        if (entity.getPostion()==2)
                            getInstance().report(activity, 1020120, AdConfig.defaultAdId, "", "获取广告数据失败" ,entity.getRequestTime(), 0);
                        else
                            getInstance().report(activity, 1040120, AdConfig.defaultAdId, "", "获取广告数据失败" ,entity.getRequestTime(), 0);
                        if (timeOutListener != null) {
                            timeOutListener.onFailed(11000);
                        }
                        AdLog.debug(AdManager.this.getClass().getSimpleName(), "banner下行提示为：" + AdJsonParser.parseMsg(msg.obj.toString()));
                    }
                } else {
                    // In this branch the listener is called before bannerShowing is cleared, so a
                    // listener that reads isBannerShowing at that moment still sees true.
                    if (timeOutListener != null) {
                        timeOutListener.onFailed(11000);
                    }
                    if (entity.getPostion()==2)
                        getInstance().report(activity, 1020120, AdConfig.defaultAdId, "", "下行无数据" ,entity.getRequestTime(), 0);
                    else
                        getInstance().report(activity, 1040120, AdConfig.defaultAdId, "", "下行无数据" ,entity.getRequestTime(), 0);
                    bannerShowing = false;
                    AdLog.debug(AdManager.this.getClass().getSimpleName(), "请求广告 msg.obj:" + msg.obj);
                }
            }
        };
        // The request time is stamped after the request report was sent, so that report carries
        // the entity's earlier time, while every report from the reply handler reads this new
        // value because the handler runs later.
        entity.setRequestTime(System.currentTimeMillis());//存一份接口请求时间
        AdLog.info(getClass().getSimpleName(), "请求了banner接口");
        // If mode or channel do not match, loadAd fails the listener with 11003 and bannerShowing
        // stays true, because no handler branch runs.
        loadAd(activity, bannerHandler, adRequest,timeOutListener);
    }

    /**
     * 请求穿插广告的接口
     */
    public void prepare(Activity activity, final ViewEntity entity) {
        if (entity == null) {
            return;
        }
        if (adRequest == null) {
        }
    }

    /**
     * 展示插屏广告
     */
    public void showInterstitial(final Activity activity, ViewEntity entity, final TimeOutListener timeOutListener, final RetryCallback retryCallback, final int retryTaskCount, String lastTryDsp) {
        // Logs the retry count, which is also forwarded to every report of this request and to the
        // provider helper.
        AdLog.info("ad_","请求插屏"+" 重试次数: "+retryTaskCount);
        AdRequest adRequest = new AdRequest();
        // Neither activity nor entity is checked; a null value fails here with a
        // NullPointerException.
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        int width;
        // The width is four fifths of the shorter side: 1080 by 1920 gives 864 in either
        // orientation.
        if (screenWidth > screenHeight) {//取屏幕较短的一边
            width = screenHeight * 4 / 5;
        } else {
            width = screenWidth * 4 / 5;
        }
        adRequest.showWidth = width;
        // The height keeps a 7 to 4 ratio with integer division: width 864 gives 3456 / 7 = 493.
        adRequest.showHeight = width * 4 / 7;
        adRequest.pos = entity.getPostion();
        adRequest.direction = entity.getDirection();
        adRequest.showType = entity.getType();
        adRequest.seatId = entity.getSeatId();
        // lastTryDsp is passed through from the caller unchanged, so the server receives it with
        // the request.
        adRequest.lastTryDsp = lastTryDsp;
        if (entity.getAdDataType() != 0)
            adRequest.adDataType = entity.getAdDataType();
        if (adRequest.adDataClick != 0)
            adRequest.adDataClick = entity.getAdDataClick();

        // Attaches the singleton as the entity's VideoClick before the request, as every show
        // method here does.
        entity.setVideoClick(AdManager.getInstance());
        // The request report goes out before loadAd; if loadAd refuses the request, the listener
        // gets 11003 and no failure report follows.
        getInstance().report(activity, 1051101, AdConfig.defaultAdId, "", entity.getRequestTime(),retryTaskCount);//插屏广告接口请求
        loadAd(activity, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Interstitial replies are logged in full before parsing, which the banner path
                // does not do.
                if (null != msg.obj && !("").equals(msg.obj)) {
                    AdLog.info(AdManager.this.getClass().getSimpleName(), "插屏 下行参数:" + msg.obj.toString());
                    AdResponse res = AdJsonParser.parseResponseFromString(msg.obj.toString());
                    if (res != null) {
                        if (res.getCode() != 0) {
                            getInstance().report(activity, 1051120, AdConfig.defaultAdId, "", "接口请求失败 code"+res.getCode() ,entity.getRequestTime(),retryTaskCount);//插屏广告接口请求
                            AdLog.info(AdManager.this.getClass().getSimpleName(), "initSys.getCode():" + res.getCode());
                            notifyFailed(timeOutListener, res.getCode());
                        } else {
                            ViewData vd = res.getViewData();
                            if (vd != null) {
                                if (AdConfig.debug) {
                                    Toast.makeText(activity,vd.getDsp(),Toast.LENGTH_SHORT).show();
                                }
                                AdLog.info(AdManager.this.getClass().getSimpleName(), "插屏广告展示类型" + vd.getDsp());
                                AdPrefs.saveDspKeys(activity, vd ,entity.getType());//存储广告商id

                                // For the three supported providers the success report is sent
                                // before the helper is called, the reverse of the banner path's
                                // order.
                                if ("google".equals(vd.getDsp())) {
                                    getInstance().report(activity, 1051110, vd.getDspId(), vd.getDsp(),entity.getRequestTime(), retryTaskCount);//插屏广告展示打点
                                    // The helper receives the retry callback and count, so any
                                    // retry is driven by the helper and not by this handler.
                                    GoogleAdHelper.getInstance().showBlock(activity, entity,timeOutListener,retryCallback,retryTaskCount);
                                }else  if ("facebook".equals(vd.getDsp())) {
                                    getInstance().report(activity, 1051110, vd.getDspId(), vd.getDsp(),entity.getRequestTime(),retryTaskCount);//插屏广告展示打点
                                    FaceBookAdHelper.getInstance().showBlock(activity, entity,timeOutListener,retryCallback ,retryTaskCount);
                                }else  if ("tradplus".equals(vd.getDsp())) {
                                    getInstance().report(activity, 1051110, vd.getDspId(), vd.getDsp(),entity.getRequestTime(),retryTaskCount);//插屏广告展示打点
                                    TradPlusAdHelper.getInstance().showBlock(activity, entity,timeOutListener,retryCallback,retryTaskCount);
                                }else {
                                    // An unknown provider fails with 10005 through notifyFailed,
                                    // which skips a null listener.
                                    notifyFailed(timeOutListener, 10005);
                                    getInstance().report(activity, 1051120, AdConfig.defaultAdId, "", "配置了不支持的广告商" ,entity.getRequestTime(),retryTaskCount);//插屏广告接口请求
                                }
                            } else {
                                // A zero code without view data fails with 10003, the same as the
                                // banner path.
                                getInstance().report(activity, 1051120, AdConfig.defaultAdId, "", "获取广告数据失败",entity.getRequestTime(),retryTaskCount);//插屏广告接口请求
                                notifyFailed(timeOutListener, 10003);
                                LogUtils.log("showBanner", "获取广告 vd:" + vd);
                            }
                        }
                    }else {
                        // An unparseable reply fails with 11000 and logs the message parseMsg
                        // extracts.
                        getInstance().report(activity, 1051120, AdConfig.defaultAdId, "", "获取广告数据失败",entity.getRequestTime(),retryTaskCount);//插屏广告接口请求
                        notifyFailed(timeOutListener, 11000);
                        AdLog.debug(AdManager.this.getClass().getSimpleName(), "插屏 下行提示为：" + AdJsonParser.parseMsg(msg.obj.toString()));
                    }

                } else {
                    // A missing or empty reply also fails with 11000, so the listener cannot tell
                    // it from an unparseable reply by code alone.
                    getInstance().report(activity, 1051120, AdConfig.defaultAdId, "", "下行无数据" ,entity.getRequestTime(),retryTaskCount);//插屏广告接口请求
                    AdLog.debug(AdManager.this.getClass().getSimpleName(), "插屏 下行参数为空");
                    notifyFailed(timeOutListener, 11000);
                }
                // Runs after every branch, so the raw obj is logged even when it is null.
                LogUtils.log("showBlock", "获取广告 msg.obj:" + msg.obj);
            }
        }, adRequest, timeOutListener);
    }


    /**
     * 展示开屏广告
     */
    public void showFlashScreen(final Activity activity, ViewEntity entity, final ViewGroup frameLayout, final TimeOutListener timeOutListener, final RetryCallback retryCallback,final int retryTaskCount, String lastTryDsp) {
        // The request sizes are the full screen pixels, with no orientation adjustment.
        AdRequest adRequest = new AdRequest();
        adRequest.showWidth = activity.getResources().getDisplayMetrics().widthPixels;
        adRequest.showHeight = activity.getResources().getDisplayMetrics().heightPixels;
        adRequest.pos = entity.getPostion();
        adRequest.direction = entity.getDirection();
        adRequest.showType = entity.getType();
        adRequest.seatId = entity.getSeatId();
        // The caller's lastTryDsp is forwarded unchanged, as in the other retryable show methods.
        adRequest.lastTryDsp = lastTryDsp;
        if (entity.getAdDataType() != 0)
            adRequest.adDataType = entity.getAdDataType();
        if (adRequest.adDataClick != 0)
            adRequest.adDataClick = entity.getAdDataClick();
        entity.setVideoClick(AdManager.getInstance());
        // The request report is sent before loadAd, so a refused request still leaves this report
        // behind.
        getInstance().report(activity, 1062101, AdConfig.defaultAdId, "", entity.getRequestTime(),retryTaskCount);//闪屏广告接口请求
        loadAd(activity, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The same reply checks as the interstitial path: a null or empty reply gives
                // 11000, an unparseable one 11000, and a nonzero code passes that code through.
                if (null != msg.obj && !("").equals(msg.obj)) {
                    AdLog.info(AdManager.this.getClass().getSimpleName(), "闪屏 下行参数:" + msg.obj.toString());
                    AdResponse res = AdJsonParser.parseResponseFromString(msg.obj.toString());
                    if (res != null) {
                        if (res.getCode() != 0) {
                            AdLog.info(AdManager.this.getClass().getSimpleName(), "initSys.getCode():" + res.getCode());
                            notifyFailed(timeOutListener, res.getCode());
                            getInstance().report(activity, 1062120, AdConfig.defaultAdId, "", "接口请求失败 code"+res.getCode(),entity.getRequestTime(),retryTaskCount);//闪屏广告接口请求
                        } else {
                            ViewData vd = res.getViewData();
                            if (vd != null) {
                                if (AdConfig.debug) {
                                    Toast.makeText(activity,vd.getDsp(),Toast.LENGTH_SHORT).show();
                                }
                                AdLog.info(AdManager.this.getClass().getSimpleName(), "闪屏广告展示类型" + vd.getDsp());
                                AdPrefs.saveDspKeys(activity, vd ,entity.getType());//存储广告商id
                                // Bridetra is matched but nothing is done for it, so neither a report
                                // nor a callback follows.
                                if ("bridetra".equals(vd.getDsp())) {
                                }else if ("lanmei".equals(vd.getDsp())) {
                                    // In this branch and the fallback branch, the failure report
                                    // and the 10005 callback depend on a listener existing; with
                                    // no listener nothing is reported.
                                    if (timeOutListener != null) {
                                        getInstance().report(activity, 1062120, AdConfig.defaultAdId, "", "蓝莓不支持闪屏",entity.getRequestTime(),retryTaskCount);//闪屏广告接口请求
                                        notifyFailed(timeOutListener, 10005);
                                    }
                                } else if ("guangd".equals(vd.getDsp())) {
                                    // For this and the two branches marked the same way, only a
                                    // success report is sent; no view is shown and no callback
                                    // runs in this handler.
                                    getInstance().report(activity, 1062110, vd.getDspId(), vd.getDsp(),entity.getRequestTime(),retryTaskCount);//闪屏广告展示打点
                                } else if ("ksyun".equals(vd.getDsp())) {
                                    // This branch reports the failure and calls notifyFailed
                                    // whether or not a listener exists.
                                    getInstance().report(activity, 1062120, AdConfig.defaultAdId, "", "配置了不支持的广告商" ,entity.getRequestTime(),retryTaskCount);//闪屏广告接口请求
                                    notifyFailed(timeOutListener, 10005);
                                } else if ("tt".equals(vd.getDsp())){
                                    getInstance().report(activity, 1062110, vd.getDspId(), vd.getDsp(),entity.getRequestTime(),retryTaskCount);//闪屏广告展示打点
                                } else if ("hemedia".equals(vd.getDsp())){
                                    getInstance().report(activity, 1062110, vd.getDspId(), vd.getDsp(),entity.getRequestTime(),retryTaskCount);//闪屏广告展示打点
                                }else {
                                    if (timeOutListener != null) {
                                        getInstance().report(activity, 1062120, AdConfig.defaultAdId, "", "配置了不支持的广告商" ,entity.getRequestTime(),retryTaskCount);//闪屏广告接口请求
                                        notifyFailed(timeOutListener, 10005);
                                    }
                                }
                            } else {
                                // A zero code without view data fails with 10003.
                                getInstance().report(activity, 1062120, AdConfig.defaultAdId, "", "获取广告数据失败",entity.getRequestTime(),retryTaskCount);//闪屏广告接口请求
                                notifyFailed(timeOutListener, 10003);
                                LogUtils.log("showBanner", "获取广告 vd:" + vd);
                            }
                        }
                    } else {
                        getInstance().report(activity, 1062120, AdConfig.defaultAdId, "", "获取广告数据失败",entity.getRequestTime(),retryTaskCount);//闪屏广告接口请求
                        // An unparseable reply fails with 11000 after the data-failure report.
                        notifyFailed(timeOutListener, 11000);
                        AdLog.debug(AdManager.this.getClass().getSimpleName(), "闪屏下行提示为：" + AdJsonParser.parseMsg(msg.obj.toString()));
                    }
                } else {
                    getInstance().report(activity, 1062120, AdConfig.defaultAdId, "", "下行无数据" ,entity.getRequestTime(),retryTaskCount);//闪屏广告接口请求
                    AdLog.debug(AdManager.this.getClass().getSimpleName(), "闪屏下行参数为空");
                    notifyFailed(timeOutListener, 11000);
                }
                LogUtils.log("showFullScreen", "获取广告 msg.obj:" + msg.obj);
            }
        }, adRequest, timeOutListener);
    }


    /**
     * Central null check for TimeOutListener callbacks, used by every show path except the banner
     * path, which checks inline.
     */
    private void notifyFailed(TimeOutListener timeOutListener, int code) {//广告加载失败的回调
        if (timeOutListener != null) {
            timeOutListener.onFailed(code);
        }
    }

    /**
     * 展示原生广告
     */
    public void showNative(final Activity activity, ViewEntity entity, final NativeADInfo nativeADInfo, final TimeOutListener timeOutListener,final RetryCallback retryCallback, final int retryTaskCount, String lastTryDsp) {
        // Native requests use the full screen size, like the splash and self-render paths.
        AdRequest adRequest = new AdRequest();
        adRequest.showWidth = activity.getResources().getDisplayMetrics().widthPixels;
        adRequest.showHeight = activity.getResources().getDisplayMetrics().heightPixels;
        adRequest.pos = entity.getPostion();
        adRequest.direction = entity.getDirection();
        adRequest.showType = entity.getType();
        adRequest.seatId = entity.getSeatId();
        adRequest.lastTryDsp = lastTryDsp;
        if (entity.getAdDataType() != 0)
            adRequest.adDataType = entity.getAdDataType();
        if (adRequest.adDataClick != 0)
            adRequest.adDataClick = entity.getAdDataClick();
        entity.setVideoClick(AdManager.getInstance());
        getInstance().report(activity, 1072101, AdConfig.defaultAdId, "", entity.getRequestTime(),retryTaskCount);//原生广告接口请求
        loadAd(activity, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Reply handling mirrors the interstitial path up to the provider check.
                if (null != msg.obj && !("").equals(msg.obj)) {
                    AdLog.info(AdManager.this.getClass().getSimpleName(), "原生 下行参数:" + msg.obj.toString());
                    AdResponse res = AdJsonParser.parseResponseFromString(msg.obj.toString());
                    if (res != null) {
                        if (res.getCode() != 0) {
                            AdLog.info(AdManager.this.getClass().getSimpleName(), "initSys.getCode():" + res.getCode());
                            notifyFailed(timeOutListener, res.getCode());
                            getInstance().report(activity, 1072120, AdConfig.defaultAdId, "", "接口请求失败 code"+res.getCode() ,entity.getRequestTime(),retryTaskCount);//原生广告接口请求
                        } else {
                            ViewData vd = res.getViewData();
                            if (vd != null) {
                                if (AdConfig.debug) {
                                    Toast.makeText(activity,vd.getDsp(),Toast.LENGTH_SHORT).show();
                                }
                                AdLog.info(AdManager.this.getClass().getSimpleName(), "原生广告展示类型" + vd.getDsp());
                                AdPrefs.saveDspKeys(activity, vd ,entity.getType());//存储广告商id
                                // Several named providers are rejected here with their own
                                // fail_reason text and the reply's provider id, each ending in
                                // 10005.
                                if ("bridetra".equals(vd.getDsp())) {
                                    getInstance().report(activity, 1072120, vd.getDspId(), vd.getDsp(),"多酷不支持原生",entity.getRequestTime(),retryTaskCount);//原生广告接口请求
                                    notifyFailed(timeOutListener, 10005);
                                } else if ("yumi".equals(vd.getDsp())) {
                                    getInstance().report(activity, 1072120, vd.getDspId(), vd.getDsp(),"玉米不支持原生",entity.getRequestTime(),retryTaskCount);//原生广告接口请求
                                    notifyFailed(timeOutListener, 10005);
                               } else if ("lanmei".equals(vd.getDsp())) {
                                    getInstance().report(activity, 1072120, vd.getDspId(), vd.getDsp(),"蓝莓不支持原生" ,entity.getRequestTime(),retryTaskCount);//原生广告接口请求
                                    notifyFailed(timeOutListener,10005);
                                } else if ("hemedia".equals(vd.getDsp())) {
                                    // This rejection uses the overload without an error message,
                                    // so its report carries no fail_reason field.
                                    getInstance().report(activity, 1072120, vd.getDspId(), vd.getDsp(),entity.getRequestTime(),retryTaskCount);//原生广告接口请求
                                    notifyFailed(timeOutListener,10005);
                                } else if ("guangd".equals(vd.getDsp())){
                                    // The only accepted provider in this method; it gets a success
                                    // report and nothing else happens here.
                                    getInstance().report(activity, 1072110, vd.getDspId(), vd.getDsp(),entity.getRequestTime(),retryTaskCount);//原生广告展示打点
                                } else if ("yezi".equals(vd.getDsp())) {
                                    getInstance().report(activity, 1072120, vd.getDspId(), vd.getDsp(),"椰子不支持原生",entity.getRequestTime(),retryTaskCount);//原生广告接口请求
                                    notifyFailed(timeOutListener, 10005);
                                } else if ("wanzhuan".equals(vd.getDsp())) {
                                    getInstance().report(activity, 1072120, vd.getDspId(), vd.getDsp(),"玩转不支持原生",entity.getRequestTime(),retryTaskCount);//原生广告接口请求
                                    notifyFailed(timeOutListener, 10005);
                                } else {
                                    getInstance().report(activity, 1072120, AdConfig.defaultAdId, "", "配置了不支持的广告商" ,entity.getRequestTime(),retryTaskCount);//原生广告接口请求
                                    notifyFailed(timeOutListener, 10005);
                                }
                            } else {
                                getInstance().report(activity, 1072120, AdConfig.defaultAdId, "", "获取广告数据失败",entity.getRequestTime(),retryTaskCount);//原生广告接口请求
                                // A missing ViewData fails with 11000 here, where the interstitial
                                // and splash paths use 10003.
                                notifyFailed(timeOutListener, 11000);
                                LogUtils.log("showNative", "获取广告 vd:" + vd);
                            }
                        }
                    } else {
                        getInstance().report(activity, 1072120, AdConfig.defaultAdId, "", "获取广告数据失败",entity.getRequestTime(),retryTaskCount);//原生广告接口请求
                        notifyFailed(timeOutListener, 11000);
                        AdLog.debug(AdManager.this.getClass().getSimpleName(), "原生下行提示为：" + AdJsonParser.parseMsg(msg.obj.toString()));
                    }
                } else {
                    getInstance().report(activity, 1072120, AdConfig.defaultAdId, "", "下行无数据" ,entity.getRequestTime(),retryTaskCount);//原生广告接口请求
                    AdLog.debug(AdManager.this.getClass().getSimpleName(), "原生下行参数为空");
                    notifyFailed(timeOutListener, 11000);
                }
                // Logged after every branch, including the no-reply branch where obj is null.
                LogUtils.log("showNative", "获取广告 msg.obj:" + msg.obj);
            }
        }, adRequest, timeOutListener);

    }

    /**
     * 请求自渲染广告
     */
    public void showSelfRender(final Activity activity, ViewEntity entity, final TimeOutListener timeOutListener, final RetryCallback retryCallback, final int retryTaskCount, String lastTryDsp) {
        // Self-render requests use the full screen size and forward lastTryDsp like the other
        // retryable paths.
        AdRequest adRequest = new AdRequest();
        adRequest.showWidth = activity.getResources().getDisplayMetrics().widthPixels;
        adRequest.showHeight = activity.getResources().getDisplayMetrics().heightPixels;
        adRequest.pos = entity.getPostion();
        adRequest.direction = entity.getDirection();
        adRequest.showType = entity.getType();
        adRequest.seatId = entity.getSeatId();
        adRequest.lastTryDsp = lastTryDsp;
        if (entity.getAdDataType() != 0)
            adRequest.adDataType = entity.getAdDataType();
        if (adRequest.adDataClick != 0)
            adRequest.adDataClick = entity.getAdDataClick();
        entity.setVideoClick(AdManager.getInstance());
        getInstance().report(activity, 1092101, AdConfig.defaultAdId, "", entity.getRequestTime(),retryTaskCount);//自渲染广告接口请求
        // The handler checks the reply the same way as the other paths; only the provider branch
        // below differs.
        loadAd(activity, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (null != msg.obj && !("").equals(msg.obj)) {
                    AdLog.info(AdManager.this.getClass().getSimpleName(), "自渲染 下行参数:" + msg.obj.toString());
                    AdResponse res = AdJsonParser.parseResponseFromString(msg.obj.toString());
                    if (res != null) {
                        if (res.getCode() != 0) {
                            AdLog.info(AdManager.this.getClass().getSimpleName(), "initSys.getCode():" + res.getCode());
                            notifyFailed(timeOutListener, res.getCode());
                            getInstance().report(activity, 1092120, AdConfig.defaultAdId, "", "接口请求失败 code"+res.getCode() ,entity.getRequestTime(),retryTaskCount);//自渲染广告接口请求
                        } else {
                            ViewData vd = res.getViewData();
                            if (vd != null) {
                                if (AdConfig.debug) {
                                    Toast.makeText(activity,vd.getDsp(),Toast.LENGTH_SHORT).show();
                                }
                                AdLog.info(AdManager.this.getClass().getSimpleName(), "自渲染广告展示类型" + vd.getDsp());
                                AdPrefs.saveDspKeys(activity, vd ,entity.getType());//存储广告商id
                                // Self-rendered ads accept only bridetra. Note that a missing
                                // ViewData fails with 10005 here, not 10003.
                                if ("bridetra".equals(vd.getDsp())) {
                                    // The empty error message yields no fail_reason, so this
                                    // report matches one sent through the shorter overload.
                                    getInstance().report(activity, 1092110, vd.getDspId(), vd.getDsp(),"" ,entity.getRequestTime(),retryTaskCount);//自渲染广告展示打点
                                } else {
                                    getInstance().report(activity, 1092120, AdConfig.defaultAdId, "", "配置了不支持的广告商" ,entity.getRequestTime(),retryTaskCount);//自渲染广告接口请求
                                    notifyFailed(timeOutListener, 10005);
                                }
                            } else {
                                getInstance().report(activity, 1092120, AdConfig.defaultAdId, "", "获取广告数据失败",entity.getRequestTime(),retryTaskCount);//自渲染广告接口请求
                                notifyFailed(timeOutListener, 10005);
                                LogUtils.log("showNative", "获取广告 vd:" + vd);
                            }
                        }
                    } else {
                        getInstance().report(activity, 1092120, AdConfig.defaultAdId, "", "获取广告数据失败",entity.getRequestTime(),retryTaskCount);//自渲染广告接口请求
                        notifyFailed(timeOutListener, 11000);
                        AdLog.debug(AdManager.this.getClass().getSimpleName(), "自渲染下行提示为：" + AdJsonParser.parseMsg(msg.obj.toString()));
                    }
                } else {
                    getInstance().report(activity, 1092120, AdConfig.defaultAdId, "", "下行无数据" ,entity.getRequestTime(),retryTaskCount);//自渲染广告接口请求
                    AdLog.debug(AdManager.this.getClass().getSimpleName(), "自渲染下行参数为空");
                    notifyFailed(timeOutListener, 11000);
                }
                // Logs the raw reply after every branch, under the same tag that the native path
                // uses.
                LogUtils.log("showNative", "获取广告 msg.obj:" + msg.obj);
            }
        }, adRequest, timeOutListener);
    }




    /**
     * 公共打点方法
     *
     * @param tagId
     * @param retryTaskCount
     */
    public void report(Context context, int tagId, String adId, String adDsp, long requestTime,int retryTaskCount) {
        // A null context drops the report silently. The empty error message passed to
        // buildReportJson means no fail_reason key is written.
        if (null != context) {
            executor.execute(new ReportTask(context, AdConfig.reportUrl, buildReportJson(context,tagId,adId,adDsp,"",requestTime,retryTaskCount), mainHandler, 0));
        }
    }

    /**
     * Same as the overload above, except that a non-empty errorMsg becomes the report's
     * fail_reason.
     */
    public void report(Context context, int tagId, String adId, String adDsp, String errorMsg,long requestTime,int retryTaskCount) {
        if (null != context) {
            executor.execute(new ReportTask(context, AdConfig.reportUrl, buildReportJson(context,tagId,adId,adDsp,errorMsg,requestTime,retryTaskCount), mainHandler, 0));
        }
    }

    /**
     * 公共打点json
     *
     * @param tagId
     * @param retryTaskCount
     */
    public String buildReportJson(Context context, int tagId, String adId, String adDsp, String errorMsg, long requestTime, int retryTaskCount) {
        // Keys are added one at a time, so a failure partway leaves the keys already written in
        // the result.
        JSONObject json = new JSONObject();
        try {
            // AppInfo is initialised on every report, so reports built before any other setup
            // still get product and app ids.
            AppInfo.getInstance(context).init(context);
            json.put("productKey", AppInfo.getInstance(context).getProductKey());
            // A null token is written as an empty string, so the key is always present once this
            // line is reached.
            json.put("oneKeyToken", oneKeyToken == null ? "" : oneKeyToken);
            json.put("tag_id", tagId);
            json.put("ad_id", adId);
            json.put("ad_dsp", adDsp);
            // This is the device clock at the moment the JSON is built, separate from the
            // requestTime passed into properties.
            json.put("time", System.currentTimeMillis());//这里未使用服务器时间
            json.put("sdk_version", "3.2.9");
            json.put("ac", "standalone_ad_sdk");
            json.put("app_id", AppInfo.getInstance(context).getAppId(context));
            json.put("properties", AppInfo.getInstance(context).buildProperties(requestTime,retryTaskCount));
            // Empty or null messages are skipped by TextUtils.isEmpty, so fail_reason appears only
            // for non-empty messages.
            if (!TextUtils.isEmpty(errorMsg))
               json.put("fail_reason", errorMsg);//失败时附加失败原因
        } catch (Exception e) {
            // The exception is printed and the method still returns; if AppInfo throws at its
            // first call, for example, the result is "{}".
            e.printStackTrace();
        }
        // The string is trimmed before it is handed to ReportTask.
        return json.toString().trim();
    }


    /**
     * Gate used by the TimeOutListener show paths: the request is sent only when both the mode and
     * the channel match AdConfig.
     */
    private void loadAd(Context context, Handler handler, AdRequest adRequest,TimeOutListener timeOutListener) {
        // Until initSdk stores a config the fields keep their initial value of 1, so requests made
        // before init pass only if AdConfig holds 1 for both.
        if (!((sdkMode == AdConfig.sdkMode) & (sdkChannel ==AdConfig.sdkChannel))){
            // On mismatch the listener gets 11003 and the handler never runs, so no reply report
            // and no provider hand-off happen.
            if (timeOutListener!=null){
                timeOutListener.onFailed(11003);
            }
            return;
        }
        // Passes the request and the reply handler to HttpRequestTask; all parsing happens later
        // in the handler.
        HttpRequestTask.requestAdTypeInfo(context,handler,adRequest);
    }

    /**
     * The same gate for the CallBackListener paths used by the reward and video requests.
     */
    private void loadAd(Context context, Handler handler, AdRequest adRequest,CallBackListener callBackListener) {
        if (!((sdkMode == AdConfig.sdkMode) & (sdkChannel ==AdConfig.sdkChannel))){
            if (callBackListener!=null){
                // The refusal uses the same text as an empty reply, so the caller cannot tell the
                // two apart by message; hadReturned is not set here.
                callBackListener.onFailMsg(" 数据为空");
            }
            return;
        }
        HttpRequestTask.requestAdTypeInfo(context,handler,adRequest);
    }

    /**
     * Plain pass-through to VideoClick; because entities hold the singleton through setVideoClick,
     * this is where click events from any entity arrive.
     */
    @Override
    public void onClick(int messageType) {
        super.onClick(messageType);
    }

    /**
     * Plain pass-through of failure events to VideoClick.
     */
    @Override
    public void onFailed(int messageType) {
        super.onFailed(messageType);
    }

    /**
     * Plain pass-through of success events to VideoClick.
     */
    @Override
    public void onSuccess(String messageType) {
        super.onSuccess(messageType);
    }

    /**
     * Public entry that only calls dismissPopupWindows.
     */
    public void dismissPopups(final Activity activity) {
        dismissPopupWindows(activity);
    }

    /**
     * Same behaviour as dismissPopups; both just forward the activity.
     */
    public void dismissPopups2(final Activity activity) {
        dismissPopupWindows(activity);
    }

    /**
     * Synchronized on the singleton, so two dismiss calls do not clear the fields or walk the set
     * at the same time.
     */
    synchronized private void dismissPopupWindows(Activity activity) {
        try {
            // Both singleton fields are cleared whatever activity is passed, before any popup is
            // checked.
            if (adRequest != null ){
                adRequest = null;
            }
            if (viewEntity != null){
                viewEntity = null;
            }
            // Iterates the shared static set; any exception inside the loop is caught, so the
            // method never throws to its caller.
            for (PopupWindow popupWindow : popupWindows) {
                if (popupWindow != null && popupWindow.getContentView() != null) {
                    // Reference comparison: only popups whose content view context is this exact
                    // activity are dismissed, and popups of other activities stay open.
                    if (activity == popupWindow.getContentView().getContext()) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * 请求激励视频广告并交给对应广告商缓存
     */
    public void showRewardVideo(final Activity activity, ViewEntity entity, final CallBackListener callBackListener, final RetryCallback retryCallback, final int retryTaskCount, String lastTryDsp) {
        // Stores the latest listener on the singleton; the reply handler below uses the captured
        // parameter.
        this.callBackListener =callBackListener;
        AdRequest adRequest = new AdRequest();
        adRequest.showWidth = activity.getResources().getDisplayMetrics().widthPixels;
        adRequest.showHeight = activity.getResources().getDisplayMetrics().heightPixels;
        adRequest.pos = entity.getPostion();
        adRequest.direction = entity.getDirection();
        adRequest.showType = entity.getType();
        adRequest.seatId = entity.getSeatId();
        adRequest.lastTryDsp = lastTryDsp;
        if (entity.getAdDataType() != 0)
            adRequest.adDataType = entity.getAdDataType();
        if (adRequest.adDataClick != 0)
            adRequest.adDataClick = entity.getAdDataClick();
        // The singleton becomes the entity's VideoClick, and the entity is then kept in viewEntity
        // until dismissPopupWindows clears it.
        entity.setVideoClick(AdManager.getInstance());
        viewEntity = entity;
        // The request report precedes loadAd; if the gate refuses the request, the listener gets
        // the gate's message and no reply report is sent.
        getInstance().report(activity,1064101, AdConfig.defaultAdId,"",entity.getRequestTime(),retryTaskCount);//激励视频接口请求
        loadAd(activity, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (null != msg.obj && !("").equals(msg.obj)) {
                    AdLog.infoForClass(AdManager.this.getClass(), "video 下行参数:" + msg.obj.toString());
                    AdResponse res = AdJsonParser.parseResponseFromString(msg.obj.toString());
                    if (res != null) {
                        if (res.getCode() != 0) {
                            AdLog.error(AdManager.this.getClass().getSimpleName(), "initSys.getCode():" + res.getCode());
                            // hadReturned limits the listener to one failure message from these
                            // branches; once it is true, every branch here stays silent.
                            if (callBackListener != null && !callBackListener.hadReturned) {
                                callBackListener.onFailMsg("code:"+res.getCode()+" 数据为空");
                                callBackListener.hadReturned = true;
                            }
                            getInstance().report(activity, 1064120, AdConfig.defaultAdId, "", "接口请求失败 code"+res.getCode(),entity.getRequestTime(),retryTaskCount);//激励视频接口请求
                        } else {
                            ViewData vd = res.getViewData();
                            if (vd != null) {
                                if (AdConfig.debug) {
                                    Toast.makeText(activity,vd.getDsp(),Toast.LENGTH_SHORT).show();
                                }
                                AdLog.info(AdManager.this.getClass().getSimpleName(), "视频广告展示类型" + vd.getDsp());
                                AdPrefs.saveDspKeys(activity, vd ,entity.getType());//存储广告商id
                                "bridetra".equals(vd.getDsp());
                                // Only the six provider strings listed here go to caching;
                                // anything else, including "bridetra", fails with the
                                // channel-limit message and 10005 is not used.
                                if (!"google".equals(vd.getDsp()) && !"facebook".equals(vd.getDsp())
                                        && !"tradplus".equals(vd.getDsp()) && !"ironsource".equals(vd.getDsp())
                                        && !"applovin".equals(vd.getDsp()) && !"upltv".equals(vd.getDsp())) {
                                    if (callBackListener != null && !callBackListener.hadReturned) {
                                        callBackListener.onFailMsg("渠道限制");
                                        callBackListener.hadReturned = true;
                                    }
                                    getInstance().report(activity, 1064120, AdConfig.defaultAdId, "", "配置了不支持的广告商" ,entity.getRequestTime(), retryTaskCount);//激励视频接口请求
                                } else {
                                    // OtherHelper receives the provider, its id, the entity
                                    // direction, the listener and the retry data, so loading,
                                    // later callbacks and retries happen there.
                                    OtherHelper.getInstance().cacheVideo(activity,entity,vd.getDsp(),vd.getDspId(),entity.getDirection(), callBackListener, retryCallback, retryTaskCount);
                                    // The success report is sent once the cache call returns and
                                    // does not set hadReturned.
                                    getInstance().report(activity, 1064110, vd.getDspId(), vd.getDsp(),entity.getRequestTime(), retryTaskCount);//激励视频接口请求
                                }
                            } else {
                                getInstance().report(activity, 1064120, AdConfig.defaultAdId, "", "获取广告数据失败",entity.getRequestTime(), retryTaskCount);//激励视频接口请求
                                // A zero code without view data sends the data-failure report
                                // first, then the single guarded failure message.
                                if (callBackListener != null && !callBackListener.hadReturned) {
                                    callBackListener.onFailMsg(" 数据为空");
                                    callBackListener.hadReturned = true;
                                }
                            }
                        }
                    } else {
                        if (callBackListener != null && !callBackListener.hadReturned) {
                            callBackListener.onFailMsg(" 数据为空");
                            callBackListener.hadReturned = true;
                        }
                        getInstance().report(activity, 1064120, AdConfig.defaultAdId, "", "获取广告数据失败",entity.getRequestTime(), retryTaskCount);//激励视频接口请求
                        AdLog.debug(AdManager.this.getClass().getSimpleName(), "激励视频下行提示为：" + AdJsonParser.parseMsg(msg.obj.toString()));
                    }
                } else {
                    // A missing or empty reply gets the same message text as the other empty-data
                    // branches.
                    if (callBackListener != null && !callBackListener.hadReturned) {
                        callBackListener.onFailMsg(" 数据为空");
                        callBackListener.hadReturned = true;
                    }
                    getInstance().report(activity, 1064120, AdConfig.defaultAdId, "", "下行无数据" ,entity.getRequestTime(), retryTaskCount);//激励视频接口请求
                    AdLog.debug(AdManager.this.getClass().getSimpleName(), "激励视频下行参数为空");
                }
            }
        }, adRequest, callBackListener);
    }

    /**
     * Sends only a report, with the provider fixed and retry count 0; no request is made and
     * nothing is shown.
     */
    public void showTtAd(Activity activity,ViewEntity entity){
        getInstance().report(activity, 1104301, AdConfig.defaultAdId, "tt", entity.getRequestTime(), 0);//tt广告展示
    }


    /**
     * 请求tt视频插屏广告
     */
    public void showTtVideo(final Activity activity, ViewEntity entity, final CallBackListener callBackListener,final RetryCallback retryCallback, final int retryTaskCount, String lastTryDsp) {
        // Same listener handling as showRewardVideo, but the entity is not stored in viewEntity.
        this.callBackListener =callBackListener;
        AdRequest adRequest = new AdRequest();
        adRequest.showWidth = activity.getResources().getDisplayMetrics().widthPixels;
        adRequest.showHeight = activity.getResources().getDisplayMetrics().heightPixels;
        adRequest.pos = entity.getPostion();
        adRequest.direction = entity.getDirection();
        adRequest.showType = entity.getType();
        adRequest.seatId = entity.getSeatId();
        adRequest.lastTryDsp = lastTryDsp;
        if (entity.getAdDataType() != 0)
            adRequest.adDataType = entity.getAdDataType();
        if (adRequest.adDataClick != 0)
            adRequest.adDataClick = entity.getAdDataClick();
        entity.setVideoClick(AdManager.getInstance());
        // The request report for this path is sent before loadAd, like the other show methods.
        getInstance().report(activity,1104101, AdConfig.defaultAdId,"",entity.getRequestTime(),retryTaskCount);
        loadAd(activity, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (null != msg.obj && !("").equals(msg.obj)) {
                    AdLog.infoForClass(AdManager.this.getClass(), "video 下行参数:" + msg.obj.toString());
                    AdResponse res = AdJsonParser.parseResponseFromString(msg.obj.toString());
                    if (res != null) {
                        if (res.getCode() != 0) {
                            AdLog.error(AdManager.this.getClass().getSimpleName(), "initSys.getCode():" + res.getCode());
                            if (callBackListener != null && !callBackListener.hadReturned) {
                                callBackListener.onFailMsg("code:"+res.getCode()+" 数据为空");
                                callBackListener.hadReturned = true;
                            }
                            getInstance().report(activity, 1104120, AdConfig.defaultAdId, "", "接口请求失败 code"+res.getCode(),entity.getRequestTime(), retryTaskCount);
                        } else {
                            ViewData vd = res.getViewData();
                            if (vd != null) {
                                if (AdConfig.debug) {
                                    Toast.makeText(activity,vd.getDsp(),Toast.LENGTH_SHORT).show();
                                }
                                AdLog.info(AdManager.this.getClass().getSimpleName(), "视频广告展示类型" + vd.getDsp());
                                AdPrefs.saveDspKeys(activity, vd ,entity.getType());//存储广告商id
                                // Only one provider string is accepted here; any other gets the
                                // channel-limit failure.
                                if ("tt".equals(vd.getDsp())) {
                                    // The accepted provider gets a success report only; no helper
                                    // is called and the listener is not notified here.
                                    getInstance().report(activity, 1104110, vd.getDspId(), vd.getDsp(),entity.getRequestTime(), retryTaskCount);
                                } else {
                                    // The hadReturned guard keeps this failure to at most one
                                    // message per listener.
                                    if (callBackListener != null && !callBackListener.hadReturned) {
                                        callBackListener.onFailMsg("渠道限制");
                                        callBackListener.hadReturned = true;
                                    }
                                    getInstance().report(activity, 1104120, AdConfig.defaultAdId, "", "配置了不支持的广告商" ,entity.getRequestTime(), retryTaskCount);
                                }
                            } else {
                                getInstance().report(activity, 1104120, AdConfig.defaultAdId, "", "获取广告数据失败",entity.getRequestTime(), retryTaskCount);
                                if (callBackListener != null && !callBackListener.hadReturned) {
                                    callBackListener.onFailMsg(" 数据为空");
                                    callBackListener.hadReturned = true;
                                }
                            }
                        }
                    } else {
                        if (callBackListener != null && !callBackListener.hadReturned) {
                            callBackListener.onFailMsg(" 数据为空");
                            callBackListener.hadReturned = true;
                        }
                        getInstance().report(activity, 1104120, AdConfig.defaultAdId, "", "获取广告数据失败",entity.getRequestTime(),retryTaskCount);
                        AdLog.debug(AdManager.this.getClass().getSimpleName(), "视频插屏下行提示为：" + AdJsonParser.parseMsg(msg.obj.toString()));
                    }
                } else {
                    if (callBackListener != null && !callBackListener.hadReturned) {
                        callBackListener.onFailMsg(" 数据为空");
                        callBackListener.hadReturned = true;
                    }
                    getInstance().report(activity, 1104120, AdConfig.defaultAdId, "", "下行无数据" ,entity.getRequestTime(), retryTaskCount);
                    AdLog.debug(AdManager.this.getClass().getSimpleName(), "视频插屏下行参数为空");
                }
            }
        }, adRequest, callBackListener);
    }

    /**
     * Plays through OtherHelper with no request, report or gate check.
     */
    public void showVideo(Activity activity, ViewEntity entity){
        OtherHelper.getInstance().showVideo(activity,entity);
    }

}
