/*
 * Sizes a SurfaceView to its current width, with a height scaled to keep the camera preview's
 * aspect ratio. The width and height fields start at -1, which means onMeasure falls back to
 * normal measuring. resize fills them in on the UI thread, sets the surface buffer to the preview
 * size and requests a new layout.
 */
package com.fenberia.coffice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 默认最大尺寸
 */
public class FaceSurfaceView extends SurfaceView {

    /**
     * 指定宽度
     */
    private int width = -1;
    /**
     * 指定高度
     */
    private int height = -1;

    public FaceSurfaceView(Context context) {
        this(context, null);
    }

    public FaceSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FaceSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both values must be set. If either is still -1, the view measures the usual way.
        if (-1 != width && -1 != height) {
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void resize(final int previewWidth, final int previewHeight) {
        // Posting moves the work onto the view's UI-thread queue, so getWidth is read there rather
        // than in the caller.
        post(new Runnable() {

            @Override
            public void run() {
                int parentW = getWidth();
                // 基于显示宽度按预览比例计算高度
                int surfaceH = parentW * previewHeight / previewWidth;
                // For example, with a width of 1080 and a 640x480 preview, the height is
                // 1080*480/640 = 810. Integer division truncates the result. A previewWidth of
                // zero throws ArithmeticException. Skipping unchanged sizes avoids needless layout
                // passes.
                if (width != parentW || height != surfaceH) {
                    width = parentW;
                    height = surfaceH;
                    // The buffer keeps the preview's resolution, while the on-screen size comes
                    // from onMeasure. The buffer is scaled to fit the view.
                    getHolder().setFixedSize(previewWidth, previewHeight);
                    requestLayout();
                    invalidate();
                }
            }
        });

    }
}
