/*
 * Shows every other user stored under the database's "User" node, paired with the last message of
 * a conversation shared with the signed-in user. It also marks that user online while the activity
 * is started. onCreate reads the uid saved in the "mychat" preferences and calls
 * displayChatmessage, which keeps a listener on "User". Each change rebuilds uidlist and infolist
 * and starts one single read of "conversation" per listed user, whose result fills lastMsgMap and
 * sets a new adapter. onStart and onStop write "Yes" and "No" to the user's "online" child, and
 * the menu opens MyChat.
 */
package com.jalvavan.firebasechat.ActivityClass;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.jalvavan.firebasechat.AdapterAll.AdapterContect;
import com.jalvavan.firebasechat.ClassFile.UserData;
import com.jalvavan.firebasechat.MyChat;
import com.jalvavan.firebasechat.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ListContects extends AppCompatActivity {
    /**
     * Opened as "mychat"; its "uid" key is written by LoginActivity after sign-in and identifies
     * the current user here.
     */
    SharedPreferences sharedPreferences;
    DatabaseReference mData,mUser;
    RecyclerView rvlist;
    /**
     * infolist and uidlist are parallel: index i in both lists describes the same user, because
     * they are only ever appended together.
     */
    ArrayList<UserData> infolist=new ArrayList<>();
    ArrayList<String> uidlist=new ArrayList<>();
    String userId;
    DatabaseReference mOnline;
    //----------- FireBase-----------------
    DatabaseReference database = FirebaseDatabase.getInstance().getReference();
    /**
     * Maps a user's uid to a last message text; it is never cleared, so entries survive list
     * rebuilds and a later matching conversation overwrites an earlier one.
     */
    Map<String,String> lastMsgMap=new HashMap<>();
    /**
     * Kept so onDestroy can remove this exact listener from mUser.
     */
    ValueEventListener usersListener;
    boolean myChatOpened = false;

    //------------On Create Method of List Contects ----------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_contects);
        rvlist=findViewById(R.id.rvlist);
        rvlist.setLayoutManager(new LinearLayoutManager(this));
        sharedPreferences=getSharedPreferences("mychat", Context.MODE_PRIVATE);
        mUser=database.child("User");
        // Must be set before displayChatmessage runs, because its callbacks compare user keys and
        // conversation members against it.
        userId=sharedPreferences.getString("uid","");
        displayChatmessage();

    }
    //------------Display chatMessage method of List Contects ----------------
    private void displayChatmessage() {
        mData=database.child("conversation");
        // A persistent listener fires once with the current data and again on every change under
        // "User", so the whole list is rebuilt each time.
        usersListener = mUser.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing first makes each snapshot replace the lists instead of appending
                // duplicate users.
                uidlist.clear();
                infolist.clear();
                for(DataSnapshot keyid : dataSnapshot.getChildren()) {
                    Log.e("uid" ,""+keyid.getKey());
                    DataSnapshot mail = keyid.child("mailid");
                    DataSnapshot name = keyid.child("name");
                    DataSnapshot online = keyid.child("online");
                    final String uid = keyid.getKey();
                    // Each user node is expected to hold non-null name, mailid and online
                    // children; the toString calls rely on that.
                    final String name1 = name.getValue().toString();
                    String mail1 = mail.getValue().toString();
                    final String online1=online.getValue().toString();
                    // Database callbacks run after this loop returns, so each read sees the fully
                    // rebuilt uidlist and infolist.
                    mData.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if(dataSnapshot.getValue()!=null){
                                for(DataSnapshot keyid : dataSnapshot.getChildren()) {
                                    DataSnapshot userid = keyid.child("users");
                                    DataSnapshot lastmsg = keyid.child("lastmsg");
                                    DataSnapshot cid1 = keyid.child("cid");
                                    Log.e("users",userid.getValue().toString());
                                    String userstring = userid.getValue().toString();
                                    // A conversation matches when its users text contains both
                                    // uids as substrings. For example, users "a_b" with userId "a"
                                    // and uid "b" matches, and its lastmsg is stored under "b".
                                    if(userstring.contains(userId)&&userstring.contains(uid)){
                                        if(lastmsg.getValue()!=null) {
                                            lastMsgMap.put(uid, lastmsg.getValue().toString());}}
                                }
                            }
                            // Each completed read hands the users and the last messages found so far on.
                            rvlist.setAdapter(new AdapterContect(ListContects.this,uidlist,infolist,lastMsgMap,userId));
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                    // The last two UserData fields are always "No" when built here.
                    UserData userData = new UserData(name1, mail1,online1,"No","No");
                    // Only other users are listed; the comparison ignores case.
                    if(!userId.equalsIgnoreCase(uid)){
                        infolist.add(userData);
                        uidlist.add(uid);}
                    Log.e("mail", name.getValue().toString());
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
    //------------ on Create Otion Menu  Method of List Contects ----------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_item, menu);
        return true;
    }
    //  on Otion Item Selected Method of List Contects
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The profile item opens MyChat on top of this list, so back returns here.
        if (id == R.id.menuprofile) {
            Intent main= new Intent(this,MyChat.class);
            startActivity(main);
            return  true;
        }
        return super.onOptionsItemSelected(item);
    }

    //------------ on Resume Method of List Contects ----------------

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this removal the "User" listener would keep rebuilding an adapter for a
        // destroyed activity.
        mUser.removeEventListener(usersListener);
    }
    //------------ on Stop Method of List Contects ----------------

    @Override
    protected void onStop() {
        super.onStop();
        // A single read is used only to reach the "online" child reference and write "No" once the
        // activity is no longer visible.
        mOnline=database.child("User").child(sharedPreferences.getString("uid",""));
        mOnline.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.child("online")!= null) {
                    dataSnapshot.child("online").getRef().setValue("No");
                }else {
                    Log.e("onile","is null");
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
    //------------ on Start Method of List Contects ----------------

    @Override
    protected void onStart() {
        super.onStart();
        // MyChat is opened on the first start only, so a return from MyChat shows this list.
        if (!myChatOpened) {
            myChatOpened = true;
            Intent main= new Intent(this,MyChat.class);
            startActivity(main);
        }
        // Runs on every start, including a return from MyChat, so the flag is set back to "Yes".
        mOnline=database.child("User").child(sharedPreferences.getString("uid",""));
        mOnline.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.child("online")!= null) {
                    dataSnapshot.child("online").getRef().setValue("Yes");
                }else {
                    Log.e("onile","is null");
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }
}
