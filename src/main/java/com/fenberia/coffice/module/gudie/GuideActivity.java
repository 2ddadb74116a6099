/*
 * Shows a swipeable three-page image guide. When the last image is tapped, it posts a
 * CheckVersionEvent on the default EventBus and closes with a custom transition. onCreate runs
 * initView, initData and initListener in that order. The pager must be found before its adapter is
 * set, and the fragment list must be filled before the last page gets its click listener. Only the
 * last page is given a listener, so taps on earlier pages do nothing here.
 */
package com.fenberia.coffice.module.gudie;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.fenberia.coffice.R;
import com.fenberia.coffice.base.BaseActivity;
import com.fenberia.coffice.event.CheckVersionEvent;
import com.fenberia.coffice.module.gudie.adapter.GuidePagerAdapter;
import com.fenberia.coffice.module.gudie.fragments.GuideFragment;
import com.fenberia.coffice.tools.DeviceTool;
import com.fenberia.coffice.tools.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GuideActivity extends BaseActivity {

    private ViewPager vpGuide;
    private List<Fragment> fragments;

    public static void start(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupImmersiveStatusBar();
        setContentView(R.layout.activity_guide);
        initView();
        initData();
        initListener();
    }

    /**
     * Assumes the list is non-empty and its last page is a GuideFragment. Tapping the final image
     * closes the guide. After recreation the pager shows the last page that the fragment manager
     * restored (under the adapter's tag), not the new one in the list.
     */
    private void initListener() {
        // The tag is built from the pager id and the last index, so with three pages it ends in
        // ":2". A fragment found under that tag was restored by the fragment manager and is the
        // one actually on screen.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_guide + ":" + (fragments.size() - 1));
        ((GuideFragment) (restored != null ? restored : fragments.get(fragments.size() - 1))).setOnImageClickListener(() -> onGuideClose());
    }

    private void onGuideClose() {
        // 发送检查版本事件
        EventBus.getDefault().post(new CheckVersionEvent());
        finish();
        // Called right after finish so these two animations replace the default exit transition.
        overridePendingTransition(R.anim.h5in, R.anim.storeout);
    }

    private void initData() {
        fragments = new ArrayList<>();
        // DeviceTool.is189 selects the 18_9 image set and otherwise the 16_9 set. Both sets have
        // three pages, so the last index is 2 either way.
        if(DeviceTool.is189(this)) {
            Logger.i("引导页","18/9");
            // 引导图片
            fragments.add(GuideFragment.newInstance(R.drawable.img_guide_18_9_1));
            fragments.add(GuideFragment.newInstance(R.drawable.img_guide_18_9_2));
            fragments.add(GuideFragment.newInstance(R.drawable.img_guide_18_9_3));
        }else {
            Logger.i("引导页","16/9");
            // 引导图片
            fragments.add(GuideFragment.newInstance(R.drawable.img_guide_16_9_1));
            fragments.add(GuideFragment.newInstance(R.drawable.img_guide_16_9_2));
            fragments.add(GuideFragment.newInstance(R.drawable.img_guide_16_9_3));
        }

        vpGuide.setAdapter(new GuidePagerAdapter(getSupportFragmentManager(), fragments));

    }

    private void initView() {
        vpGuide = findViewById(R.id.vp_guide);
    }

}
