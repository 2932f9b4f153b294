/*
 * Covers MyChat's two pages and ListContects. The tests check the tabs, the online flag and the
 * menu; the contact list and how taps create or reuse conversations and number their cids; the
 * conversation list, with its order, time labels, bold unread text, online marker and long-press
 * delete; rows reused for another item; and that listeners stop once MyChat is destroyed. users()
 * seeds three users and signs in as u1. row, text and count read RecyclerViews, and opened()
 * checks the next activity that was started; the other test classes reuse opened() and DAY.
 */
package com.jalvavan.firebasechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.jalvavan.firebasechat.ActivityClass.ListContects;
import com.jalvavan.firebasechat.ActivityClass.OneToOne;
import com.jalvavan.firebasechat.ActivityClass.UserProfile;
import com.jalvavan.firebasechat.AdapterAll.AdapterChat;
import com.jalvavan.firebasechat.AdapterAll.AdapterContect;
import com.jalvavan.firebasechat.ClassFile.ConversationClass;
import com.jalvavan.firebasechat.ClassFile.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/** MyChat with its two pages (conversations, all contacts), and ListContects. */
public class MainScreenTest extends ChatTest {

    /**
     * 86,400,000 ms per day, used to place timestamps whole days in the past.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    /** Me (u1) and two others; u3 has a picture, u2 a status. */
    static void users() {
        put("User/u1", map("name", "asha", "mailid", "9000000001", "online", "No"));
        put("User/u2", map("name", "ravi", "mailid", "9000000002", "online", "yes", "status", "Busy"));
        put("User/u3", map("name", "meena", "mailid", "9000000003", "online", "No", "image", "file:///none.png"));
        // The writes above are only queued; launchMyChat() idles, and by then they have been
        // applied.
        signedInAs("u1");
    }

    /**
     * Idling after setup lets the database listeners fill both pages before any assertion.
     */
    static MyChat launchMyChat() {
        MyChat activity = Robolectric.buildActivity(MyChat.class).setup().get();
        idle();
        return activity;
    }

