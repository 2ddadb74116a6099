/*
 * Shows a full-screen advertisement image whose aspect ratio best matches the screen, for an
 * AdvertisementVo passed in as JSON. The page closes by one of three paths: the skip button, a tap
 * on the image that first forwards the ad JSON to PushPlugin.jumpH5Advertisement, or a countdown
 * on a background thread. Each path goes through finishThis, which posts a CheckVersionEvent and
 * plays the exit animation. The isJump flag keeps the countdown from closing a page that a tap
 * already closed.
 */
package com.fenberia.coffice.module.advertisement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenberia.coffice.R;
import com.fenberia.coffice.base.BaseActivity;
import com.fenberia.coffice.bean.AdvertisementVo;
import com.fenberia.coffice.event.CheckVersionEvent;
import com.fenberia.coffice.plugin.PushPlugin;
import com.fenberia.coffice.tools.Logger;
import com.google.gson.Gson;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class AdvertisementActivity extends BaseActivity {

    /**
     * Deserialized from the "data" extra in onCreate; it is null if that extra is missing.
     */
    private AdvertisementVo advertisementVo;

    private ImageView ivAdvBac;
    private Button btnAdvSkip;
    private boolean isJump = false;

    public static void start(Context context, AdvertisementVo advertisementVo) {
        Intent intent = new Intent(context, AdvertisementActivity.class);
        // The bean travels as a JSON string under "data", which onCreate parses back with Gson.
        intent.putExtra("data", new Gson().toJson(advertisementVo));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupImmersiveStatusBar();
        setContentView(R.layout.activity_advertisement);
        String data = getIntent().getStringExtra("data");
        advertisementVo = new Gson().fromJson(data, AdvertisementVo.class);
        // initView must run first, since initData loads into ivAdvBac and initListener attaches to
        // both views.
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        btnAdvSkip.setOnClickListener(this::onClick);
        ivAdvBac.setOnClickListener(this::onClick);
    }

    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_adv_skip:
                isJump = true;
                finishThis();
                break;
            case R.id.iv_adv_bac:
                // Without ad data the tap is ignored, and the page stays until skip or the
                // countdown closes it.
                if (advertisementVo == null)
                    return;
                isJump = true;
                String data = new Gson().toJson(advertisementVo);
                PushPlugin.jumpH5Advertisement(data);
                finishThis();
                break;
        }
    }

    private void initData() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Real metrics include the system bars, so the ratio describes the whole physical screen.
        display.getRealMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        Logger.i("广告页 ", " 宽：" + width + " 高：" + height);
        // Example: a 1080 x 2340 screen gives 2340/1080 ≈ 2.167. A 1080 x 1920 image gives 1.778,
        // a diff of 0.389, while a 1242 x 2688 image gives 2.164, a diff of about 0.002, so the
        // second image wins.
        double defaultAspectRatio = height * 1.0 / width;
        // The start value is far larger than any realistic difference, so the first image that has
        // both sizes becomes the candidate.
        double currentDifference = 100000d;
        AdvertisementVo.ImagesBean imagesBean = null;
        // 选取宽高比与屏幕最接近的图片
        for (AdvertisementVo.ImagesBean bean : advertisementVo.getImages()) {
            // Images lacking width or height are skipped; if none has both, no image is loaded,
            // but the countdown still runs.
            if (TextUtils.isEmpty(bean.getHeight()) || TextUtils.isEmpty(bean.getWidth()))
                continue;
            int iHeight = Integer.valueOf(bean.getHeight());
            int iWidth = Integer.valueOf(bean.getWidth());
            double aspectRatioI = iHeight * 1.0 / iWidth;
            double diff = Math.abs(aspectRatioI - defaultAspectRatio);
            // The strict comparison keeps the earlier image on an exact tie.
            if (diff < currentDifference) {
                currentDifference = diff;
                imagesBean = bean;
            }
            Logger.i("广告页页面", "width:" + bean.getWidth() + " height:" + bean.getHeight() +
                    "currentDifference： " + currentDifference + " diff:" + diff + " aspectRatioI:" + aspectRatioI + " aspectRatio:" + defaultAspectRatio);
        }
        if (imagesBean != null)
            Glide.with(this).load(imagesBean.getUrl()).into(ivAdvBac);

        // A single-thread executor runs the sleep off the UI thread; calling shutdown after
        // execute lets the queued countdown finish and then lets the thread end.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(), r -> new Thread(r));
        threadPoolExecutor.execute(this::startCountdown);
        threadPoolExecutor.shutdown();
    }

    private void startCountdown() {
        Integer displayTime = advertisementVo.getDisplayTime() == null ? null : Integer.valueOf(advertisementVo.getDisplayTime());
        try {
            // A missing display time or 0 falls back to 5 seconds. Otherwise the value is in seconds, so 3
            // sleeps 3000 ms.
            if (displayTime == null || displayTime.equals(0)) {
                Thread.sleep(5 * 1000);
            } else {
                Thread.sleep(displayTime * 1000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // isJump means skip or an image tap already called finishThis. It is read on the UI thread,
        // where taps set it, which avoids a second finish and a second CheckVersionEvent.
        runOnUiThread(() -> {
            if (!isJump)
                finishThis();
        });
    }

    private void finishThis() {
        // The event is posted on every close path, before finish.
        EventBus.getDefault().post(new CheckVersionEvent());
        finish();
        // Called right after finish so the custom animations apply to this exit.
        overridePendingTransition(R.anim.h5in, R.anim.storeout);
    }

    private void initView() {
        ivAdvBac = findViewById(R.id.iv_adv_bac);
        btnAdvSkip = findViewById(R.id.btn_adv_skip);
    }

}
