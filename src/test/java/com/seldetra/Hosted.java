package com.seldetra;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests that run the app under Robolectric. Robolectric keeps one class loader for many
 * tests, so the app's process-wide singletons are dropped after each test, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Hosted {

    @After
    public void endProcess() {
        Host.endProcess();
    }
}