    static View row(Activity activity, int list, int position) {
        // Returns null for a row that is not laid out, and the next line then throws. Rows must
        // therefore be on screen.
        RecyclerView.ViewHolder holder = ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position);
        return holder.itemView;
    }

    static int count(Activity activity, int list) {
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }

    static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    static boolean bold(TextView text) {
        // A view with no typeface counts as not bold; otherwise the BOLD bit of its style decides.
        return text.getTypeface() != null && (text.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    static Intent opened(Activity activity, Class<?> expected) {
        // Each call removes the intent it returns from the shadow's queue, so successive calls
        // check successive starts. When nothing was started, next is null and this line throws.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void myChatTabsOnlineFlagAndMenu() {
        users();
        MyChat activity = launchMyChat();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.container);
        assertEquals("Chats", tabs.getTabAt(0).getText().toString());
        assertEquals("Contacts", tabs.getTabAt(1).getText().toString());
        assertNotNull(activity.findViewById(R.id.conversation_frag));
        assertNotNull(activity.findViewById(R.id.allcontact_frag));
        // Selecting a tab moves the pager, and moving the pager selects the tab.
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, tabs.getSelectedTabPosition());

        // Launching MyChat sets my own flag to lower-case "yes".
        assertEquals("yes", read("User/u1/online"));
        shadowOf(activity).clickMenuItem(R.id.menuprofile);
        opened(activity, UserProfile.class);
        FirebaseDatabase.getInstance().goOffline();
        // After the profile menu is used and the connection is dropped, the flag reads "No".
        assertEquals("No", read("User/u1/online"));

        signedInAs("");
        // With no stored uid, MyChat finishes at once and writes nothing under User.
        assertTrue(launchMyChat().isFinishing());
        assertNull(read("User/online"));
    }

    @Test
    public void contactsListedAndTapCreatesThenReusesConversation() {
        users();
        // u4 has no online field. The list below still has only two rows, so neither u1 nor u4
        // appears in it.
        put("User/u4", map("name", "noonline", "mailid", "9000000004"));
        MyChat activity = launchMyChat();
        assertEquals(2, count(activity, R.id.allcontact_frag));
        View ravi = row(activity, R.id.allcontact_frag, 0);
        // The stored name "ravi" is shown capitalised, and its first letter "R" stands in the
        // initial circle.
        assertEquals("Ravi", text(ravi, R.id.user).getText().toString());
        assertEquals("R", text(ravi, R.id.chartext).getText().toString());
        assertEquals("Busy", text(ravi, R.id.status_dddd).getText().toString());
        View meena = row(activity, R.id.allcontact_frag, 1);
        // meena has no status, so the default line is shown.
        assertEquals("Hey there! i am useing Firebase Demo Chat", text(meena, R.id.status_dddd).getText().toString());
        assertEquals(View.VISIBLE, meena.findViewById(R.id.myimg11_dd).getVisibility());
        // With a picture shown, the initial is made INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, meena.findViewById(R.id.chartext).getVisibility());

        ravi.performClick();
        idle();
        Intent chat = opened(activity, OneToOne.class);
        assertEquals("u2", chat.getStringExtra("uid"));
        assertEquals("ravi", chat.getStringExtra("name"));
        // The first conversation created gets cid "1".
        assertEquals("1", chat.getStringExtra("cid"));
        Map<?, ?> conversations = (Map<?, ?>) read("conversation");
        assertEquals(1, conversations.size());
        // A new conversation lists my uid first and has empty time, lastmsg and seen.
        assertEquals(map("cid", "1", "users", "u1,u2", "sender", "u1", "time", "", "lastmsg", "", "seen", ""), conversations.values().iterator().next());

        // A second tap on ravi reuses cid 1. meena gets cid 2, so exactly two records exist.
        ravi.performClick();
        idle();
        assertEquals("1", opened(activity, OneToOne.class).getStringExtra("cid"));
        meena.performClick();
        idle();
        assertEquals("2", opened(activity, OneToOne.class).getStringExtra("cid"));
        assertEquals(2, ((Map<?, ?>) read("conversation")).size());

        // The next cid follows the highest one, also when that is not the last conversation.
        put("conversation/-0", map("cid", "7", "users", "u5,u6"));
        put("User/u7", map("name", "zara", "mailid", "9000000007", "online", "No"));
        idle();
        // Rows follow the uids u2, u3, u7, so zara is at position 2.
        row(activity, R.id.allcontact_frag, 2).performClick();
        idle();
        // The highest existing cid is 7, so the new one becomes 8.
        assertEquals("8", opened(activity, OneToOne.class).getStringExtra("cid"));
    }

    @Test
    public void conversationsNewestFirstWithTimeLabelsAndDelete() {
        users();
        put("User/u5", map("name", "zara", "mailid", "9000000005", "online", "No"));
        long now = System.currentTimeMillis();
        put("conversation/-1", map("cid", "1", "users", "u3,u1", "sender", "u1", "lastmsg", "old one", "seen", "No", "time", "" + (now - DAY)));
        put("conversation/-2", map("cid", "2", "users", "u1,u2", "sender", "u2", "lastmsg", "hi", "seen", "No", "time", "" + now));
        put("conversation/-3", map("cid", "3", "users", "u1,u5", "sender", "u5", "lastmsg", "long ago", "seen", "Yes", "time", "" + (now - 10 * DAY)));
        put("conversation/-4", map("cid", "4", "users", "u2,u3", "sender", "u2", "lastmsg", "not mine", "seen", "No", "time", "" + now));
        // Conversation -4 does not include u1, and -5 has an empty time and message. Neither is
        // listed, which leaves three rows.
        put("conversation/-5", map("cid", "5", "users", "u1,u3", "sender", "u1", "lastmsg", "", "seen", "", "time", ""));
        put("Message/-1", map("Msg", "old one", "Cid", "1", "sender", "u1"));
        put("Message/-2", map("Msg", "hi", "Cid", "2", "sender", "u2"));
        MyChat activity = launchMyChat();

        assertEquals(3, count(activity, R.id.conversation_frag));
        // Rows are newest first: cid 2 (now), then cid 1 (a day ago), then cid 3 (ten days ago).
        View ravi = row(activity, R.id.conversation_frag, 0);
        assertEquals("Ravi", text(ravi, R.id.user).getText().toString());
        assertEquals("hi", text(ravi, R.id.status_dddd).getText().toString());
        // Bold because the last message came from the other user and is unseen. meena's row is
        // plain: its seen is "No" too, but the sender is me.
        assertTrue(bold(text(ravi, R.id.status_dddd)));
        // Labels depend on age: today shows the time as "hh.mm aa", the day before shows
        // "Yesterday", and anything older shows "dd-MM-yyyy".
        assertEquals(new SimpleDateFormat("hh.mm aa").format(now), text(ravi, R.id.lastmsg_time).getText().toString());
        // ravi's online field is "yes", so the marker shows. meena's is "No", so hers is
        // INVISIBLE.
        assertEquals(View.VISIBLE, ravi.findViewById(R.id.onlinetext).getVisibility());
        View meena = row(activity, R.id.conversation_frag, 1);
        assertEquals("Meena", text(meena, R.id.user).getText().toString());
        assertEquals("Yesterday", text(meena, R.id.lastmsg_time).getText().toString());
        assertFalse(bold(text(meena, R.id.status_dddd)));
        assertEquals(View.INVISIBLE, meena.findViewById(R.id.onlinetext).getVisibility());
        View zara = row(activity, R.id.conversation_frag, 2);
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(now - 10 * DAY), text(zara, R.id.lastmsg_time).getText().toString());

        ravi.performClick();
        assertEquals("2", opened(activity, OneToOne.class).getStringExtra("cid"));

        // A long press: down, then the clock advances a second, past the long-press timeout, and
        // then up.
        long pressed = SystemClock.uptimeMillis();
        meena.dispatchTouchEvent(MotionEvent.obtain(pressed, pressed, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        meena.dispatchTouchEvent(MotionEvent.obtain(pressed, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        // The long press opens a dialog instead of the chat.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Meena", ((TextView) dialog.findViewById(R.id.conersation_Name_item)).getText().toString());
        // Deleting removes conversation -1 and the messages whose Cid is 1; the message with Cid 2
        // stays.
        dialog.findViewById(R.id.delete_con).performClick();
        idle();
        assertNull(read("conversation/-1"));
        assertNull(read("Message/-1"));
        assertNotNull(read("Message/-2"));
        assertEquals(2, count(activity, R.id.conversation_frag));
    }

    @Test
    public void listContectsListsUsersWithLastMessagesAndTracksOnline() {
        users();
        // The time "1" is one millisecond after the epoch.
        put("conversation/-1", map("cid", "1", "users", "u1,u2", "sender", "u2", "lastmsg", "hi", "seen", "No", "time", "1"));
        ActivityController<ListContects> controller = Robolectric.buildActivity(ListContects.class).setup();
        idle();
        ListContects activity = controller.get();
        // ListContects starts MyChat right away and marks me online with a capital "Yes".
        opened(activity, MyChat.class);
        assertEquals("Yes", read("User/u1/online"));
        assertEquals(2, count(activity, R.id.rvlist));
        assertEquals("Ravi", text(row(activity, R.id.rvlist, 0), R.id.user).getText().toString());
        assertEquals("Meena", text(row(activity, R.id.rvlist, 1), R.id.user).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.menuprofile);
        opened(activity, MyChat.class);
        // Stopping the activity sets my flag to "No"; restarting sets it back to "Yes" without
        // starting MyChat again.
        controller.pause().stop();
        idle();
        assertEquals("No", read("User/u1/online"));
        // Back from MyChat shows this list again.
        controller.restart();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Yes", read("User/u1/online"));
    }

    /** A bound row shows its own item's picture or initial and boldness, whatever it showed before. */
    @Test
    public void reusedRowsShowTheirOwnItem() {
        users();
        MyChat activity = launchMyChat();
        RecyclerView parent = (RecyclerView) activity.findViewById(R.id.allcontact_frag);
        ArrayList<ConversationClass> chats = new ArrayList<>();
        chats.add(new ConversationClass("u3", "meena", "hi", "No", "No", "1", "u3", 1L, "file:///none.png"));
        chats.add(new ConversationClass("u2", "ravi", "read", "yes", "Yes", "2", "u2", 1L, "No"));
        AdapterChat chatAdapter = new AdapterChat(activity, chats, "u1");
        // Both adapters are given the same holder twice. Row 0 has a picture and bold text, and
        // binding row 1 into that holder must bring back the initial and plain text.
        AdapterChat.ViewHolder chat = chatAdapter.createViewHolder(parent, 0);
        chatAdapter.bindViewHolder(chat, 0);
        assertTrue(bold(text(chat.itemView, R.id.status_dddd)));
        chatAdapter.bindViewHolder(chat, 1);
        assertInitialShown(chat.itemView);
        assertFalse(bold(text(chat.itemView, R.id.status_dddd)));

        ArrayList<UserData> users = new ArrayList<>();
        users.add(new UserData("meena", "9000000003", "No", "file:///none.png", "No"));
        users.add(new UserData("ravi", "9000000002", "yes", "No", "No"));
        // The uid list and the UserData list are passed in matching order.
        AdapterContect contactAdapter = new AdapterContect(activity, new ArrayList<>(Arrays.asList("u3", "u2")), users, "u1");
        AdapterContect.ViewHolder contact = contactAdapter.createViewHolder(parent, 0);
        contactAdapter.bindViewHolder(contact, 0);
        contactAdapter.bindViewHolder(contact, 1);
        assertInitialShown(contact.itemView);
    }

    private static void assertInitialShown(View row) {
        assertEquals("R", text(row, R.id.chartext).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.chartext).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.card_contectlist).getVisibility());
        // INVISIBLE and GONE both pass this check.
        assertNotEquals(View.VISIBLE, row.findViewById(R.id.myimg11_dd).getVisibility());
    }

    /** Once MyChat is gone, its pages no longer follow the database. */
    @Test
    public void closedPagesStopListening() {
        users();
        put("conversation/-1", map("cid", "1", "users", "u1,u2", "sender", "u2", "lastmsg", "hi", "seen", "No", "time", "1"));
        ActivityController<MyChat> controller = Robolectric.buildActivity(MyChat.class).setup();
        idle();
        RecyclerView contacts = (RecyclerView) controller.get().findViewById(R.id.allcontact_frag);
        RecyclerView chats = (RecyclerView) controller.get().findViewById(R.id.conversation_frag);
        RecyclerView.Adapter<?> contactsShown = contacts.getAdapter(), chatsShown = chats.getAdapter();
        controller.pause().stop().destroy();
        put("User/u2/status", "Away");
        put("conversation/-1/lastmsg", "bye");
        idle();
        // assertSame detects an update only if the pages replace their adapter when data changes.
        // The same instance after the writes shows that no update arrived.
        assertSame(contactsShown, contacts.getAdapter());
        assertSame(chatsShown, chats.getAdapter());
    }
}
