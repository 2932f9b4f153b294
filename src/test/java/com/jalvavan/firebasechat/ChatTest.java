/*
 * Base for the Robolectric tests. It clears the database root before each test and takes this
 * process offline after it. Its static helpers store the signed-in uid in the same "mychat"
 * preferences the activities read, write values at a path, build string maps from key-value pairs,
 * and read a value back synchronously. Database callbacks reach the main looper, so helpers that
 * need results call idle() to drain it.
 */
package com.jalvavan.firebasechat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** Each test starts on an empty database and ends this process's connection to it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ChatTest {

    @Before
    public void emptyDatabase() {
        // Idling after the delete makes sure the removal has been applied before the test writes
        // its own data.
        FirebaseDatabase.getInstance().getReference().removeValue();
        idle();
    }

    @After
    public void disconnect() {
        FirebaseDatabase.getInstance().goOffline();
    }

    static void idle() {
        // Runs every task queued on the main looper, including database callbacks and posted
        // clicks. Without this, results from a write or a click may not be visible yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void signedInAs(String uid) {
        // commit() writes synchronously, so an activity built on the next line already sees the
        // new uid.
        RuntimeEnvironment.getApplication().getSharedPreferences("mychat", Context.MODE_PRIVATE)
                .edit().putString("uid", uid).commit();
    }

    static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
    }

    /**
     * Takes alternating keys and values; map("a", "1", "b", "2") gives {a=1, b=2}. A repeated key
     * keeps its last value. An odd number of arguments throws when it reads i + 1.
     */
    static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The value at path, as a listener of the app would get it. */
    static Object read(String path) {
        // A one-element array, because the anonymous listener can only capture an effectively
        // final local.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The listener runs during the idle, so value[0] is set before it is returned. It stays
        // null when nothing is stored at the path.
        idle();
        return value[0];
    }
}
