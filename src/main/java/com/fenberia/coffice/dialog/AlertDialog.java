/*
 * Two-button dialog whose title, message and button texts are fixed at construction. Either button
 * reports its index to the optional listener, PRIMARY (0) or SECONDARY (1), and then closes the
 * dialog, so the listener runs before dismissal and need not dismiss it itself.
 */
package com.fenberia.coffice.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenberia.coffice.R;

/**
 * Description: 带标题、内容和两个按钮的提示对话框
 */

public class AlertDialog extends Dialog{
    public static final int PRIMARY = 0;
    public static final int SECONDARY = 1;
    private OnButtonClickListener mOnButtonClickListener;

    public AlertDialog(Context context, String title, String content,  String buttonPrimary,String buttonSecondary) {
        super(context);
        // The layout is set first because the findViewById calls below search it; before this they
        // would return null.
        setContentView(R.layout.layout_alert_dialog);

        TextView tvTitle= findViewById(R.id.alert_title);
        TextView tvContent = findViewById(R.id.alert_content);
        TextView tvPrimary = findViewById(R.id.alert_button_primary);
        TextView tvSecondary = findViewById(R.id.alert_button_secondary);

        tvTitle.setText(title);
        tvContent.setText(content);
        tvPrimary.setText(buttonPrimary);
        tvSecondary.setText(buttonSecondary);


        tvPrimary.setOnClickListener(v -> onClick(v));
        tvSecondary.setOnClickListener(v -> onClick(v));
    }

    /**
     * Each branch dismisses even with no listener set, so a tap always closes the dialog.
     */
    private void onClick(View v) {
        switch (v.getId()){
            case R.id.alert_button_primary:
                if (mOnButtonClickListener!=null){
                    mOnButtonClickListener.onButtonClick(PRIMARY);
                }
                dismiss();
                break;
            case R.id.alert_button_secondary:
                if (mOnButtonClickListener!=null){
                    mOnButtonClickListener.onButtonClick(SECONDARY);
                }
                dismiss();
                break;
            default:
                dismiss();
                break;
        }
    }

    /**
     * 设置点击按钮点击监听
     */
    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        // Can be set any time before a button is tapped; passing null makes taps just close the
        // dialog.
        mOnButtonClickListener = onButtonClickListener;
    }

    /**
     * 按钮点击监听
     */
    public interface OnButtonClickListener{
        /**
         * 点击事件监听
         * @param type 点击按钮索引，从0开始计数
         */
        void onButtonClick(int type);
    }
}
