package com.fenberia.coffice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenberia.coffice.module.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Launches that the test itself ends, as a user leaving the app before starting it again. */
public abstract class RelaunchSupport extends AppTestSupport {

    protected static ActivityController<MainActivity> open() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    protected static void close(ActivityController<?> controller) {
        controller.pause().stop().destroy();
        idle();
    }

    /** Waits for the activity that the start flow opens and returns its intent. */
    protected static Intent nextStarted(Activity main) {
        waitUntil("the next screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The first launch: consent agreed, the guide opened, then the app closed. */
    protected static void firstLaunch() {
        ActivityController<MainActivity> first = open();
        waitForDialog().findViewById(R.id.btn_agree).performClick();
        nextStarted(first.get());
        close(first);
    }
}
