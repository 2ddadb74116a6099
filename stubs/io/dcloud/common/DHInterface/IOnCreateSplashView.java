package io.dcloud.common.DHInterface;

import android.content.Context;

/**
 * Stand-in for the io.dcloud hybrid host's splash callback: created when a web app starts,
 * closed when it has loaded.
 */
public interface IOnCreateSplashView {
    Object onCreateSplash(Context context);

    void onCloseSplash();
}
