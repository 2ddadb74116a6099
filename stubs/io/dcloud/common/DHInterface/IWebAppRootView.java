package io.dcloud.common.DHInterface;

import android.view.View;

/**
 * Stand-in for the io.dcloud hybrid host's root view of a web app: gives the view that shows it.
 */
public interface IWebAppRootView {
    View obtainMainView();
}
