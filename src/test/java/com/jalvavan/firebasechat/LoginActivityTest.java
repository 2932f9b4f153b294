package com.jalvavan.firebasechat;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.jalvavan.firebasechat.ActivityClass.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherShowsNumberEntryAndSend() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mobileno_login).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sendotpbtn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.otplayout_login).getVisibility());
    }
}
