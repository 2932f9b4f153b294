/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase.database), whose server can't be
 * had here: a small working in-memory database, one tree per process shared by every reference.
 */
package com.google.firebase.database;

public class DatabaseReference {

    private final FirebaseDatabase client;
    private final String path;

    DatabaseReference(FirebaseDatabase client, String path) {
        this.client = client;
        this.path = path;
    }

    public DatabaseReference child(String childPath) {
        return new DatabaseReference(client, FirebaseDatabase.join(path, childPath));
    }

    /** A new child whose key sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    /** Stores a String, number, Boolean, Map or bean (its non-null properties); null deletes. */
    public void setValue(Object value) {
        FirebaseDatabase.write(path, value);
    }

    public void removeValue() {
        setValue(null);
    }

    public DatabaseReference getRef() {
        return this;
    }

    /** The last part of the path; null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(client, path);
    }

    /** Fires with the current data, then after every write that changes something at or below. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        client.listen(path, listener);
        return listener;
    }

    /** Stops the listener's events at this path. */
    public void removeEventListener(ValueEventListener listener) {
        client.unlisten(path, listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        client.readOnce(path, listener);
    }
}
