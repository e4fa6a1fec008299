package com.seldetra;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric, the app's host here, creates App and launches ActivityMain against the
 * conference API stand-in, and the screen's texts are printed. Not part of the normal test run:
 * `mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Activity activity = Host.launch().get();
        System.out.println("--- " + activity.getClass().getSimpleName() + " shows:");
        for (String text : Host.visibleTexts(activity)) {
            System.out.println(text);
        }
    }
}
