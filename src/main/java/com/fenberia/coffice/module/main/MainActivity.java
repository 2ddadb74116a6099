/*
 * Hosts an embedded web app through the DCloud EntryProxy and connects it to native features:
 * permission requests, QR scanning, ShareSDK sharing and a startup advertisement. In onCreate the
 * H5 runtime loads into flH5Content while requestApi fetches an advertisement. Each path sets its
 * own flag, and onH5AndApiLoadFinish acts only once both are true; it then hides the native splash
 * and picks the guide, the advertisement or the version-check path. Requests from the web side
 * arrive as EventBus events or ScanPlugin callbacks, are stored in a field, and are answered later
 * with JSUtil.execCallback from permission or activity results. Lifecycle, key and configuration
 * events are forwarded to mEntryProxy, so most handlers rely on it being created in onCreate.
 */
package com.fenberia.coffice.module.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.fenberia.coffice.R;
import com.fenberia.coffice.base.BaseActivity;
import com.fenberia.coffice.bean.AdvertisementBody;
import com.fenberia.coffice.bean.AdvertisementVo;
import com.fenberia.coffice.bean.ProjectVo;
import com.fenberia.coffice.config.Config;
import com.fenberia.coffice.config.PaperKey;
import com.fenberia.coffice.event.CheckVersionEvent;
import com.fenberia.coffice.event.RequestPermissionEvent;
import com.fenberia.coffice.event.WxShareEvent;
import com.fenberia.coffice.listener.WebappModeListener;
import com.fenberia.coffice.module.advertisement.AdvertisementActivity;
import com.fenberia.coffice.module.gudie.GuideActivity;
import com.fenberia.coffice.module.scan.ScanActivity;
import com.fenberia.coffice.net.ApiProvider;
import com.fenberia.coffice.plugin.PushPlugin;
import com.fenberia.coffice.plugin.ScanPlugin;
import com.fenberia.coffice.tools.Logger;
import com.fenberia.coffice.tools.Toaster;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.JSUtil;
import io.dcloud.feature.internal.sdk.SDK;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.observers.BlockingBaseObserver;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.DateUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;

/**
 * Implements ScanPlugin.OnScanListener so scan requests from the web layer reach onScanClick and
 * return through onActivityResult with REQUEST_CODE_SCAN.
 */
public class MainActivity extends BaseActivity implements ScanPlugin.OnScanListener {
    private static final String TAG = "MainActivity";
    /**
     * onNewIntent compares an intent's whole flag set for equality with this value. Only an intent
     * carrying exactly these three flags skips forwarding to EntryProxy; any extra or missing flag
     * means it is forwarded.
     */
    public static final int NEW_INTENT_FLAG = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;

    /**
     * 请求权限的 Request Code
     */
    private static final int REQUEST_CODE_PERMISSION = 200;
    /**
     * Camera requests made for scanning use 201, so onRequestPermissionsResult can route them
     * apart from web-requested permissions, which use 200.
     */
    private static final int REQUEST_CODE_PERMISSION_CAMERA = 201;
    /**
     * Matched in onActivityResult to deliver the scanned text to the pending mScanObject.
     */
    private static final int REQUEST_CODE_SCAN = 301;

    private FrameLayout flMain;
    private View inflate;
    private ConstraintLayout clRoot;
    private FrameLayout flH5Content;
    /**
     * Unbounded queue behind a single worker, so delayed tasks run strictly one after another. For
     * example, showH5Task's 500 ms sleep followed by onCheckVersion's 1000 ms sleep makes the
     * version task run about 1.5 s after both are queued.
     */
    LinkedBlockingDeque<Runnable> workQueue;
    private ThreadPoolExecutor executor;

