/*
 * Shows every registered user except the signed-in one as a single-column list. onCreateView reads
 * the current uid from the "mychat" preferences and passes the inflated view to
 * displayChatmessage. That method shows a progress dialog and subscribes to the whole "User" node.
 * Each snapshot rebuilds two parallel lists, user details and their keys, and then binds a new
 * AdapterContect to the RecyclerView, so the list follows every later change to any user.
 */
package com.jalvavan.firebasechat;

import android.app.ProgressDialog;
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

import com.jalvavan.firebasechat.AdapterAll.AdapterContect;
import com.jalvavan.firebasechat.ClassFile.UserData;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * This Fragment is used for showing all user listed.
 */

public class AllContactfragment extends Fragment {
    ProgressDialog pd;

    RecyclerView rvContect;

    DatabaseReference database= FirebaseDatabase.getInstance().getReference();
    DatabaseReference mUser,mData,mOnline;
    String userId;
    SharedPreferences sharedPreferences;
    /**
     * infolist and uidlist are index-aligned: entry i of one describes the user whose key is entry
     * i of the other. The adapter receives both lists.
     */
    ArrayList<UserData> infolist =new ArrayList<>();
    ArrayList<String>uidlist=new ArrayList<>();
    ArrayList<String>idlist=new ArrayList<>();
    ArrayList<String>lastmessage=new ArrayList<>();
    ValueEventListener usersListener;

    public AllContactfragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sharedPreferences=getContext().getSharedPreferences("mychat",Context.MODE_PRIVATE);
        // Empty when no uid was stored. No user key matches an empty string, so in that case every
        // user is listed.
        userId=sharedPreferences.getString("uid","");
        View view= inflater.inflate(R.layout.fragment_all_contactfragment, container, false);
        mUser= database.child("User");
        displayChatmessage(view);

        // Inflate the layout for this fragment
        return view;
    }

    private void displayChatmessage(final View view)
    {
        pd=new ProgressDialog(getContext());
        pd.setMessage("Please Wait ...");
        pd.show();
        mData= database.child("conversation");
        // A persistent listener: it fires once with the current data and again on every change
        // under "User". Each call runs the full rebuild below.
        usersListener = mUser.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Both lists are cleared first because every callback rebuilds from the full
                // snapshot. Without this, users would be repeated after each change.
                uidlist.clear();
                infolist.clear();
                for(DataSnapshot child:dataSnapshot.getChildren())
                {
                    Log.e("uid",child.getKey()+"");

                    DataSnapshot mailid=child.child("mailid");
                    DataSnapshot name=child.child("name");
                    DataSnapshot online=child.child("online");
                    DataSnapshot image=child.child("image");
                    DataSnapshot status=child.child("status");
                    // name, mailid and online are required. If one is missing, getValue() returns
                    // null and toString() throws, so that user is logged and skipped. image and
                    // status fall back to "No". Example: a child with name and mailid but no
                    // online value is dropped, while one with all three but no image is listed
                    // with image "No".
                    try
                        {
                        String uid=child.getKey();
                        String namest=name.getValue().toString();
                        String useremailid=mailid.getValue().toString();
                        String onlinest=online.getValue().toString();
                        String imagest="No";
                        if (image.getValue()!=null)
                        {
                        imagest=image.getValue().toString();
                        }
                       String statusst="No";
                        if (status.getValue()!=null)
                        {
                        statusst=status.getValue().toString();
                        }
                        UserData ud =new UserData(namest,useremailid,onlinest,imagest,statusst);
                        // The signed-in user is left out, and the key comparison ignores case.
                        if(!userId.equalsIgnoreCase(uid))
                        {
                        infolist.add(ud);
                        uidlist.add(uid);
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e("exceptionAllContact",e+"");
                    }

                }
                pd.dismiss();
                rvContect=view.findViewById(R.id.allcontact_frag);
                // A grid with a span of 1 in vertical orientation lays items out as a plain
                // one-column list.
                GridLayoutManager gridLayoutManager= new GridLayoutManager(getContext(),1,RecyclerView.VERTICAL,false);
                rvContect.setLayoutManager(gridLayoutManager);
                // A new adapter is built and set on every callback rather than updating the
                // existing one.
                AdapterContect adapterContect= new AdapterContect(getContext(),uidlist,infolist,userId);
                rvContect.setAdapter(adapterContect);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                pd.dismiss();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUser.removeEventListener(usersListener);
    }

}
