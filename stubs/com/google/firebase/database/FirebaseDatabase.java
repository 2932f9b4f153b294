/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase.database), whose server can't be
 * had here: a small working in-memory database, one tree per process shared by every reference.
 *
 * The tree is never changed in place: a write builds new maps along its path and shares the rest,
 * so a snapshot is the node it was given. Listeners run on the main thread, posted in the order
 * their events were raised, never inside the call that registers them or the write that triggers
 * them; a write that changes nothing at a listener's path raises no event for it.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;
    /** The server's data: nested TreeMaps with String, Long, Double or Boolean leaves. */
    private static Map<String, Object> root = new TreeMap<>();
    private static final List<Listening> listening = new ArrayList<>();
    private static long lastPush;

    /** This client's writes for the server to make when its connection ends: path, value. */
    private final List<Object[]> onDisconnect = new ArrayList<>();

    private static class Listening {
        final FirebaseDatabase client;
        final String path;
        final ValueEventListener listener;

        Listening(FirebaseDatabase client, String path, ValueEventListener listener) {
            this.client = client;
            this.path = path;
            this.listener = listener;
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /**
     * Ends this client's connection, as the app's process going away does: the server makes the
     * writes registered with onDisconnect() and drops this client's listeners. getInstance()
     * connects a new client.
     */
    public void goOffline() {
        synchronized (FirebaseDatabase.class) {
            if (instance == this) {
                instance = null;
            }
            for (Iterator<Listening> it = listening.iterator(); it.hasNext(); ) {
                if (it.next().client == this) {
                    it.remove();
                }
            }
            for (Object[] write : onDisconnect) {
                write((String) write[0], write[1]);
            }
            onDisconnect.clear();
        }
    }

    void keepForDisconnect(String path, Object value) {
        synchronized (FirebaseDatabase.class) {
            onDisconnect.add(new Object[]{path, value});
        }
    }

    void listen(String path, ValueEventListener listener) {
        synchronized (FirebaseDatabase.class) {
            listening.add(new Listening(this, path, listener));
            raise(this, path, listener);
        }
    }

    void unlisten(String path, ValueEventListener listener) {
        synchronized (FirebaseDatabase.class) {
            for (Iterator<Listening> it = listening.iterator(); it.hasNext(); ) {
                Listening l = it.next();
                if (l.client == this && l.path.equals(path) && l.listener == listener) {
                    it.remove();
                }
            }
        }
    }

    void readOnce(String path, ValueEventListener listener) {
        synchronized (FirebaseDatabase.class) {
            raise(this, path, listener);
        }
    }

    private static void raise(FirebaseDatabase client, String path, final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(client, path), valueAt(root, path));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    static synchronized void write(String path, Object value) {
        Map<String, Object> before = root;
        Object after = put(root, path.isEmpty() ? new String[0] : path.split("/"), 0, stored(value));
        root = after == null ? new TreeMap<String, Object>() : asMap(after);
        for (Listening l : listening) {
            if (!Objects.equals(valueAt(before, l.path), valueAt(root, l.path))) {
                raise(l.client, l.path, l.listener);
            }
        }
    }

    /** A copy of node with value at path; a map left with no children disappears (null). */
    private static Object put(Object node, String[] path, int at, Object value) {
        if (at == path.length) {
            return value;
        }
        Map<String, Object> copy = node instanceof Map ? new TreeMap<>(asMap(node)) : new TreeMap<String, Object>();
        Object child = put(copy.get(path[at]), path, at + 1, value);
        if (child == null) {
            copy.remove(path[at]);
        } else {
            copy.put(path[at], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    static Object valueAt(Object node, String path) {
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
            }
        }
        return node instanceof Map && ((Map<?, ?>) node).isEmpty() ? null : node;
    }

    /** What the server keeps of a value: maps and beans become TreeMaps without null entries. */
    private static Object stored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            return value instanceof Double || value instanceof Float ? (Object) number.doubleValue() : (Object) number.longValue();
        }
        Map<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putStored(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else {
            for (Method getter : value.getClass().getMethods()) {
                String name = getter.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix > 0 && name.length() > prefix && getter.getParameterTypes().length == 0
                        && !Modifier.isStatic(getter.getModifiers()) && getter.getDeclaringClass() != Object.class) {
                    try {
                        putStored(map, Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1),
                                getter.invoke(value));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalArgumentException("Can't read " + name + " of " + value, e);
                    }
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putStored(Map<String, Object> map, String key, Object value) {
        Object stored = stored(value);
        if (stored != null) {
            map.put(key, stored);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object node) {
        return (Map<String, Object>) node;
    }

    static String join(String path, String child) {
        StringBuilder joined = new StringBuilder(path);
        for (String key : child.split("/")) {
            if (!key.isEmpty()) {
                joined.append(joined.length() == 0 ? "" : "/").append(key);
            }
        }
        return joined.toString();
    }

    static synchronized String pushKey() {
        lastPush = Math.max(System.currentTimeMillis() * 1000, lastPush + 1);
        return "-" + lastPush;
    }
}
