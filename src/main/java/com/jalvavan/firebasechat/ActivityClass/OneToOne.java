/*
 * Runs a one-to-one chat screen on Firebase Realtime Database. It reads the peer's name, image and
 * online flag from the User node. Sending a message updates the matching conversation summary and
 * then pushes a record under Message. A live listener on Message groups this conversation's
 * messages by day and shows them in a RecyclerView. The current user's id comes from shared
 * preferences, while the peer's id and the conversation id come from the launching intent. A
 * second live listener on Type/<cid> swaps the online label for a typing indicator. The lifecycle
 * callbacks reset the user's own typing flag and toggle readflag, which stops incoming messages
 * being marked seen while the screen is stopped.
 */
package com.jalvavan.firebasechat.ActivityClass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvavan.firebasechat.AdapterAll.AdapterForDivideDateChat;
import com.jalvavan.firebasechat.ClassFile.ChatMessage;
import com.jalvavan.firebasechat.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class OneToOne extends AppCompatActivity {

    TextView CaptionText, online , type ;
    DatabaseReference mData,  mMsg,mMsg2,mOnline,mtype;
    SharedPreferences sharedPreferences ;
    LinearLayout goprofile ;

    ImageView backImg;
    CircleImageView captionimage ;
    DatabaseReference database = FirebaseDatabase.getInstance().getReference();
    TextInputEditText input;
    CardView cardView;
    /**
     * yid is the peer's user id and cid1 the conversation id, both from the intent; value holds
     * the text captured at send time so the nested callbacks can still read it after the input is
     * cleared.
     */
    String  yid, cid1,value;
    /**
     * Set by the conversation scan in the send handler; it ends true only when a summary with cid1
     * was found, and that decides whether the message record is pushed.
     */
    Boolean flag = false;
    /**
     * While true, the Message listener stops writing "Yes" to the peer's messages; onStop and
     * onBackPressed set it and onRestart clears it.
     */
    boolean readflag = false;
    RecyclerView rvdata;
    boolean changeData = true;
    ValueEventListener msgListener, typeListener;


    ArrayList<ChatMessage> TodayData = new ArrayList<ChatMessage>();
    ArrayList<ChatMessage> YesterdayData = new ArrayList<ChatMessage>();
    ArrayList<ChatMessage> OtherData = new ArrayList<ChatMessage>();
    /**
     * LinkedHashMap keeps day keys in the order they are first met while walking the Message
     * children, and each value is that day's list of messages.
     */
    Map<String, ArrayList<ChatMessage>> newData = new LinkedHashMap<>();
    ArrayList<ChatMessage> chat1 = new ArrayList<ChatMessage>();
    String yname, contactName;
    DatabaseReference mName;
    /**
     * uid is "" when preferences hold no id; notiname is filled only when the User read below
     * completes, so a message sent before that carries an empty senderName.
     */
    String uid="",notiname = "";

    /**
     * Upper-cases only the first character, so "alice" becomes "Alice"; an empty string throws
     * from substring(0, 1).
     */
    static String toTitle(String str) {
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onetoone);


        sharedPreferences = getSharedPreferences("mychat", Context.MODE_PRIVATE);
        uid = sharedPreferences.getString("uid","");
        // getStringExtra returns null when the "uid" extra is absent, and toString() then throws,
        // so the launcher has to supply it.
        yid = getIntent().getStringExtra("uid").toString();
        CaptionText = findViewById(R.id.captionname_one);
        online = findViewById(R.id.onlinestatus_one);
        captionimage = findViewById(R.id.imageprofile_one);

        mName = database.child("User") ;

        // Reads every user once and scans them for two records: the own one, for the sender name
        // put on outgoing messages, and the peer's, for the header.
        mName.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for(DataSnapshot ds : dataSnapshot.getChildren()){

                    Log.e("nameee",ds.getKey()+" "+yid);
                    if (ds.getKey().equals(uid)){

                        final DataSnapshot nameid= ds.child("name");
                        // Expects the own record to have a name child, since toString() on a null
                        // value throws.
                        notiname = nameid.getValue().toString();

                    }
                    if(ds.getKey().equals(yid)){
                        final DataSnapshot onlinestatus = ds.child("online");
                        final DataSnapshot nameid= ds.child("name");
                        final DataSnapshot imageid = ds.child("image");
                        if (imageid.getValue() != null) {
                            // Any image value other than "No", in any case, is handed to Glide as
                            // the source to load.
                            if (!imageid.getValue().toString().equalsIgnoreCase("No")) {
                                Glide.with(OneToOne.this)
                                        .asBitmap()
                                        .load(imageid.getValue().toString())
                                        .into(captionimage);
                            }
                        }

                        if (nameid.getValue() != null) {
                            CaptionText.setText(toTitle(nameid.getValue().toString()));
                        }
                        if(onlinestatus.getValue()!= null){

                            // Only "yes", ignoring case, shows Online; any other value shows
                            // Offline, and a missing child leaves the label as it was.
                            if(onlinestatus.getValue().toString().equalsIgnoreCase("yes")) {
                                online.setText("Online");
                            } else {
                                online.setText("Offline");
                            }
                        }
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        goprofile = findViewById(R.id.profilelayout_one);
        goprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(OneToOne.this, PersonalInfoActivity.class);
                intent.putExtra("uid",yid);
                // Passes the displayed, title-cased text rather than the stored name.
                intent.putExtra("name",CaptionText.getText());
                startActivity(intent);
            }
        });

        captionimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(OneToOne.this, PersonalInfoActivity.class);
                intent.putExtra("uid",yid);
                intent.putExtra("name",CaptionText.getText());
                startActivity(intent);
            }
        });

        backImg = findViewById(R.id.back_one);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        cid1 = getIntent().getStringExtra("cid").toString();
        input = findViewById(R.id.messagetext);
        mData = database.child("conversation");
        mMsg = database.child("Message");
        // mMsg and mMsg2 both point at the same Message node.
        mMsg2 = database.child("Message");

        type = findViewById(R.id.typingtext);
        // Holds one child per user id whose value is "yes" or "No", and the peer's child drives
        // the typing indicator.
        mtype = database.child("Type").child(cid1);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters inserted, so 0 means a pure deletion; clearing
                // the field with setText("") after a send lands here and writes "No".
                if(count == 0){

                    mtype.child(uid).setValue("No");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every edit, so typing "h" first writes "yes", and onTextChanged then
                // leaves it because count is 1.
                mtype.child(uid).setValue("yes");


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cardView = findViewById(R.id.fag1);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only text that is non-blank after trimming is sent, but value keeps the
                // untrimmed text.
                if (!TextUtils.isEmpty(input.getText().toString().trim())) {


                    // The summary time is epoch milliseconds taken at the click; the message
                    // record takes its own time later in the callback, so the two may differ
                    // slightly.
                    String currentDateTimeString = String.valueOf(new Date().getTime());
                    value = input.getText().toString();
                     mData.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                // Reset on each child so flag ends true only through the break
                                // below.
                                flag = false;
                                DataSnapshot cid = ds.child("cid");

                                // Every conversation child must have a cid, or toString() on null
                                // throws.
                                String datacid = cid.getValue().toString();

                                Log.e(datacid + "------", cid1);
                                if (cid1.equalsIgnoreCase(datacid)) {

                                    // Updates the summary's last message, unread state and sender
                                    // so the conversation list shows the latest message.
                                    ds.child("lastmsg").getRef().setValue(value);
                                    ds.child("seen").getRef().setValue("No");
                                    ds.child("sender").getRef().setValue(uid);
                                    if(ds.child("time").toString() != null){

                                        ds.child("time").getRef().setValue(currentDateTimeString);
                                    }


                                    flag = true;
                                    break;

                                }

                            }

                            // Without a matching summary the screen closes; the nested read is
                            // still registered, but flag stays false, so nothing is pushed.
                            if (flag == false){

                                finish();
                            }
                            // Read only now, so that the message is written once the flag is set.
                            mMsg.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {


                                    // Each message stores its conversation id, both parties and
                                    // the sender's display name; push() below adds it under a new
                                    // generated key.
                                    Map<String, String> messages = new HashMap<String, String>();
                                    messages.put("Msg", value);
                                    messages.put("Cid", cid1);
                                    messages.put("sender", uid);
                                    messages.put("seen", "No");
                                    messages.put("senderName", notiname);
                                    messages.put("receiver", yid);
                                    messages.put("time", ""+System.currentTimeMillis());
                                    if (flag) {
                                        mMsg.push().setValue(messages);
                                    }

                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });


                    // Runs right after the reads are registered, before their callbacks; value was
                    // already captured, so clearing the field does not change what they write.
                    input.setText("");
                }
            }
        });

        displayChatmessage();
    }

    /**
     * Appends a message to the list for its day key, creating the list on first use; duplicates
     * are detected by list.contains, which relies on ChatMessage.equals.
     */
    public synchronized void addToList(String date, ChatMessage chatMessage) {

        ArrayList<ChatMessage> list = newData.get(date);
        //If is empty make a new list
        if (list == null) {
            list = new ArrayList<ChatMessage>();
            list.add(chatMessage);
            //add it to the map
            newData.put(date, list);
        } else {
            //add if item is not already in list
            if (!list.contains(chatMessage)) {
                list.add(chatMessage);
            }
        }
    }

    private void displayChatmessage() {
            // Any change anywhere under Message rebuilds the whole view, since the listener covers
            // the entire node and filters by Cid itself.
            msgListener = mMsg.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                // Cleared so each snapshot rebuilds the groups from scratch instead of adding to
                // the previous result.
                newData.clear();
                    // Day keys are dd-MM-yyyy strings in the device's default time zone, so two
                    // messages from the same local day share a list.
                    DateFormat dayFormat = new SimpleDateFormat("dd-MM-yyyy");

                    for (DataSnapshot dp : dataSnapshot.getChildren()) {

                        DataSnapshot msg = dp.child("Msg");
                        DataSnapshot cid2 = dp.child("Cid");
                        DataSnapshot sender = dp.child("sender");
                        String time1;
                        // A message without time is still examined but is never added to the
                        // display.
                        if (dp.child("time").getValue() == null){
                            time1 = null;
                        } else  {
                            time1 =  dp.child("time").getValue().toString();
                        }

                        if (msg.getValue() != null) {
                            // Messages with a Msg are expected to also carry Cid and sender, since
                            // a null value would throw here.
                            String cidid = cid2.getValue().toString();
                            String senderid = sender.getValue().toString();
                            String message = msg.getValue().toString();
                            Log.e("message", message);
                            if (cidid.equalsIgnoreCase(cid1)) {
                                if (  !senderid.equalsIgnoreCase(uid)){
                                    if(readflag == false){

                                        // Marks the peer's messages as read while the screen is
                                        // active; this write changes the Message node, so this
                                        // listener fires again with the updated snapshot.
                                        dp.child("seen").getRef().setValue("Yes");
                                    }
                                }
                                // Read from the current snapshot, so a message marked just above
                                // still shows its old seen value until the next callback.
                                String seenid = dp.child("seen").getValue().toString();

                                if (time1 != null) {


                                    ChatMessage singleMessage = new ChatMessage(message, cidid, senderid, seenid, time1);
                                    // time must parse as epoch milliseconds for Long.valueOf.
                                    String date = dayFormat.format(Long.valueOf(time1));
                                    addToList(date, singleMessage);


                                }


                            }
                        }
                    }

                    try {

                        if (changeData)
                            changeData = false;
                        Collections.reverse(TodayData);
                        Log.e("value of map", String.valueOf(newData.size()));

                        rvdata = findViewById(R.id.rvdataa);
                        // With reverseLayout true, position 0 sits at the bottom, so
                        // scrollToPosition(0) shows the bottom of the list.
                        GridLayoutManager mGridLayoutManager = new GridLayoutManager(OneToOne.this, 1, GridLayoutManager.VERTICAL, true);
                        rvdata.setLayoutManager(mGridLayoutManager);

                        // A new adapter is built on every update and receives newData itself.
                        AdapterForDivideDateChat adapter = new AdapterForDivideDateChat(OneToOne.this, newData, uid, yid);


                        rvdata.scrollToPosition(0);
                        rvdata.setAdapter(adapter);
                    } catch (Exception e) {
                        Log.e("ERRRORONE", e.toString());
                        // Any failure while building the list closes the screen.
                        finish();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        typeListener = mtype.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Only the peer's flag matters: "No" shows the online label, any other value shows
                // the typing text, and a missing flag changes nothing.
                if( dataSnapshot.child(yid).getValue() != null){
                    DataSnapshot mytype = dataSnapshot.child(yid);
                    Log.e("type",mytype.getValue().toString());
                    if (mytype.getValue().toString().equalsIgnoreCase("No")){

                        type.setVisibility(View.INVISIBLE);
                        online.setVisibility(View.VISIBLE);
                    } else {
                        type.setVisibility(View.VISIBLE);
                        online.setVisibility(View.INVISIBLE);
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // One-time pass on opening: if the last message in this conversation's summary came from
        // the peer, the summary is marked seen.
        mData.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot ds : dataSnapshot.getChildren()) {

                    DataSnapshot cid = ds.child("cid");

                    DataSnapshot sender = ds.child("sender");
                    String datacid = cid.getValue().toString();
                    Log.e(datacid + "------", cid1);
                    if (cid1.equalsIgnoreCase(datacid)) {
                        // Each summary with a matching cid must have a sender child.
                        if (!uid.equalsIgnoreCase(sender.getValue().toString())) {


                            ds.child("seen").getRef().setValue("Yes");

                        }

                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        }

    @Override
    public void onRestart()
    {
        super.onRestart();
        // Lets the Message listener mark the peer's messages seen again once the screen comes
        // back.
        readflag = false;



        }

    @Override
    public void onBackPressed() {
        // Resets the typing flag as onStop does, so it is cleared even before the screen stops.
        super.onBackPressed();
        readflag = true;
        mtype.child(uid).setValue("No");
        Log.e("back opresss","set No");
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMsg.onDisconnect();
        mMsg2.onDisconnect();
        // The Message listener stays registered until onDestroy, so this flag is what keeps
        // messages arriving in the background from being marked seen.
        readflag = true;
        mtype.child(uid).setValue("No");
        Log.e("stop","No");

        mData.onDisconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are removed only here, so they keep firing across stop and restart.
        mMsg.removeEventListener(msgListener);
        mtype.removeEventListener(typeListener);
    }
}
