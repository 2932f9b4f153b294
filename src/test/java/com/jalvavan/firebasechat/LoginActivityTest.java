/*
 * Drives the sign-in screen that the manifest launches. Each flow types a number, sends it, and
 * reads the six-digit code from the newest log entry tagged PhoneAuthProvider. Verifying with that
 * code then leads either to the registration form or straight to MyChat. The tests check which
 * layouts are visible, the error texts on the fields, the record written under User/<uid>, and the
 * uid stored in the "mychat" preferences. Every helper acts on the activity from the latest
 * launch().
 */
package com.jalvavan.firebasechat;

import static com.jalvavan.firebasechat.MainScreenTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.jalvavan.firebasechat.ActivityClass.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class LoginActivityTest extends ChatTest {

    /**
     * Replaced on each launch(), so edit, click and shown always act on the newest screen.
     */
    private LoginActivity activity;

    /** As the host launches the app: the manifest's launcher activity. */
    private void launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the manifest's launcher activity is no longer LoginActivity.
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        activity = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    private EditText edit(int id) {
        return (EditText) activity.findViewById(id);
    }

    private void click(int id) {
        // Idles after the click so the work started by the click has finished before the next
        // check.
        activity.findViewById(id).performClick();
        idle();
    }

    private int shown(int id) {
        // Returns View.VISIBLE, INVISIBLE or GONE.
        return activity.findViewById(id).getVisibility();
    }

    /** The code in the newest "SMS" that the sign-in stand-in wrote to the log. */
    private static String smsCode() {
        // The newest entry is the last one in the list, and the code is the last six characters of
        // its message. If no code has been logged yet, get(-1) throws.
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("PhoneAuthProvider");
        String text = sms.get(sms.size() - 1).msg;
        return text.substring(text.length() - 6);
    }

    /**
     * The order matters: the code can only be read from the log after send has been clicked.
     */
    private void signIn(String number) {
        edit(R.id.mobileno_login).setText(number);
        click(R.id.sendotpbtn);
        edit(R.id.otpsendEdit_login).setText(smsCode());
        click(R.id.varificationotpbtn);
    }

    @Test
    public void launcherShowsNumberEntryAndSend() {
        launch();
        assertEquals(View.VISIBLE, shown(R.id.mobileno_login));
        assertEquals(View.VISIBLE, shown(R.id.sendotpbtn));
        assertEquals(View.GONE, shown(R.id.otplayout_login));
    }

    @Test
    public void newNumberRegistersAndOpensMyChat() {
        launch();
        signIn("9876543210");
        // An unknown number leads to the name form, with the number already filled in.
        assertEquals(View.VISIBLE, shown(R.id.emaillayout_login));
        assertEquals("9876543210", edit(R.id.mno2).getText().toString());

        edit(R.id.name_login2).setText("asha");
        click(R.id.singn);

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The phone number is stored under mailid, and a newly registered user is marked online
        // with lower-case "yes".
        assertEquals(map("name", "asha", "mailid", "9876543210", "online", "yes"), read("User/" + uid));
        assertEquals(uid, activity.getSharedPreferences("mychat", Context.MODE_PRIVATE).getString("uid", ""));
        opened(activity, MyChat.class);
    }

    @Test
    public void returningNumberOpensMyChatWithoutTheForm() {
        launch();
        // This first sign-in only finds out the uid. The record is then planted as if the user had
        // registered, and the stored uid is cleared so the second launch starts signed out.
        signIn("9123456780");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        put("User/" + uid, map("name", "ravi", "mailid", "9123456780", "online", "No"));
        signedInAs("");

        launch();
        signIn("9123456780");
        // Because a record already exists, the form stays hidden and MyChat opens directly.
        assertEquals(View.GONE, shown(R.id.emaillayout_login));
        assertEquals(uid, activity.getSharedPreferences("mychat", Context.MODE_PRIVATE).getString("uid", ""));
        opened(activity, MyChat.class);
    }

    @Test
    public void checkedMistakes() {
        launch();
        // Five digits are refused before any code is sent, so the code step stays hidden.
        edit(R.id.mobileno_login).setText("98765");
        click(R.id.sendotpbtn);
        assertEquals("Invalid No", edit(R.id.mobileno_login).getError().toString());
        assertEquals(View.GONE, shown(R.id.otplayout_login));

        edit(R.id.mobileno_login).setText("9000000001");
        click(R.id.sendotpbtn);
        assertEquals(View.VISIBLE, shown(R.id.otplayout_login));
        click(R.id.varificationotpbtn);
        assertEquals("Enter Otp", edit(R.id.otpsendEdit_login).getError().toString());

        String code = smsCode();
        // Picks a code that is certain to differ from the one actually sent.
        edit(R.id.otpsendEdit_login).setText(code.equals("000000") ? "000001" : "000000");
        click(R.id.varificationotpbtn);
        assertEquals(View.GONE, shown(R.id.emaillayout_login));
        // A wrong code neither shows the form nor starts any activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Resend sends a new code, and that one signs in; an empty name is refused.
        click(R.id.resend_login);
        assertNotEquals(View.GONE, shown(R.id.varificationotpbtn));
        edit(R.id.otpsendEdit_login).setText(smsCode());
        click(R.id.varificationotpbtn);
        assertEquals(View.VISIBLE, shown(R.id.emaillayout_login));
        click(R.id.singn);
        assertEquals("Name Should be not Empty", edit(R.id.name_login2).getError().toString());
        // The refused empty name leaves the User node without any record.
        assertNull(read("User"));

        launch();
        // Ten characters are refused when some are not digits, so the check is not on length
        // alone.
        edit(R.id.mobileno_login).setText("98765abcde");
        click(R.id.sendotpbtn);
        assertEquals("Invalid No", edit(R.id.mobileno_login).getError().toString());
        // No code was sent, so a code typed in is refused and can be validated once one comes.
        edit(R.id.otpsendEdit_login).setText("123456");
        click(R.id.varificationotpbtn);
        assertEquals("Otp not sent", edit(R.id.otpsendEdit_login).getError().toString());
        assertEquals(View.VISIBLE, shown(R.id.varificationotpbtn));
        // Back from the code step returns to the number entry.
        activity.onBackPressed();
        assertEquals(View.GONE, shown(R.id.otplayout_login));
        assertEquals(View.VISIBLE, shown(R.id.phonelayout_login));
    }
}
