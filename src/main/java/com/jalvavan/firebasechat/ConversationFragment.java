/*
 * Lists the signed-in user's conversations, each shown with the other participant's name, online
 * flag and image. A persistent listener on "conversation" walks every child and keeps those whose
 * "users" pair contains the stored uid. For each one it starts a one-time read of the other
 * participant's "User" node. Each of those reads appends one ConversationClass to the shared list
 * all, removes duplicates, sorts, and binds a new AdapterChat, so the list grows as the reads
 * complete, in whatever order they return. A change anywhere under "conversation" clears all and
 * repeats the whole pass.
 */
package com.jalvavan.firebasechat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvavan.firebasechat.AdapterAll.AdapterChat;
import com.jalvavan.firebasechat.ClassFile.ConversationClass;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationFragment extends Fragment {
    RecyclerView rvChat,rvConversation;
    View view;
    DatabaseReference database= FirebaseDatabase.getInstance().getReference();
    DatabaseReference mData,mUser;
    SharedPreferences sharedPreferences;
    private String userId;
    boolean redisplay=false;
    /**
     * Scratch values shared by every iteration and callback, which later iterations overwrite. The
     * inner callback takes only namest, onlinest and imagest from here. It reads message, seen,
     * cid, sender and time directly from the snapshots it captured.
     */
    String uidst="",namest="",lstMsgst="",timest,seenst="",onlinest="",cidst="",Senderst,imagest="";
    Map<String,ConversationClass>map = new HashMap<>();
    /**
     * Holds the deduplicated, sorted rows, and AdapterChat is given this same list instance.
     */
    ArrayList<ConversationClass>all=new ArrayList<>();
    ValueEventListener conversationListener;
    public ConversationFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_conversation, container, false);
        sharedPreferences = getContext().getSharedPreferences("mychat", Context.MODE_PRIVATE);
        userId=sharedPreferences.getString("uid","");
        mData=database.child("conversation");
        DisplayCoversation(view);
        // Inflate the layout for this fragment
        return view;
    }

    public void DisplayCoversation(final View view)
    {
        conversationListener = mData.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Emptied at the start of each pass so that rows from the previous snapshot do not
                // survive.
                all.clear();
                    for (DataSnapshot iterator : dataSnapshot.getChildren()) {
                        DataSnapshot users = iterator.child("users");
                        DataSnapshot sender = iterator.child("sender");
                        DataSnapshot lastmsg = iterator.child("lastmsg");
                        DataSnapshot seen = iterator.child("seen");
                        DataSnapshot cid = iterator.child("cid");
                        DataSnapshot time = iterator.child("time");

                        // users holds the two participant keys joined by a comma, such as "u1,u2";
                        // uid[0] and uid[1] are the two sides.
                        String [] uid=users.getValue().toString().split(",");
                        Log.e("myid",userId+" - "+uid[0]+"-"+users.getValue().toString());
                        // Only conversations that the signed-in user takes part in go further, and
                        // keys are compared ignoring case.
                        if(uid[0].equalsIgnoreCase(userId)||(uid[1].equalsIgnoreCase(userId))) {
                            // The other participant is whichever side is not the signed-in user.
                            // Example: users "u1,u2" with stored uid "u2" fails this test, so the
                            // else branch reads User/u1.
                            if(uid[0].equalsIgnoreCase(userId))
                            { mUser= database.child("User").child(uid[1]);
                                uidst=uid[1];
                                // The message fields are copied only when a time value exists and
                                // its text is at least five characters long. Otherwise they keep
                                // the values from an earlier conversation.
                                if(time.getValue()!=null) {
                                    if (time.getValue().toString().length() >= 5) {
                                        timest = time.getValue().toString();
                                        lstMsgst = lastmsg.getValue().toString();
                                        seenst = seen.getValue().toString();
                                        cidst = cid.getValue().toString();
                                        Senderst = sender.getValue().toString();
                                    }

                                }

                            }
                            else
                            {
                                mUser= database.child("User").child(uid[0]);
                                uidst=uid[0];
                                if(time.getValue()!=null)
                                {
                                    if (time.getValue().toString().length() >= 5) {
                                        timest = time.getValue().toString();
                                        lstMsgst = lastmsg.getValue().toString();
                                        seenst = seen.getValue().toString();
                                        cidst = cid.getValue().toString();
                                        Senderst = sender.getValue().toString();
                                    }

                                }

                            }


                            // A one-time read of the other participant's profile. It completes
                            // asynchronously, after this loop may have moved on, so the row takes
                            // its message data from the snapshots captured for this iteration.
                            mUser.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    DataSnapshot name=dataSnapshot.child("name");
                                    DataSnapshot online=dataSnapshot.child("online");
                                    DataSnapshot image=dataSnapshot.child("image");
                                    try
                                    {
                                        // A profile without a name adds no row. A missing online
                                        // value, or time text that Long.valueOf cannot parse,
                                        // throws inside the try, and the row is dropped with a log
                                        // entry.
                                        if(name.getValue()!=null) {
                                            namest = name.getValue().toString();
                                            onlinest = online.getValue().toString();
                                            {
                                                if(image.getValue()!=null)
                                                {
                                                    imagest = image.getValue().toString();

                                                }
                                                else
                                                {
                                                    imagest="No";
                                                }
                                            }
                                            Log.e("uidddd",mUser.getKey());
                                            // The row's uid is the key of the profile just read,
                                            // so it identifies the other participant, not the
                                            // conversation.
                                            ConversationClass cc = new ConversationClass(dataSnapshot.getKey(), name.getValue().toString(),
                                                    lastmsg.getValue().toString(), onlinest, seen.getValue().toString(), cid.getValue().toString(), sender.getValue().toString(), Long.valueOf(time.getValue().toString()),imagest);
                                            all.add(cc);

                                            // Rebuilds a duplicate-free list from all, keeping the
                                            // first row seen for each participant uid (or equal
                                            // object). The new row is at the end, so an existing
                                            // row for that participant wins. Example: two
                                            // conversations with u3 produce rows A and then B, and
                                            // B is dropped when its read completes.
                                            List<ConversationClass> noDub = new ArrayList<>();
                                            for (ConversationClass post : all) {
                                                boolean isFound = false;
                                                // check if the uid already exists in noDub
                                                for (ConversationClass e : noDub) {
                                                    if (e.getUid().equals(post.getUid())||e.equals(post))
                                                    {
                                                        isFound = true;
                                                        break;
                                                    }
                                                }
                                                if (!isFound) noDub.add(post);
                                            }


                                            rvChat=view.findViewById(R.id.conversation_frag);
                                            GridLayoutManager gridLayoutManager= new GridLayoutManager(getContext(),1,RecyclerView.VERTICAL,false);
                                            rvChat.setLayoutManager(gridLayoutManager);
                                            // Sorted by ConversationClass.TimeComparator and
                                            // then reversed, so rows appear in the opposite of
                                            // that comparator's order.
                                            Collections.sort(noDub,ConversationClass.TimeComparator);
                                            Collections.reverse(noDub);
                                            // all is replaced by the cleaned list, so the next
                                            // completed read deduplicates against it.
                                            all.clear();
                                            all.addAll(noDub);
                                            // A new adapter is set after every completed read, so
                                            // the list is redrawn once per conversation.
                                            AdapterChat adapterChat= new AdapterChat(getContext(),all,userId);
                                            rvChat.setAdapter(adapterChat);
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        Log.e("error","Conversation"+e);
                                    }





                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }


                        }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mData.removeEventListener(conversationListener);
    }

}
