package com.seldetra;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.seldetra.system.AppSettings;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends Hosted {

    @Test
    public void loginWithAUserOfTheDataBringsTheMenuFromTheStandIn() {
        Activity activity = Host.launch().get();

        Host.login(activity, "anna", "anna2027");

        assertNotNull(AppSettings.getInstance().getUser());
        assertEquals(101, AppSettings.getInstance().getUser().getUserId());
        RecyclerView menu = activity.findViewById(R.id.nav_menu);
        assertEquals(7, menu.getAdapter().getItemCount());
    }
}