    /**
     * Starts empty in onCreate; showPromptImage removes the prompt overlay as soon as
     * promptImageIndex is not below this list's size.
     */
    private List<Integer> promptImageList;
    private ImageView imgPrompt;
    private FrameLayout flPrompt;
    private Integer promptImageIndex = 0;
    /**
     * The single pending web permission request. A newer event overwrites it, and most result
     * branches set it back to null after answering its callback.
     */
    private RequestPermissionEvent requestPermissionEvent;
    /**
     * Web view and callback id of the scan in progress. It is cleared after any scan result or a
     * camera denial, so a stale scan is never answered twice.
     */
    private ScanPlugin.ScanObject mScanObject;
    /**
     * Stays null when the project-id request fails; onH5AndApiLoadFinish treats null as no
     * advertisement and goes straight to onCheckVersion.
     */
    private AdvertisementVo advertisementVo;
    @Deprecated
    private ThreadPoolExecutor threadPoolExecutor;
    /**
     * Join flags for startup: the H5 listener sets the first and processData sets the second; both
     * are reset in onCreate before either load starts.
     */
    private boolean isH5LoadFinish = false;
    private boolean isApiRequestFinish = false;
    /**
     * The last share request, kept so onRestart can report completion. shareCallback clears it, so
     * a share result is sent at most once per stored event.
     */
    private WxShareEvent mWxShareEvent;
    /**
     * Result codes sent to the web as the first element of the callback array: complete goes out
     * with JSUtil.OK, while error and cancel go out with JSUtil.ERROR.
     */
    private static final int SHARE_COMPLETE = 1;
    private static final int SHARE_ERROR = 0;
    private static final int SHARE_CANCEL = -1;
    /**
     * Member names looked up by reflection on AppOpsManager in isNotificationEnabled.
     */
    public static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    public static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION"; //AppOpsManager中的成员
    int currentMainActivityLifeCycle = -1;
    // 分享界面返回时用于回调分享结果
    private boolean isSharing;
    /**
     * True between onResume and onPause; onRestart's delayed check reads it to see whether the
     * activity resumed within 200 ms.
     */
    private boolean isResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the view is inflated before initView finds its children, and initData
        // creates the executor before loadH5, because the H5 finish listener can reach showH5,
        // which submits to that executor.
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        currentMainActivityLifeCycle = 1;
        // Both join flags restart as false so a recreated activity waits again for both the H5
        // load and the API response.
        isH5LoadFinish = false;
        isApiRequestFinish = false;
        promptImageList = new ArrayList<>();
        inflate = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        initView();
        initData();
        // Registered before loading starts, so web-side events posted while the runtime boots
        // reach this instance.
        EventBus.getDefault().register(this);
        loadH5(savedInstanceState);
        setContentView(inflate);
        // Called last; its callbacks come back on the main thread after onCreate returns and
        // complete the startup join.
        requestApi();
    }

    /**
     * Acts only when the data URI's last path segment is "open". For example, a URI with path
     * /open and query url=page.html passes "page.html" to PushPlugin.jumpH5Content. A URI without
     * a url parameter passes null.
     */
    private void jumpFromBrowser(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null && "open".equals(uri.getLastPathSegment())) {
            String url = uri.getQueryParameter("url");
            PushPlugin.jumpH5Content(url);
        }
    }

    private void initData() {
        workQueue = new LinkedBlockingDeque<Runnable>();
        // Core and maximum size are both 1 with a 10 s keep-alive, and the factory creates plain
        // threads.
        executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, workQueue, (Runnable r) -> new Thread(r));
        // Lets the lone worker exit after 10 s idle; the next submit starts a fresh thread.
        executor.allowCoreThreadTimeOut(true);//核心线程可超时
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onDestroy() {
        // Stops the runtime and unregisters from EventBus so no further events reach a destroyed
        // activity.
        super.onDestroy();
        mEntryProxy.onStop(this);
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.d(TAG, "onRestart: isSharing=" + isSharing + ", isResume=" + isResume);
        // isSharing is set by onShareClick and cleared here, so the delayed check runs at most
        // once per share.
        if (isSharing) {
            isSharing = false;
            // Created on the main thread, so the check runs on the main looper. It reports
            // completion only if onResume has not run within the 200 ms delay.
            new Handler().postDelayed(() -> {
                if (!isResume) {
                    Logger.d(TAG, "onRestart: share complete");
                    if (mWxShareEvent != null) {
                        shareCallback(SHARE_COMPLETE, mWxShareEvent.getiWebview(), mWxShareEvent.getCallbackId());
                    }
                }
            }, 200);
        }
    }

    private void requestPermission() {
        // Shows the prompt only when notifications are off; confirming opens the settings screen
        // through gotoSet, and cancelling does nothing.
        if (!isNotificationEnabled()) {
            new AlertDialog.Builder(this).setMessage("通知没有开启，是否确认开启").setPositiveButton("确认", (dialogInterface, i) -> {
                gotoSet();
            }).setNegativeButton("取消", (dialogInterface, i) -> {
            }).show();
        }
    }

    /**
     * Calls AppOpsManager.checkOpNoThrow by reflection with the OP_POST_NOTIFICATION value, the
     * app uid and the package name, and returns true only for MODE_ALLOWED. Any reflection or
     * invocation failure is caught and falls through to NotificationManagerCompat.
     */
    private boolean isNotificationEnabled() {
        AppOpsManager mAppOps = (AppOpsManager) this.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = this.getApplicationInfo();
        String pkg = this.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            // OP_POST_NOTIFICATION is a static field, so Field.get ignores the object argument and
            // returns the op code.
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NotificationManagerCompat.from(this).areNotificationsEnabled();
    }


    /**
     * Chooses the settings intent by API level: the app notification screen with the platform
     * extra from 8.0, the same action with app_package/app_uid extras from 5.0, and otherwise the
     * app details page. All of them start in a new task.
     */
    private void gotoSet() {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // android 8.0引导
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // android 5.0-7.0
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        } else {
            // 其他
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    /**
     * Null until loadH5 runs; the null check there keeps the runtime from being initialised twice.
     */
    EntryProxy mEntryProxy = null;

    /**
     * Creates the runtime only once. Its load-finished listener sets isH5LoadFinish and tries the
     * startup join, which passes only if the API side already finished.
     */
    private void loadH5(Bundle savedInstanceState) {
        Logger.i(TAG, "loadH5: mEntryProxy=" + (mEntryProxy == null));
        if (mEntryProxy == null) {
            WebappModeListener webappModeListener = new WebappModeListener(this, flH5Content);
            webappModeListener.setOnH5LoadFinishedListener(() -> {
                isH5LoadFinish = true;
                Logger.i(TAG, "H5初始化完成");
                onH5AndApiLoadFinish();
            });

            mEntryProxy = EntryProxy.init(this, webappModeListener);
            // Starts the runtime in WEBAPP mode and passes savedInstanceState through for
            // restoring state.
            mEntryProxy.onCreate(this, savedInstanceState, SDK.IntegratedMode.WEBAPP, null);
        }
    }


    /**
     * If no project id is cached, it first fetches the latest one, caches it in PaperKey and then
     * loads the advertisement; otherwise it goes straight to getAdv. A failed id request sets
     * advertisementVo to null and still calls processData, so startup is never left waiting on the
     * API side.
     */
    public void requestApi() {

        String projectId = PaperKey.getAdvProjectId();
        Logger.d(TAG, "requestApi: projectId=" + projectId);
        if (TextUtils.isEmpty(projectId)) {
            ApiProvider.getConfigApi()
                    .getLastProjectId()
                    .subscribeOn(Schedulers.io())//设置子线程加载数据
                    .observeOn(AndroidSchedulers.mainThread())//设置主线程显示数据
                    .subscribe(new BlockingBaseObserver<ProjectVo>() {
                        @Override
                        public void onNext(ProjectVo projectVo) {
                            // Work runs on the io scheduler and results are observed on the main
                            // thread, so the flags and views are touched only from the UI thread.
                            Logger.i(TAG, "requestApi projectId=" + projectVo.getProjectId());
                            PaperKey.setAdvProjectId(projectVo.getProjectId());
                            getAdv(projectVo.getProjectId());
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.e(TAG, "requestApi onError: ", e);
                            advertisementVo = null;
                            processData();
                        }
                    });
        } else {
            getAdv(projectId);
        }
    }

    /**
     * On success it stores the advertisement before completing the join. On error it leaves
     * advertisementVo unchanged (null during a normal start) and still completes the join.
     */
    private void getAdv(String projectId) {
        Logger.i(TAG, "加载广告");
        ApiProvider.getConfigApi()
                .advertisement(new AdvertisementBody(projectId))
                .subscribeOn(Schedulers.io())//设置子线程加载数据
                .observeOn(AndroidSchedulers.mainThread())//设置主线程显示数据
                .subscribe(new BlockingBaseObserver<AdvertisementVo>() {
                    @Override
                    public void onNext(AdvertisementVo advertisementVo) {
                        Logger.i(TAG, "输出广告  " + advertisementVo);
                        MainActivity.this.advertisementVo = advertisementVo;
                        processData();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(TAG, "getAdv onError: ", e);
                        processData();
                    }
                });
    }

    /**
     * Marks the API side done whatever the outcome, then tries the join.
     */
    private void processData() {
        isApiRequestFinish = true;
        onH5AndApiLoadFinish();
    }

    /**
     * Both completion paths call this, and only the call that finds both flags true goes on. Its
     * first actions are to apply a browser deep link from the launch intent and to hide the native
     * splash.
     */
    private void onH5AndApiLoadFinish() {
        Logger.i(TAG, "调了一次  开始判断" + isH5LoadFinish + "   " + isApiRequestFinish);
        if (isH5LoadFinish && isApiRequestFinish) {
            Logger.i(TAG, "判断成功");
            jumpFromBrowser(getIntent());
            showH5();
            // The guide takes priority over the advertisement. isFirstLoadAdv stays unchanged, so
            // an advertisement that arrives on the next launch is treated as the first one.
            if (PaperKey.isFirstLoadApp()) {//首次启动显示引导页
                GuideActivity.start(this);
                PaperKey.setFirstLoadApp(false);
            } else if (advertisementVo == null) {//未获取到数据
                // Only this branch calls onCheckVersion directly; the guide and advertisement
                // branches do not, and the method is also an EventBus subscriber.
                onCheckVersion(new CheckVersionEvent());
            } else {
                // The first advertisement ever shown records its id and show time, so later
                // launches can compare against them.
                if (PaperKey.isFirstLoadAdv()) {//首次打开app显示广告页
                    Logger.i(TAG, "第一次展示广告");
                    PaperKey.setFirstLoadAdv(false);
                    PaperKey.setAdvId(advertisementVo.getAdvertisementId());
                    PaperKey.setAdvShowTimeMill(System.currentTimeMillis());
                    AdvertisementActivity.start(this, advertisementVo);
                } else {
                    Logger.i(TAG, "不是第一次展示广告");
                    // Rule "10" limits display to once per calendar day per advertisement. For
                    // example, id A shown at 09:00 and relaunched at 18:00 with id A is skipped;
                    // the next day, or a different id, is shown.
                    if ("10".equals(advertisementVo.getDisplayRule())) {
                        Logger.i(TAG, "广告有展示规则");
                        Long advShowTimeMill = PaperKey.getAdvShowTimeMill();
                        Calendar timeBefore = Calendar.getInstance();
                        timeBefore.setTimeInMillis(advShowTimeMill);
                        Calendar timeNow = Calendar.getInstance();
                        timeNow.setTimeInMillis(System.currentTimeMillis());
                        // The old id and time are captured before being overwritten, so the stored
                        // time moves to now even when the advertisement is skipped.
                        String oldAdvId = PaperKey.getAdvId();
                        PaperKey.setAdvId(advertisementVo.getAdvertisementId());
                        PaperKey.setAdvShowTimeMill(timeNow.getTimeInMillis());

                        if (DateUtils.isSameDay(timeBefore, timeNow) && advertisementVo.getAdvertisementId().equals(oldAdvId)) {
                            Logger.i(TAG, "今天展示过了");
                        } else {
                            Logger.i(TAG, "今天还没有展示过,或者换了一个新的广告");
                            AdvertisementActivity.start(this, advertisementVo);
                        }
                    } else {//没有展示规则
                        PaperKey.setAdvId(advertisementVo.getAdvertisementId());
                        PaperKey.setAdvShowTimeMill(System.currentTimeMillis());
                        Logger.i(TAG, "广告没有展示规则");
                        AdvertisementActivity.start(this, advertisementVo);
                    }
                }
            }
        }
    }

    private void initView() {
        clRoot = inflate.findViewById(R.id.cl_root);
        flH5Content = inflate.findViewById(R.id.fl_h5_content);
        flPrompt = inflate.findViewById(R.id.fl_prompt);
        imgPrompt = inflate.findViewById(R.id.img_prompt);
        flMain = inflate.findViewById(R.id.fl_main);
    }

    /**
     * Removes the prompt overlay once promptImageIndex reaches the list size; otherwise it shows
     * the image at that index. It does not advance the index itself.
     */
    private void showPromptImage() {
        if (promptImageIndex >= promptImageList.size()) {
            //提示关掉
            clRoot.removeView(flPrompt);

        } else {
            imgPrompt.setImageResource(promptImageList.get(promptImageIndex));
        }

    }

    /**
     * Runs on the executor so the 500 ms wait does not block the UI thread; it also queues ahead
     * of any later onCheckVersion task.
     */
    private void showH5() {
        executor.submit(this::showH5Task);
    }

    private void showH5Task() {
        Logger.i(TAG, "展示H5方法走了");
        try {
            // An interruption only logs and the animation then runs at once.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        runOnUiThread(() -> {
            // The H5 container gets an entrance animation that plays when it is next drawn, while
            // flMain starts its exit animation and is set to GONE in the same UI step.
            flH5Content.setAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.h5in));
            flMain.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.storeout));
            flMain.setVisibility(View.GONE);
        });
    }

    /**
     * Called directly from the join or posted through EventBus. It waits 1 s on the executor
     * behind any earlier task, then on the UI thread tells the web layer to go home and shows the
     * notification prompt.
     */
    @Subscribe
    public void onCheckVersion(CheckVersionEvent checkVersionEvent) {

        executor.submit(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            runOnUiThread(() -> {
                Logger.i(TAG, "开始执行延迟任务");
                PushPlugin.nativeJumpHome();
                requestPermission();
            });
        });
    }

    /**
     * Stores the event and marks a share in progress before delegating, so onRestart can report a
     * result if the share screen returns without onResume.
     */
    @Subscribe
    public void onShareClick(WxShareEvent wxShareEvent) {
        mWxShareEvent = wxShareEvent;
        isSharing = true;
        onShareClick(wxShareEvent.getType(), wxShareEvent.getiWebview(), wxShareEvent.getJsonArray());
    }


    /**
     * Type codes: 1 call phone, 3 contacts, 4 camera, 5 storage, 6 location and 7 notification
     * status. When the permissions are already granted, or the type is unknown, the callback is
     * answered at once with OK and an empty array. Otherwise the answer comes later from
     * onRequestPermissionsResult, or from checkNotificationStatus for type 7.
     */
    @Subscribe
    public void requestMinePermission(RequestPermissionEvent requestPermissionEvent) {
        boolean isRequestPermission = false;
        // Stored before the switch because checkNotificationStatus and the permission result read
        // it.
        this.requestPermissionEvent = requestPermissionEvent;
        switch (requestPermissionEvent.getType()) {
            case 1://请求拨打电话的权限
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_PERMISSION);
                    isRequestPermission = true;
                }
                break;
            case 3:
                //请求访问通讯录的权限
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS}, REQUEST_CODE_PERMISSION);
                    isRequestPermission = true;
                }

                break;
            case 6:
                //请求访问定位的权限
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_PERMISSION);
                    isRequestPermission = true;
                }
                break;
            case 5:
                //请求访问外部存储的权限
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_PERMISSION);
                    isRequestPermission = true;
                }
                break;
            case 4:
                //请求访问相机的权限
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            REQUEST_CODE_PERMISSION);
                    isRequestPermission = true;
                }
                break;
            case 7:
                // 检测通知状态
                checkNotificationStatus(this);
                // Type 7 always counts as handled here, because checkNotificationStatus sends or
                // withholds its own callback.
                isRequestPermission = true;
                break;
        }

        if (!isRequestPermission) {
            //不需要权限执行回调
            String callbackId = requestPermissionEvent.getJsonArray().optString(0);
            JSONArray result = new JSONArray();
            // Callback id is element 0 of the event's array; optString gives "" when it is
            // missing.
            JSUtil.execCallback(requestPermissionEvent.getiWebview(), callbackId, result, JSUtil.OK, false);
            return;
        }
    }

    @Override
    public void onScanClick(ScanPlugin.ScanObject mScanObject) {
        this.mScanObject = mScanObject;
        showScanUi();
    }

    /**
     * With the camera granted it opens ScanActivity for a result. Otherwise it requests the camera
     * with 201, and a grant calls this method again to open the scanner.
     */
    private void showScanUi() {
        // 有权限直接扫描
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = ScanActivity.makeIntent(this);
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSION_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (REQUEST_CODE_PERMISSION_CAMERA == requestCode) {
            // 相机权限申请返回
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                showScanUi();
            } else {
                // Clearing the pending scan ensures no later scan result is delivered to a request
                // the user refused.
                mScanObject = null;
                // 权限值为false表示该权限没有被赋予，并且shouldShowRequestPermissionRationale方法返回false，
                // shouldShowRequestPermissionRationale=false,说明用户选择了“不再提示”，需要提示用户去打开权限界面
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    openForbiddenPermission(Manifest.permission.CAMERA, (v) -> {
                        Toaster.show(R.string.scan_permission_denied_camera);
                    });
                } else {
                    Toaster.show(R.string.scan_permission_denied_camera);
                }
            }
        } else {
            // Results for code 200 with no pending web request are ignored.
            if (requestPermissionEvent == null) return;
            boolean isAllForbiddenPermission = false;
            boolean isAllPermissionGranted = true;
            String callbackId = requestPermissionEvent.getJsonArray().optString(0);
            JSONArray result = new JSONArray();
            String forbiddenPermission = "";
            // isAllPermissionGranted stays true when grantResults is empty, which reports OK.
            for (int i = 0; i < grantResults.length; i++) {
                // 权限值不等于PERMISSION_GRANTED表示未被授予
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isAllPermissionGranted = false;
                }
            }

            // Picks the first permission that is denied without a rationale. For example, with
            // [ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION] and only fine location blocked,
            // forbiddenPermission becomes ACCESS_FINE_LOCATION.
            for (int i = 0; i < permissions.length; i++) {
                // 权限值为false表示该权限没有被赋予，并且shouldShowRequestPermissionRationale方法返回false，
                // shouldShowRequestPermissionRationale=false,说明用户选择了“不再提示”
                if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    isAllForbiddenPermission = true;
                    forbiddenPermission = permissions[i];
                    break;
                }
            }

            // 所有权限都打开
            if (isAllPermissionGranted) {
                JSUtil.execCallback(requestPermissionEvent.getiWebview(), callbackId, result, JSUtil.OK, false);
                requestPermissionEvent = null;
            } else if (isAllForbiddenPermission) {
                // 权限值为false表示该权限没有被赋予，并且shouldShowRequestPermissionRationale方法返回false，
                // shouldShowRequestPermissionRationale=false,说明用户选择了“不再提示”，需要提示用户去打开权限界面
                openForbiddenPermission(forbiddenPermission, (v) -> {
                    JSUtil.execCallback(requestPermissionEvent.getiWebview(), callbackId, result, JSUtil.ERROR, false);
                    requestPermissionEvent = null;
                });
            } else {
                // 再次点击取消
                JSUtil.execCallback(requestPermissionEvent.getiWebview(), callbackId, result, JSUtil.ERROR, false);
                requestPermissionEvent = null;
            }
        }
    }

    /**
     * Picks a title and message by permission group, falling back to a title built from
     * getPermissionName. For location no dialog is shown and the listener runs immediately. The
     * primary button opens the app details page without calling the listener, and the other button
     * calls it with a null view.
     */
    private void openForbiddenPermission(String permission, View.OnClickListener onClickListener) {
        String positiveLabel = getString(R.string.setting_label);
        String negativeLabel = getString(R.string.cancel_label);
        String title;
        String message;
        if (permission.equals(Manifest.permission.CAMERA)) {
            title = getString(R.string.open_permission_camera_title);
            message = getString(R.string.open_permission_camera_message);
        } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) || permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            title = getString(R.string.open_permission_storage_title);
            message = getString(R.string.open_permission_storage_message);
        } else if (permission.equals(Manifest.permission.READ_CONTACTS) || permission.equals(Manifest.permission.WRITE_CONTACTS) || permission.equals(Manifest.permission.GET_ACCOUNTS)) {
            title = getString(R.string.open_permission_contacts_title);
            message = getString(R.string.open_permission_contacts_message);
        } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            title = getString(R.string.default_dialog_title);
            message = getString(R.string.open_permission_location_message);
        } else if (permission.equals(Manifest.permission.READ_PHONE_STATE) || permission.equals(Manifest.permission.CALL_PHONE) || permission.equals(Manifest.permission.READ_CALL_LOG) || permission.equals(Manifest.permission.WRITE_CALL_LOG) || permission.equals(Manifest.permission.ADD_VOICEMAIL) || permission.equals(Manifest.permission.USE_SIP) || permission.equals(Manifest.permission.PROCESS_OUTGOING_CALLS)) {
            title = getString(R.string.open_permission_call_title);
            message = getString(R.string.open_permission_call_message);
        } else {
            title = getString(R.string.open_permission_title, getPermissionName(this, permission));
            message = getString(R.string.open_permission_message);
        }
        // 定位权限跳过提示
        if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) ||
                permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            onClickListener.onClick(null);
            return;
        }

        com.fenberia.coffice.dialog.AlertDialog dialog = new com.fenberia.coffice.dialog.AlertDialog(this, title, message, positiveLabel, negativeLabel);
        dialog.setOnButtonClickListener((which) -> {
            if (which == com.fenberia.coffice.dialog.AlertDialog.PRIMARY) {
                Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                mIntent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(mIntent);
            } else {
                onClickListener.onClick(null);
            }
        });
        dialog.show();
    }

    private void onShareClick(int type, IWebview iWebview, JSONArray jsonArray) {
        // Array layout: 0 callback id, 1 title, 2 title URL, 3 text, 4 local image path, 5 image
        // URL, 6 content URL. optString returns "" for missing entries, so empty fields are not
        // set.
        String callBackId = jsonArray.optString(0);
        String title = jsonArray.optString(1);//标题
        String titleUrl = jsonArray.optString(2);//点击标题时要跳转到的url
        String text = jsonArray.optString(3);//分享的内容
        String imagePath = jsonArray.optString(4);
        String imageUrl = jsonArray.optString(5);//网络地址
        String url = jsonArray.optString(6);//点击分享内容时的跳转地址
        Platform.ShareParams wechatParams = new Platform.ShareParams();

        if (!TextUtils.isEmpty(title)) {
            wechatParams.setTitle(title);
        }
        if (!TextUtils.isEmpty(titleUrl)) {
            wechatParams.setTitleUrl(titleUrl);
        }

        if (!TextUtils.isEmpty(text)) {
            wechatParams.setText(text);
        }

        if (!TextUtils.isEmpty(imagePath)) {
            wechatParams.setImagePath(imagePath);
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            wechatParams.setImageUrl(imageUrl);
        }

        if (!TextUtils.isEmpty(url)) {
            wechatParams.setUrl(url);
        }
        // A content URL makes this a webpage share; without one it is sent as an image share.
        if (TextUtils.isEmpty(url)) {
            wechatParams.setShareType(Platform.SHARE_IMAGE);
        } else {
            wechatParams.setShareType(Platform.SHARE_WEBPAGE);
        }
        Platform platform;

        // Type 1 selects WechatMoments; every other value selects Wechat.
        if (type == 1) {//type 1 为朋友圈
            platform = ShareSDK.getPlatform(WechatMoments.NAME);
        } else {
            platform = ShareSDK.getPlatform(Wechat.NAME);
        }

        // When the client is missing, only a toast is shown and no callback is sent to the web
        // page.
        if (!platform.isClientValid()) {
            // 判断微信客户端是否存在
            Toaster.show("请安装微信客户端");
            return;
        }
        // 设置分享事件回调
        platform.setPlatformActionListener(new PlatformActionListener() {
            //返回一个hashmap，判断分享成功失败
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // 回调信息，可以在这里获取详细的分享信息
                Logger.i(TAG, "分享成功");
                // Each listener outcome funnels into shareCallback with this request's own web
                // view and callback id, not the stored event.
                shareCallback(SHARE_COMPLETE, iWebview, callBackId);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Logger.e(TAG, "分享错误", throwable);
                if (throwable != null) {
                    // 回调信息，可以在这里获取详细的分享信息
                    throwable.printStackTrace();
                }
                shareCallback(SHARE_ERROR, iWebview, callBackId);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Logger.w(TAG, "分享取消");
                shareCallback(SHARE_CANCEL, iWebview, callBackId);
            }
        });
        // 执行图文分享
        platform.share(wechatParams);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is created only if the runtime reports it handled the event.
        return mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onCreateOptionMenu, menu);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The runtime is paused first, and isResume is cleared so onRestart's delayed check can
        // see that no resume followed.
        mEntryProxy.onPause(this);
        Logger.d(TAG, "onPause");
        isResume = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getStatusBarColor exists from 5.0. The window colour is copied into BaseInfo only while
        // that field still equals -111111.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (BaseInfo.mDeStatusBarBackground == -111111) {
                BaseInfo.mDeStatusBarBackground = getWindow().getStatusBarColor();
            }
        }
        mEntryProxy.onResume(this);
        Logger.d(TAG, "onResume");
        // Any resume ends share tracking, so onRestart's pending check will not report after a
        // normal return.
        isSharing = false;
        isResume = true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d(TAG, "onNewIntent: ");
        // getIntent is not replaced here, so the startup join still reads the launch intent.
        if (intent.getFlags() != NEW_INTENT_FLAG) {
            mEntryProxy.onNewIntent(this, intent);
        }
        // Browser deep links are applied for every new intent, whether or not it was forwarded.
        jumpFromBrowser(intent);

    }

    @Override
    public void onBackPressed() {

        // Back is first offered to the runtime as a KEYCODE_BACK key-up. If it is not handled, the
        // runtime is destroyed before the default back action. With no runtime, nothing happens.
        boolean handled = false;
        if (mEntryProxy != null) {
            handled = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyUp, new Object[]{KeyEvent.KEYCODE_BACK, null});
        }
        Logger.d(TAG, "onBackPressed: handled " + handled);
        if (!handled) {//表示这个事件没有被处理
            if (mEntryProxy != null) {
                mEntryProxy.destroy(this);
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key goes to the runtime first. Back is then always consumed after notifying the
        // web layer, whatever the runtime returned.
        boolean handled = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyDown, new Object[]{keyCode, event});
        Logger.d(TAG, "onKeyDown: handled " + handled);
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Logger.i(TAG, "MainActivity onKeyDown  原生");
            PushPlugin.notifyH5Back();
            return true;
        }
        if (!handled) {
            return super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Logger.d(TAG, "onKeyUp: event is canceled " + event.isCanceled());
        // Canceled key-ups go straight to the default handling without reaching the runtime.
        if (event.isCanceled()) {
            return super.onKeyUp(keyCode, event);
        }
        boolean handled = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyUp, new Object[]{keyCode, event});
        Logger.d(TAG, "onKeyUp: handled " + handled);
        if (!handled) {
            return super.onKeyUp(keyCode, event);
        }

        return handled;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // The runtime decides first, and the default long-press handling runs only when it
        // declines.
        boolean handled = mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onKeyLongPress, new Object[]{keyCode, event});
        Logger.d(TAG, "onKeyLongPress: handled " + handled);
        if (!handled) {
            return super.onKeyLongPress(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.d(TAG, "onConfigurationChanged: ");
        // Calling getResources resets a non-default font scale before the orientation is read.
        // Exceptions, including any from super, are only printed.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        try {
            int screenOrientation = getResources().getConfiguration().orientation;
            if (mEntryProxy != null) {
                mEntryProxy.onConfigurationChanged(this, screenOrientation);
            }
            super.onConfigurationChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * Clears mWxShareEvent first so onRestart cannot report the same share again. It then sends
     * [code, message]; for example, a cancel sends [-1, the share_cancel string] with ERROR. An
     * unknown code throws IllegalArgumentException.
     */
    private void shareCallback(int share, IWebview iWebview, String callbackId) {
        Logger.d(TAG, "shareCallback: share=" + share);
        mWxShareEvent = null;
        JSONArray mJsonArray = new JSONArray();
        switch (share) {
            case SHARE_COMPLETE: {
                mJsonArray.put(SHARE_COMPLETE);
                mJsonArray.put(getString(R.string.share_complete));
                JSUtil.execCallback(iWebview, callbackId, mJsonArray, JSUtil.OK, false);
                break;
            }
            case SHARE_ERROR: {
                mJsonArray.put(SHARE_ERROR);
                mJsonArray.put(getString(R.string.share_error));
                JSUtil.execCallback(iWebview, callbackId, mJsonArray, JSUtil.ERROR, false);
                break;
            }
            case SHARE_CANCEL: {
                mJsonArray.put(SHARE_CANCEL);
                mJsonArray.put(getString(R.string.share_cancel));
                JSUtil.execCallback(iWebview, callbackId, mJsonArray, JSUtil.ERROR, false);
                break;
            }
            default:
                throw new IllegalArgumentException("Invalid share result: " + share);
        }
    }

    /**
     * 执行返回动作
     *
     * @param requestCode 请求标志
     * @param resultCode  返回标志
     * @param data        返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the runtime first, then scan results are handled here.
        mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onActivityResult, new Object[]{requestCode, resultCode, data});
        switch (requestCode) {
            case REQUEST_CODE_SCAN:
                if (Activity.RESULT_OK == resultCode) {
                    String scanResult = data.getStringExtra(Config.EXTRA_SCAN_RESULT);
                    Logger.d(TAG, "onActivityResult: scanResult=" + scanResult);
                    if (mScanObject != null) {
                        JSUtil.execCallback(mScanObject.getWebView(), mScanObject.getCallbackId(), scanResult, JSUtil.OK, false);
                    }
                }
                // Cleared for every result code, so a canceled scan sends no callback to the web
                // page.
                mScanObject = null;
                break;
        }
    }


    /**
     * Needs requestPermissionEvent to be set, which requestMinePermission does before calling it.
     * An exception from the enabled check counts as disabled. When enabled it answers OK but
     * leaves the event stored. When disabled it shows a dialog: the settings button sends no
     * callback, and the cancel button answers ERROR and clears the event.
     */
    private void checkNotificationStatus(Context context) {
        boolean isOpened = false;
        try {
            isOpened = NotificationManagerCompat.from(context).areNotificationsEnabled();
            // 不支持的手机可能有异常
        } catch (Exception e) {

        }
        String callbackId = requestPermissionEvent.getJsonArray().optString(0);
        JSONArray result = new JSONArray();

        if (isOpened) {
            JSUtil.execCallback(requestPermissionEvent.getiWebview(), callbackId, result, JSUtil.OK, false);
        } else {
            String positiveLabel = getString(R.string.setting_label);
            String negativeLabel = getString(R.string.cancel_label);
            String title = getString(R.string.default_dialog_title);
            String message = getString(R.string.open_permission_notification_message);
            com.fenberia.coffice.dialog.AlertDialog dialog = new com.fenberia.coffice.dialog.AlertDialog(this, title, message, positiveLabel, negativeLabel);
            dialog.setOnButtonClickListener((which) -> {
                if (which == com.fenberia.coffice.dialog.AlertDialog.PRIMARY) {
                    // 跳转到应用对应的通知设置界面
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        // Extras are set for both the platform keys and the app_package/app_uid
                        // keys in a single intent.
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                        intent.putExtra(Settings.EXTRA_CHANNEL_ID, getApplicationInfo().uid);
                        intent.putExtra("app_package", getPackageName());
                        intent.putExtra("app_uid", getApplicationInfo().uid);
                        startActivity(intent);
                    } catch (Exception e) {
                        // If the notification settings screen cannot be started, the app details
                        // page is opened instead.
                        Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        mIntent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(mIntent);
                    }
                } else {
                    JSUtil.execCallback(requestPermissionEvent.getiWebview(), callbackId, result, JSUtil.ERROR, false);
                    requestPermissionEvent = null;
                }
            });
            dialog.show();
        }
    }
}
