/*
 * Opens the chat for cid 1 between u1 and u2 after seeding both users and the conversation. The
 * screen is a list of day groups, and each group holds a nested list of messages. screen()
 * flattens both lists into day labels and "side tick text" lines. The tests cover grouping and
 * order, seen marking, sending, the tick on a reused row, the typing marker under
 * Type/<cid>/<uid>, listeners stopping after destroy, and the profile reached from the header. The
 * tall-screen qualifier keeps every row laid out, so findViewHolderForAdapterPosition finds it.
 */
package com.jalvavan.firebasechat;

import static com.jalvavan.firebasechat.MainScreenTest.DAY;
import static com.jalvavan.firebasechat.MainScreenTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvavan.firebasechat.ActivityClass.OneToOne;
import com.jalvavan.firebasechat.ActivityClass.PersonalInfoActivity;
import com.jalvavan.firebasechat.AdapterAll.AdapterRV;
import com.jalvavan.firebasechat.ClassFile.ChatMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The one-to-one chat between me (u1) and ravi (u2), and someone's profile; a tall screen shows all. */
@Config(qualifiers = "h2000dp")
public class OneToOneTest extends ChatTest {

    /**
     * Taken once per test instance. JUnit builds a new instance for each test, so each test places
     * its messages relative to its own moment.
     */
    private final long now = System.currentTimeMillis();

    private OneToOne open() {
        return openChat().get();
    }

    /**
     * Data is seeded before the activity is built, so its first callbacks already see it. The
     * controller is returned so a test can drive the lifecycle.
     */
    private ActivityController<OneToOne> openChat() {
        put("User/u1", map("name", "asha", "mailid", "9000000001", "online", "yes"));
        put("User/u2", map("name", "ravi", "mailid", "9000000002", "online", "yes"));
        put("conversation/-1", map("cid", "1", "users", "u1,u2", "sender", "u2", "lastmsg", "today", "seen", "No", "time", "" + now));
        signedInAs("u1");
        Intent intent = new Intent().putExtra("uid", "u2").putExtra("name", "ravi").putExtra("cid", "1");
        ActivityController<OneToOne> controller = Robolectric.buildActivity(OneToOne.class, intent).setup();
        idle();
        return controller;
    }

    private static void message(String key, String text, String sender, String seen, long time) {
        // Every message belongs to cid 1, and its time is stored as epoch milliseconds in text.
        put("Message/" + key, map("Msg", text, "Cid", "1", "sender", sender, "seen", seen, "time", "" + time));
    }

