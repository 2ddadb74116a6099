/*
 * Bottom-anchored share sheet with two share targets and a close icon. Its layout and views are
 * built in onCreate, which casts the constructor's context to Activity to read the screen width,
 * so the dialog must be created with an Activity. Choosing a target passes 1 (tv_share_circle) or
 * 2 (tv_share_friend) to the optional listener and then dismisses; the close icon only dismisses.
 */
package com.fenberia.coffice.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberia.coffice.R;

public class ShareDialog extends Dialog{
    private OnShareClickListener onShareClickListener;

    public ShareDialog(Context context) {
        super(context, R.style.ShareDialog);
        // Kept for onCreate, which runs later, when the dialog is first shown or created, and
        // needs the Activity's window manager.
        this.context=context;
    }

    private TextView tvShareCircle, tvShareFriend;
    private ImageView ivShareClose;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        setContentView(R.layout.layout_share_dialog);

        // 获取屏幕宽度
        Display display = ((Activity) context).getWindowManager()
                .getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        window.setWindowAnimations(R.style.shareDialogStyle);

        setCancelable(true);
        // initView must run before initListener, since the listeners are attached to the views it
        // looks up.
        initView();
        initListener();
    }

    private void initListener() {
        tvShareCircle.setOnClickListener(v->onclick(v));
        tvShareFriend.setOnClickListener(v->onclick(v));
        ivShareClose.setOnClickListener(v->onclick(v));
    }

    /**
     * The listener is optional; with none set, the share entries just close the dialog.
     */
    private void onclick(View v) {
        switch (v.getId()){
            case R.id.iv_share_close:
                dismiss();
                break;
            case R.id.tv_share_circle:
                if (onShareClickListener!=null){
                    onShareClickListener.onShare(1);
                }
                dismiss();
                break;
            case R.id.tv_share_friend:
                if (onShareClickListener!=null){
                    onShareClickListener.onShare(2);
                }
                dismiss();
                break;
        }
    }

    private void initView() {
        ivShareClose = findViewById(R.id.iv_share_close);
        tvShareFriend= findViewById(R.id.tv_share_friend);
        tvShareCircle= findViewById(R.id.tv_share_circle);
    }

    public void setOnShareClickListener(OnShareClickListener listener){
        // Can be set before or after the dialog is shown, since onclick reads the field at tap
        // time.
        this.onShareClickListener=listener;
    }

    /**
     * share click listener
     */
    public interface OnShareClickListener{
        /**
         * on share
         * @param shareType shareType
         */
        void onShare(int shareType);
    }

}
