package io.dcloud.application;

import android.app.Application;

/**
 * Stand-in for the io.dcloud hybrid host's application base class: a plain Application.
 */
public class DCloudApplication extends Application {
}
