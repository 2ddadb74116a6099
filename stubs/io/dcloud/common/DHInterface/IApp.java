package io.dcloud.common.DHInterface;

/**
 * Stand-in for the io.dcloud hybrid host's running web app.
 */
public interface IApp {
    IWebAppRootView obtainWebAppRootView();

    void setIAppStatusListener(IAppStatusListener listener);

    void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type);

    void unregisterSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type);

    /**
     * Told of the web app's state.
     */
    interface IAppStatusListener {
        boolean onStop();

        void onStart();

        void onPause(IApp oldApp, IApp newApp);

        String onStoped(boolean b, String s);
    }
}
