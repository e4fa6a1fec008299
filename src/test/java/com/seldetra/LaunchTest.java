/*
 * Checks that launching with no stored user shows the login screen: username, password and login
 * are all visible once the launch settles.
 */
package com.seldetra;

import android.app.Activity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class LaunchTest extends Hosted {

    @Test
    public void freshInstallStartsAtTheLoginScreen() {
        Activity activity = Host.launch().get();

        assertTrue(activity.findViewById(R.id.username).isShown());
        assertTrue(activity.findViewById(R.id.password).isShown());
        assertTrue(activity.findViewById(R.id.login).isShown());
    }
}