    /** Each day group's label followed by its messages, top to bottom as the screen shows them. */
    private static List<String> screen(Activity activity) {
        List<String> shown = new ArrayList<>();
        RecyclerView days = (RecyclerView) activity.findViewById(R.id.rvdataa);
        // Walks from the last position to position 0. Adapter position 0 holds the newest day,
        // which sits at the bottom of the screen.
        for (int d = days.getAdapter().getItemCount() - 1; d >= 0; d--) {
            View day = days.findViewHolderForAdapterPosition(d).itemView;
            shown.add(((TextView) day.findViewById(R.id.date_chid_date)).getText().toString());
            RecyclerView messages = (RecyclerView) day.findViewById(R.id.child_recycleView);
            for (int m = messages.getAdapter().getItemCount() - 1; m >= 0; m--) {
                View row = messages.findViewHolderForAdapterPosition(m).itemView;
                // The row layout's horizontal gravity tells the sides apart: RIGHT for my
                // messages, anything else counts as left.
                int side = ((LinearLayout) row.findViewById(R.id.itemlayout)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
                ImageView tick = (ImageView) row.findViewById(R.id.readtextimg);
                // The tick is identified by the drawable resource it was created from. A hidden
                // tick gives 0 and adds no word.
                int tickId = tick.getVisibility() == View.VISIBLE ? shadowOf(tick.getDrawable()).getCreatedFromResId() : 0;
                shown.add((side == Gravity.RIGHT ? "right " : "left ")
                        + (tickId == R.drawable.doubletick ? "seen " : tickId == R.drawable.unread ? "unread " : "")
                        + ((TextView) row.findViewById(R.id.textmessage1)).getText().toString().trim());
            }
        }
        return shown;
    }

    @Test
    public void messagesGroupedByDayOnTheirSidesAndMarkedSeen() {
        String older = new SimpleDateFormat("dd-MM-yyyy").format(now - 10 * DAY);
        message("-1", "long ago", "u2", "No", now - 10 * DAY);
        message("-1a", "some days ago", "u1", "No", now - 3 * DAY);
        message("-2", "mine yesterday", "u1", "Yes", now - DAY);
        // The newline and the markup must appear literally, not rendered as HTML.
        message("-3", "line one\n<b>as typed</b>", "u2", "No", now - 1000);
        message("-4", "mine today", "u1", "No", now);
        // The Cid 2 message belongs to another chat, and the message with no time is never listed
        // either.
        put("Message/-5", map("Msg", "other chat", "Cid", "2", "sender", "u3", "seen", "No", "time", "" + now));
        put("Message/-6", map("Msg", "no time", "Cid", "1", "sender", "u1", "seen", "No"));
        OneToOne activity = open();

        assertEquals("Ravi", ((TextView) activity.findViewById(R.id.captionname_one)).getText().toString());
        assertEquals("Online", ((TextView) activity.findViewById(R.id.onlinestatus_one)).getText().toString());
        List<String> expected = new ArrayList<>();
        expected.add(older);
        expected.add("left long ago");
        expected.add(new SimpleDateFormat("dd-MM-yyyy").format(now - 3 * DAY));
        expected.add("right unread some days ago");
        expected.add("Yesterday");
        expected.add("right seen mine yesterday");
        expected.add("Today");
        expected.add("left line one\n<b>as typed</b>");
        expected.add("right unread mine today");
        assertEquals(expected, screen(activity));
        // Drawn again, as after a scroll, each day keeps its order.
        ((RecyclerView) activity.findViewById(R.id.rvdataa)).getAdapter().notifyDataSetChanged();
        // Gives the re-layout a second to run before the screen is read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(expected, screen(activity));
        // Opening the chat marks the other side's messages as "Yes". My own message -4 stays "No",
        // the conversation's seen becomes "Yes" because its last sender is u2, and the other
        // chat's message is untouched.
        assertEquals("Yes", read("Message/-1/seen"));
        assertEquals("Yes", read("Message/-3/seen"));
        assertEquals("No", read("Message/-4/seen"));
        assertEquals("Yes", read("conversation/-1/seen"));
        assertEquals("No", read("Message/-5/seen"));
    }

    @Test
    public void sendWritesConversationAndMessageButNotBlankInput() {
        OneToOne activity = open();
        TextView input = (TextView) activity.findViewById(R.id.messagetext);
        // Input made only of spaces writes nothing.
        input.setText("   ");
        activity.findViewById(R.id.fag1).performClick();
        idle();
        assertNull(read("Message"));

        input.setText("hello\nthere");
        activity.findViewById(R.id.fag1).performClick();
        idle();
        assertEquals("", input.getText().toString());
        Map<?, ?> conversation = (Map<?, ?>) read("conversation/-1");
        assertEquals("hello\nthere", conversation.get("lastmsg"));
        assertEquals("No", conversation.get("seen"));
        assertEquals("u1", conversation.get("sender"));
        // The stored time is taken when the message is sent, so it is never earlier than now.
        assertTrue(Long.parseLong((String) conversation.get("time")) >= now);
        Map<?, ?> message = (Map<?, ?>) ((Map<?, ?>) read("Message")).values().iterator().next();
        // The message also carries senderName and receiver. Its time is compared with itself
        // because the exact value is not known in advance.
        assertEquals(map("Msg", "hello\nthere", "Cid", "1", "sender", "u1", "seen", "No", "senderName", "asha",
                "receiver", "u2", "time", (String) message.get("time")), message);
        List<String> expected = new ArrayList<>();
        expected.add("Today");
        expected.add("right unread hello\nthere");
        assertEquals(expected, screen(activity));
    }

    @Test
    public void reusedMessageRowShowsItsTick() {
        OneToOne activity = open();
        ArrayList<ChatMessage> messages = new ArrayList<>();
        // Row 0 is theirs; row 1 is mine and seen. Binding row 1 into row 0's holder must make the
        // tick visible again.
        messages.add(new ChatMessage("theirs", "1", "u2", "No", "" + now));
        messages.add(new ChatMessage("mine", "1", "u1", "Yes", "" + now));
        AdapterRV adapter = new AdapterRV(activity, messages, "u1", "u2");
        AdapterRV.ViewHolder row = adapter.createViewHolder((RecyclerView) activity.findViewById(R.id.rvdataa), 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.readtextimg).getVisibility());
    }

