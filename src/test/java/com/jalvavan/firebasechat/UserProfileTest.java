/*
 * Walks the profile screen opened from MyChat's menu. It checks that the stored name, phone and
 * status are shown, and that edited values are saved exactly as typed, newline and markup
 * included. An empty name is refused with an error and writes neither field. The back image
 * finishes the activity.
 */
package com.jalvavan.firebasechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.jalvavan.firebasechat.ActivityClass.UserProfile;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UserProfileTest extends ChatTest {

    @Test
    public void profileShowsSavesAndRefusesAnEmptyName() {
        MainScreenTest.users();
        put("User/u1/status", "first");
        MyChat chat = MainScreenTest.launchMyChat();
        shadowOf(chat).clickMenuItem(R.id.menuprofile);
        // Builds UserProfile from the intent MyChat started for it, so the activity sees the same
        // extras.
        UserProfile profile = Robolectric.buildActivity(UserProfile.class, MainScreenTest.opened(chat, UserProfile.class)).setup().get();
        // Runs the posted database events so the fields hold the stored values before they are
        // read.
        idle();
        EditText name = (EditText) profile.findViewById(R.id.name_up);
        EditText status = (EditText) profile.findViewById(R.id.status_up);
        assertEquals("asha", name.getText().toString());
        assertEquals("9000000001", ((TextView) profile.findViewById(R.id.phone_up)).getText().toString());
        assertEquals("first", status.getText().toString());

        name.setText("Asha K");
        status.setText("At work\n<b>later</b>");
        profile.findViewById(R.id.save_up).performClick();
        idle();
        assertEquals("Asha K", read("User/u1/name"));
        assertEquals("At work\n<b>later</b>", read("User/u1/status"));

        name.setText("");
        status.setText("changed");
        profile.findViewById(R.id.save_up).performClick();
        idle();
        // Status was also changed, but both reads below still show the earlier values, so the
        // refusal blocks the whole save.
        assertEquals("Name Should be not Empty", name.getError().toString());
        assertEquals("Asha K", read("User/u1/name"));
        assertEquals("At work\n<b>later</b>", read("User/u1/status"));

        profile.findViewById(R.id.backImg_up).performClick();
        assertTrue(profile.isFinishing());
    }
}
