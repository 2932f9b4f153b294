/*
 * Binds a list of conversation summaries to rows that show an avatar (a picture, or a colored
 * initial), the title-cased name, the time of the last message, an online marker and the last
 * message text. The last message is drawn larger and bold when it is unread by this user. Tapping
 * a row opens OneToOne with the peer's uid, name and cid. A long press opens a dialog whose delete
 * button reads the "conversation" and "Message" nodes of the Firebase database once each and
 * removes every child whose cid equals the row's cid. userid is the reader whose unread state
 * decides the bold style.
 */
package com.jalvavan.firebasechat.AdapterAll;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.bumptech.glide.Glide;
import com.jalvavan.firebasechat.ActivityClass.OneToOne;
import com.jalvavan.firebasechat.ClassFile.ConversationClass;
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

public class AdapterChat extends RecyclerView.Adapter<AdapterChat.ViewHolder> {
    Context context;
    /**
     * Holds the caller's own list, since the constructor assigns the reference, so changes the
     * caller makes show up after a notify call. The empty list created here is replaced at
     * construction.
     */
    ArrayList<ConversationClass> all = new ArrayList<>();
    /**
     * Compared with each conversation's sender to decide whether the last message counts as unread
     * for this user.
     */
    public String userid;
    /**
     * Root of the database; the delete handler reads its "conversation" and "Message" children.
     */
    DatabaseReference database  = FirebaseDatabase.getInstance().getReference();
    /**
     * Reassigned on every delete press and shared by all rows; it only holds the node about to be
     * read.
     */
    DatabaseReference mData;
    DatabaseReference mMsg;
    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms, which fits in an int before widening to long; it is
     * used to get yesterday's day string.
     */
    long DAY_IN_MILLIS = 1000 * 60 * 60 * 24;
    public AdapterChat(Context context, ArrayList<ConversationClass> all, String userId) {
        this.context = context;
        this.all = all;
        this.userid = userId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.contect_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
          // Final so the anonymous listeners created below can use this row's conversation after
          // the bind returns.
          final ConversationClass aClass = new ConversationClass(all.get(position));
        // charAt(0) needs a non-empty name, or it throws StringIndexOutOfBoundsException.
        String letter ="" + aClass.getName().charAt(0);
        // The color is keyed only on the row position, so a given position gets the same color
        // each time it is bound, whoever sits there.
        int colorName = ColorGenerator.MATERIAL.getColor(position+1);
        // The text "No" in the image field, in any letter case, marks a contact without a picture.
        if(aClass.getImage().equalsIgnoreCase("No")){
            holder.cardView.setVisibility(View.VISIBLE);
            holder.chartext.setVisibility(View.VISIBLE);
            // GONE frees the picture's space for the initial in this layout.
            holder.img.setVisibility(View.GONE);
            holder.chartext.setBackgroundColor(colorName);
            holder.chartext.setText(letter.toUpperCase());
        }else {
            // A recycled holder may have shown an initial, so the picture branch hides it.
            holder.cardView.setVisibility(View.INVISIBLE);
            holder.chartext.setVisibility(View.INVISIBLE);
            holder.img.setVisibility(View.VISIBLE);
            // Glide loads the image URL asynchronously and sets it on the view when it is ready.
            Glide.with(context).asBitmap().load(aClass.getImage()).into(holder.img);
            // A long press on the picture shows it larger in a dialog built from the zoom_image
            // layout.
            holder.img.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    View itemView  = LayoutInflater.from(context).inflate(R.layout.zoom_image,null);
                    ImageView zoom  = itemView.findViewById(R.id.image_zoom1);
                    AlertDialog.Builder builder  = new AlertDialog.Builder(context);
                    builder.setView(itemView);
                    AlertDialog dialog =builder.create();
                    Glide.with(context).asBitmap().load(aClass.getImage()).into(zoom);
                    dialog.show();
                    // Returning false leaves the long press unconsumed by this listener.
                    return false;
                }
            });
        }

        // toTitle uppercases only the first character, leaving the rest of the name as stored.
        holder.name.setText(toTitle(aClass.getName()));


        // A 12-hour clock with a period between hours and minutes, plus the AM/PM marker; it is
        // used only for messages from today.
        SimpleDateFormat formattime = new SimpleDateFormat("hh.mm aa");
        DateFormat dayFormat = new SimpleDateFormat("dd-MM-yyyy");
        // Today and yesterday are compared as day strings, so day boundaries follow the device's
        // default time zone. Yesterday is simply now minus 24 hours.
        String today=dayFormat.format(System.currentTimeMillis());
        String yesterday = dayFormat.format(System.currentTimeMillis() - DAY_IN_MILLIS);

        if(Long.valueOf(aClass.getTimelist())!=null){
            // A timestamp on today's date shows its clock time, one on yesterday's date shows
            // "Yesterday", and anything older shows its date as dd-MM-yyyy.
            if(today.equals(dayFormat.format(aClass.getTimelist()))){

                String time  = formattime.format(aClass.getTimelist());
                holder.timetext.setVisibility(View.VISIBLE);
                holder.timetext.setText(time);
            }else if(yesterday.equals(dayFormat.format(aClass.getTimelist()))){
                holder.timetext.setVisibility(View.VISIBLE);
                holder.timetext.setText("Yesterday");
            }else
            {
                String time  = dayFormat.format(aClass.getTimelist());
                holder.timetext.setVisibility(View.VISIBLE);
                holder.timetext.setText(time );
            }

        }else {
            // Clears any time left from a recycled row.
            holder.timetext.setText("");
        }

        // A long press opens a dialog titled with the contact's name that offers to delete the
        // conversation.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                    View itemview = LayoutInflater.from(context).inflate(R.layout.conversation_mute_remove_item, null);
                    AlertDialog.Builder alerBuilder = new AlertDialog.Builder(context);
                    alerBuilder.setView(itemview);
                    final AlertDialog dialog = alerBuilder.create();
                  // The dialog is shown first; its views already exist from the inflate, so the
                  // lookups that follow still work.
                  dialog.show();
                    TextView nameText  = itemview.findViewById(R.id.conersation_Name_item);
               nameText.setText(toTitle(aClass.getName()));
                    itemview.findViewById(R.id.delete_con).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Hides the dialog right away; both reads below complete later and
                            // asynchronously.
                            dialog.hide();

                            // Reads the whole "conversation" node once and deletes every child
                            // whose "cid" matches, not only the first.
                            mData=database.child("conversation");
                            mData.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                        try {
                                            DataSnapshot cid = dataSnapshot1.child("cid");

                                            // equals matches only when the stored value has the
                                            // same type and text as the row's cid. A child without
                                            // "cid" gives null here, throws, and is logged by the
                                            // catch, and the loop goes on with the next child.
                                            if(cid.getValue().equals(aClass.getCidlist())){

                                                dataSnapshot1.getRef().removeValue();
                                                // One toast is shown for each matching child
                                                // removed.
                                                Toast.makeText(context, "Remove Conversation", Toast.LENGTH_SHORT).show();

                                            }
                                            Log.e("ciddd", "" + cid.getValue().toString());

                                        } catch (Exception e) {

                                            Log.e("CON_DELETE_ITEM",e.toString());
                                        }


                                    }

                                }

                                // A cancelled read is ignored, and nothing is removed from this
                                // node.
                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });



                            // Messages use the key "Cid", spelled differently from "cid" in the
                            // conversation node. This read runs independently of the one above,
                            // with no order between them.
                            mMsg=database.child("Message");
                            mMsg.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {

                                        try {
                                            DataSnapshot Cid = dataSnapshot1.child("Cid");
                                            // Removes each message of the conversation; a message
                                            // with no "Cid" throws and is skipped by the catch.
                                            if(Cid.getValue().equals(aClass.getCidlist())){
                                                dataSnapshot1.getRef().removeValue();
                                            }
                                        } catch (Exception e) {
                                            Log.e("CON_DELETE_MESSAGE",e.toString());
                                        }

                                        }

                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });


                        }
                    });
                // Returning true consumes the long press, so the normal click does not also fire.
                return true;
            }
        });



        // A tap opens the one-to-one chat and passes the peer's uid, name and cid as string
        // extras.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OneToOne.class);
                intent.putExtra("uid", aClass.getUid());
                intent.putExtra("name", aClass.getName());
                intent.putExtra("cid", aClass.getCidlist());
                context.startActivity(intent);


            }
        });

        {
            // Only "yes", in any letter case, shows the marker. INVISIBLE keeps the marker's space
            // so the row layout does not shift.
            if(aClass.getOnline().equalsIgnoreCase("yes")) {
                holder.onlinetext.setVisibility(View.VISIBLE);
            }else {
                holder.onlinetext.setVisibility(View.INVISIBLE);
            }
            // A missing message, seen flag or sender throws here; the error is logged, and the
            // remaining updates in this block are skipped for the row.
            try {
                String lastmsg   = aClass.getMsg().replaceAll("[\r\n]+", " ");
                // Unread means seen is "No" and the last sender is someone else. For example, seen
                // "No" with a sender other than userid gives 15sp bold, while the same message
                // sent by userid stays 13sp normal.
                if(aClass.getSeen().equalsIgnoreCase("No") && !userid.equals(aClass.getSenderlist())){
                    holder.lastmessage.setTextSize(15);
                    holder.lastmessage.setTypeface(null,Typeface.BOLD);
                }else {
                    // A recycled row may have been bold, so a read message gets the plain look back.
                    holder.lastmessage.setTextSize(13);
                    holder.lastmessage.setTypeface(null,Typeface.NORMAL);
                }

                holder.lastmessage.setText(aClass.getMsg());
            }catch (Exception e){
                Log.e("ee",e+"");
            }



        }

    }

    /**
     * Uppercases the first character only, e.g. "alice" becomes "Alice" and "mcDonald" becomes
     * "McDonald". An empty string throws StringIndexOutOfBoundsException from substring(0,1).
     */
    static  String toTitle(String str)
    {
        str = str.substring(0,1).toUpperCase() + str.substring(1);
        return str;
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list, so it changes as soon as the caller's list
        // changes.
        return all.size();
    }

    /**
     * Looks up each child view once per holder so that binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        CircleImageView img;
        TextView name,lastmessage,onlinetext,chartext,timetext;
        CardView cardView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img =  itemView.findViewById(R.id.myimg11_dd);
            name = itemView.findViewById(R.id.user);
            lastmessage = itemView.findViewById(R.id.status_dddd);
            onlinetext = itemView.findViewById(R.id.onlinetext);
            chartext = itemView.findViewById(R.id.chartext);
            timetext  = itemView.findViewById(R.id.lastmsg_time);
            // The card holds the colored initial and is hidden when a picture is shown.
            cardView = itemView.findViewById(R.id.card_contectlist);
        }
    }
}