    /** Once the chat screen is gone, it no longer follows the messages or the typing marker. */
    @Test
    public void closedChatStopsListening() {
        ActivityController<OneToOne> controller = openChat();
        RecyclerView days = (RecyclerView) controller.get().findViewById(R.id.rvdataa);
        RecyclerView.Adapter<?> shown = days.getAdapter();
        controller.pause().stop().destroy();
        message("-1", "later", "u2", "No", now);
        // The other side's typing marker, which an open chat would show.
        put("Type/1/u2", "yes");
        idle();
        assertSame(shown, days.getAdapter());
        // The marker stays INVISIBLE even though u2 is now set to "yes".
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.typingtext).getVisibility());
    }

    @Test
    public void typingMarkerFollowsBothSides() {
        OneToOne activity = open();
        View typing = activity.findViewById(R.id.typingtext);
        View online = activity.findViewById(R.id.onlinestatus_one);
        assertEquals(View.INVISIBLE, typing.getVisibility());
        ((TextView) activity.findViewById(R.id.messagetext)).setText("h");
        idle();
        assertEquals("yes", read("Type/1/u1"));

        put("Type/1/u2", "yes");
        idle();
        // While the other side types, the marker replaces the online status; "No" swaps them back.
        assertEquals(View.VISIBLE, typing.getVisibility());
        assertEquals(View.INVISIBLE, online.getVisibility());
        put("Type/1/u2", "No");
        idle();
        assertEquals(View.INVISIBLE, typing.getVisibility());
        assertEquals(View.VISIBLE, online.getVisibility());
    }

    @Test
    public void headerOpensProfileWithStatusPictureAndBack() {
        OneToOne activity = open();
        put("User/u2/status", "At work\n<i>busy</i>");
        put("User/u2/image", "file:///none.png");
        activity.findViewById(R.id.profilelayout_one).performClick();
        Intent profile = opened(activity, PersonalInfoActivity.class);
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class, profile).setup().get();
        idle();
        assertEquals("Ravi", ((TextView) info.findViewById(R.id.name_pn)).getText().toString());
        // Status text with a newline and markup is shown literally; only the surrounding
        // whitespace is trimmed.
        assertEquals("At work\n<i>busy</i>", ((TextView) info.findViewById(R.id.status_pn)).getText().toString().trim());
        info.findViewById(R.id.expandedImage).performClick();
        // Tapping the picture opens it in a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        info.findViewById(R.id.backImg_pn).performClick();
        assertTrue(info.isFinishing());

        // Removing the status makes the profile show the default line.
        put("User/u2/status", null);
        activity.findViewById(R.id.imageprofile_one).performClick();
        info = Robolectric.buildActivity(PersonalInfoActivity.class, opened(activity, PersonalInfoActivity.class)).setup().get();
        idle();
        assertEquals("Hey there! i am useing Firebase Demo Chat", ((TextView) info.findViewById(R.id.status_pn)).getText().toString());
        activity.findViewById(R.id.back_one).performClick();
        assertTrue(activity.isFinishing());
    }
}
