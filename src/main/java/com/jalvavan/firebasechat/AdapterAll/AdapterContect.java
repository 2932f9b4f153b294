/*
 * Lists contacts as rows with an avatar, title-cased name and status, and on a tap finds or
 * creates the conversation between the current user and that contact. The tap reads the
 * "conversation" node once. The first child whose "users" string contains both ids supplies the
 * cid. With no match, a new child is pushed using the highest cid seen plus one, or cid 1 when the
 * node is empty. OneToOne then opens with that cid. uidlist and infolist are parallel by position,
 * and uidlist decides the row count.
 */
package com.jalvavan.firebasechat.AdapterAll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.bumptech.glide.Glide;
import com.jalvavan.firebasechat.ActivityClass.OneToOne;
import com.jalvavan.firebasechat.ClassFile.UserData;
import com.jalvavan.firebasechat.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdapterContect extends RecyclerView.Adapter<AdapterContect.ViewHolder> {

    Context context;
    /**
     * The cid most recently chosen by any row's tap; it is written inside the database callbacks
     * and shared by all rows.
     */
    int cid;
    String yid;
    DatabaseReference database  = FirebaseDatabase.getInstance().getReference();
    /**
     * The contact ids in row order; entry i must belong to the same person as entry i of infolist.
     */
    ArrayList<String> uidlist = new ArrayList<>();
    ArrayList<UserData> infolist = new ArrayList<>();
    Map<String,String> lastMsgMap = new HashMap<>();
    DatabaseReference  mData;
    /**
     * The current user's id, matched inside each conversation's "users" string.
     */
    String uid;
    SharedPreferences sharedPreferences;
    /**
     * Shared by all rows and overwritten for every child scanned in a tap's callback.
     */
    DataSnapshot cidSnapshot;

    /**
     * The caller supplies the current user's id directly.
     */
    public AdapterContect(Context context, ArrayList<String> uidlist, ArrayList<UserData> infolist,String uid) {
        this.context = context;
        this.uidlist = uidlist;
        this.infolist  = infolist;
        this.uid=uid;
        mData = database.child("conversation");

    }

    /**
     * Casts context to Activity to reach the "mychat" preferences, so a non-Activity context
     * throws ClassCastException. The current user id comes from the stored "uid" entry rather than
     * from the uid argument.
     */
    public AdapterContect(Context context, ArrayList<String> uidlist, ArrayList<UserData> infolist,Map<String,String> lastmsg,String uid) {
        this.context = context;
        this.uidlist = uidlist;
        this.infolist  = infolist;
        this.sharedPreferences = ((Activity)context).getSharedPreferences("mychat", Context.MODE_PRIVATE);
        this.uid  = sharedPreferences.getString("uid","");
        // putAll copies the entries into the adapter's own map, so later changes to the caller's
        // map are not seen here.
        this.lastMsgMap.putAll(lastmsg);
        mData = database.child("conversation");

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.contect_list_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // Final so the click listener can read this row's name after the bind returns.
        final UserData data = new UserData(infolist.get(position));
        // Trimming skips leading spaces, e.g. "  bob" gives 'B'; the name needs at least one
        // non-space character.
        String letter ="" + data.getName().trim().charAt(0);
        // The color depends only on the position; the offset of 15 gives row i the same color key
        // as row i+14 in AdapterChat.
        int colorName = ColorGenerator.MATERIAL.getColor(position+15);
        if(data.getImage().equalsIgnoreCase("No")){
            holder.cardView.setVisibility(View.VISIBLE);
            holder.chartext.setVisibility(View.VISIBLE);
            holder.img.setVisibility(View.GONE);
            holder.chartext.setBackgroundColor(colorName);
            holder.chartext.setText(letter.toUpperCase());
        }else {
            holder.cardView.setVisibility(View.INVISIBLE);
            holder.chartext.setVisibility(View.INVISIBLE);
            holder.img.setVisibility(View.VISIBLE);
            Glide.with(context).asBitmap().load(data.getImage()).into(holder.img);
        }

        // "No" in any letter case means no status was set, and the row shows a fixed default line
        // instead.
        if(!data.getStatus().equalsIgnoreCase("No")){
            holder.lastmessage.setText(data.getStatus());
        }
        else {
            holder.lastmessage.setText("Hey there! i am useing Firebase Demo Chat");
        }

        holder.name.setText(toTitle(data.getName()));

        // A tap resolves the conversation for this contact and then opens the chat.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The try covers only registering the listener; the callback runs later, outside
                // it.
                try {
                    mData.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {


                                // A null value means the node has no children, so the else branch
                                // starts numbering at cid 1.
                                if(dataSnapshot.getValue()!=null) {
                                    Boolean same = true;
                                    // Only children visited before a match feed maxCid; after a
                                    // match it is not needed.
                                    int maxCid = 0;
                                    for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                        DataSnapshot users =  dataSnapshot1.child("users");
                                               // cidSnapshot holds the cid of the child looked at;
                                               // the highest of them is the base for the next cid
                                               // when no conversation matches.
                                               cidSnapshot = dataSnapshot1.child("cid");
                                        // Each stored cid must parse as an integer string.
                                        maxCid = Math.max(maxCid, Integer.valueOf(cidSnapshot.getValue().toString()));
                                        Log.e("users", "" + users.getValue().toString());
                                        String userstring = users.getValue().toString();
                                       // "users" is stored as "a,b", and both ids are found with
                                       // contains. For example, users "u1,u7" matches uid "u1"
                                       // with contact "u7" in either order.
                                       if (userstring.contains(uid) && userstring.contains(uidlist.get(position))) {
                                           same=true;
                                            Log.e("datauid", dataSnapshot1.getKey());

                                            Log.e("cid", cidSnapshot.getValue().toString());

                                            cid = Integer.valueOf(cidSnapshot.getValue().toString());
                                            Intent intent = new Intent(context, OneToOne.class);
                                            intent.putExtra("uid", uidlist.get(position));
                                            intent.putExtra("name", data.getName());
                                            intent.putExtra("cid", "" + cid);
                                            context.startActivity(intent);
                                            ((Activity)context).overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                                            // Stops at the first matching conversation, leaving
                                            // same true so no new one is created.
                                            break;
                                        }else {
                                           // If no child matches, the loop ends with same false.
                                           same = false;
                                       }

                                    }
                                    // Reached only when the scan found no conversation containing
                                    // both users.
                                    if(!same)
                                    {
                                        // The new cid is one more than the highest cid seen; e.g.
                                        // children with cids 3 then 2 give 4.
                                        cid = maxCid + 1;
                                        // A new conversation starts with empty time, lastmsg and
                                        // seen. It lists the current user first in "users" and as
                                        // sender, and stores its cid as a string.
                                        Map<String, String> conversation = new HashMap<>();
                                        conversation.put("time", "");
                                        conversation.put("users", uid + "," + uidlist.get(position));
                                        conversation.put("sender", uid);
                                        conversation.put("cid", "" + cid);
                                        conversation.put("lastmsg", "");
                                        conversation.put("seen", "");
                                        // push() adds a child under a unique generated key. The
                                        // write completes asynchronously, and the chat opens
                                        // without waiting for it.
                                        mData.push().setValue(conversation);
                                        Intent intent = new Intent(context, OneToOne.class);
                                        intent.putExtra("uid", uidlist.get(position));
                                        intent.putExtra("name", data.getName());
                                        intent.putExtra("cid", "" + cid);
                                        context.startActivity(intent);
                                        ((Activity)context).overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
                                    }
                                }
                                else {

                                    // First conversation ever: the numbering starts at 1.
                                    cid = 1;
                                    Map<String, String> conversation = new HashMap<>();
                                    conversation.put("time", "");
                                    conversation.put("users", uid+","+uidlist.get(position));
                                    conversation.put("sender", uid);
                                    conversation.put("cid", "1");
                                    conversation.put("lastmsg", "");
                                    conversation.put("seen", "");
                                    mData.push().setValue(conversation);
                                    Intent intent = new Intent(context, OneToOne.class);
                                    intent.putExtra("uid", uidlist.get(position));
                                    intent.putExtra("name", data.getName());
                                    intent.putExtra("cid", ""+1);
                                    context.startActivity(intent);
                                    ((Activity)context).overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);

                                }

                        }


                        // A cancelled read is ignored, so the tap opens nothing.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                } catch (Exception e)  {
                    Log.e("ConversationError",""+e);

                }

            }
        });


    }

    /**
     * Uppercases the first character only, e.g. "ravi" becomes "Ravi"; an empty string throws
     * StringIndexOutOfBoundsException.
     */
    static  String toTitle(String str)
   {
         str = str.substring(0,1).toUpperCase() + str.substring(1);
         return str;
   }

    @Override
    public int getItemCount() {
        // Counts uidlist, so infolist must hold at least as many entries or the bind throws
        // IndexOutOfBoundsException.
        return uidlist.size();
    }

    /**
     * Caches the row's views once per holder; this layout's time text is not used by this adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView img;
        TextView name,lastmessage,onlinetext,chartext;
        CardView cardView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img =  itemView.findViewById(R.id.myimg11_dd);
            name = itemView.findViewById(R.id.user);
            lastmessage = itemView.findViewById(R.id.status_dddd);
            onlinetext = itemView.findViewById(R.id.onlinetext);
            chartext = itemView.findViewById(R.id.chartext);
            cardView = itemView.findViewById(R.id.card_contectlist);
        }
    }
}
