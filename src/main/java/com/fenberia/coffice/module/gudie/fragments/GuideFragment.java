/*
 * Displays one guide image and forwards taps on it to an optional OnImageClickListener. The
 * image's drawable id travels in the fragment arguments. newInstance stores the id, onCreate reads
 * it back, and onCreateView inflates the layout, then binds the view, the image and the click
 * handler in that order. The listener lives only in a field, so a fragment the system recreates
 * has none until its host sets it again.
 */
package com.fenberia.coffice.module.gudie.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenberia.coffice.R;
import com.fenberia.coffice.base.BaseFragment;

public class GuideFragment extends BaseFragment {

    // 引导页图片参数键
    private static final String ARG_IMG_SOURCE = "imgurl";
    // 图片资源id
    private int imgSource;

    private View inflate;
    private ImageView ivFragment;
    private OnImageClickListener onImageClickListener;

    public GuideFragment() {
    }

    /**
     * 获取实例
     * @param imgSource 图片资源id
     * @return fragment
     */
    public static GuideFragment newInstance(int imgSource) {
        GuideFragment fragment = new GuideFragment();
        Bundle args = new Bundle();
        // The id goes in the arguments bundle rather than a field so it is available again after
        // the fragment is recreated.
        args.putInt(ARG_IMG_SOURCE, imgSource);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments imgSource stays 0, which initData treats as no image.
            imgSource = getArguments().getInt(ARG_IMG_SOURCE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.fragment_guide, container, false);
        // initView must run first because initData and initListener both use ivFragment.
        initView();
        initData();
        initListener();
        return inflate;
    }

    private void initListener() {
        ivFragment.setOnClickListener(this::onImgClick);
    }

    /**
     * 图片点击
     */
    public void onImgClick(View view){
        // Taps are ignored until a host sets a listener, so a plain page does nothing when
        // clicked.
        if(onImageClickListener!=null){
            onImageClickListener.onClick();
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Resource id 0 is skipped, so the ImageView keeps whatever its layout gives it.
        if(imgSource!=0) {
            ivFragment.setImageResource(imgSource);
        }
    }

    private void initView() {
        ivFragment = inflate.findViewById(R.id.iv_fragment);
    }

    /**
     * 设置图片监听
     */
    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    public interface OnImageClickListener{
        void onClick();
    }
}
