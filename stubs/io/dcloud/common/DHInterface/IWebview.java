package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the io.dcloud hybrid host's web view handle, as plugins get it.
 */
public interface IWebview {
    Context getContext();

    Activity getActivity();

    void loadUrl(String url);

    IApp obtainApp();

    IFrameView obtainFrameView();
}
