package io.dcloud.common.DHInterface;

/**
 * Stand-in for the io.dcloud hybrid host's frame around a web view: gives its web app.
 */
public interface IFrameView {
    IApp obtainApp();
}
