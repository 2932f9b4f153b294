/*
 * Shows one chat thread grouped by day. Each row is one key of a map from day string to messages,
 * with a header and a nested RecyclerView that shows that day's messages through AdapterRV. The
 * constructor maps row positions onto the map's keys in reverse iteration order. Headers read
 * "Today" or "Yesterday" only when a key equals the dd-MM-yyyy string computed when the adapter
 * was made; other keys show as they are.
 */
package com.jalvavan.firebasechat.AdapterAll;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvavan.firebasechat.ActivityClass.OneToOne;
import com.jalvavan.firebasechat.ClassFile.ChatMessage;
import com.jalvavan.firebasechat.R;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AdapterForDivideDateChat extends RecyclerView.Adapter<AdapterForDivideDateChat.ViewHolder> {
    Context context;
    String uid, yid;
    SimpleDateFormat formatdate = new SimpleDateFormat("dd/MM/yyyy");
    SimpleDateFormat formattime = new SimpleDateFormat("hh.mm aa");
    static String datetext = "";
    DatabaseReference database = FirebaseDatabase.getInstance().getReference();

    ArrayList<ChatMessage> todayData = new ArrayList<>();
    ArrayList<ChatMessage> yesterdayData = new ArrayList<>();
    ArrayList<ChatMessage> otherData = new ArrayList<>();
    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms, one day, used only to get yesterday's day string.
     */
    long DAY_IN_MILLIS = 1000 * 60 * 60 * 24;
    DateFormat dayFormat = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Computed once as a field initializer, so an adapter kept past midnight still labels the
     * previous day as today.
     */
    String today = dayFormat.format(System.currentTimeMillis());
    final String yesterday = dayFormat.format(System.currentTimeMillis() - DAY_IN_MILLIS);
    /**
     * Positions run against the map's own key order: newData iterates oldest day first, and
     * position 0, the newest day, is drawn at the bottom of the reversed layout.
     */
    Map<Integer, String> index = new HashMap<>();

    /**
     * The caller's map, held by reference; index is built only in the constructor, so keys added
     * later are not shown.
     */
    Map<String, ArrayList<ChatMessage>> newData;

    /**
     * The context must be the OneToOne activity; uid and yid are passed on unchanged to each
     * nested AdapterRV.
     */
    public AdapterForDivideDateChat(OneToOne context, Map<String, ArrayList<ChatMessage>> newData, String uid, String yid) {

        this.context = context;
        this.uid = uid;
        this.yid = yid;
        this.newData = newData;
        int i = 0;
        for (String key : newData.keySet()) {
            // With keys iterated in the order A, B, C, the positions become A→2, B→1, C→0.
            index.put(newData.size() - 1 - i, key);
            i++;
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.child_chat_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        // A copy is reversed, so binding the same row again keeps its order.
        ArrayList<ChatMessage> chatMessages = new ArrayList<>(newData.get(index.get(position)));
        Collections.reverse(chatMessages);
        // A plain string comparison, so keys must use the same dd-MM-yyyy pattern to get the
        // "Today" label.
        if (today.equals(index.get(position))) {
            holder.text.setText("Today");
            // A single column with reverseLayout true puts item 0 at the bottom, so the nested
            // list fills upward.
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, true);

            holder.RvChild.setLayoutManager(gridLayoutManager);
            AdapterRV adapterRV = new AdapterRV(context, chatMessages, uid, yid);
            // Only today's block asks to scroll to position 0, which is the bottom item in the
            // reversed layout.
            holder.RvChild.scrollToPosition(0);
            holder.RvChild.setAdapter(adapterRV);



        } else if (yesterday.equals(index.get(position))) {
            holder.text.setText("Yesterday");
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, true);
            holder.RvChild.setLayoutManager(gridLayoutManager);
            AdapterRV adapterRV = new AdapterRV(context, chatMessages, uid, yid);
            // Each bind builds a fresh layout manager and adapter, so a recycled row keeps nothing
            // from its previous day.
            holder.RvChild.setAdapter(adapterRV);



        } else {
            // Older days show their map key as the header; Integer.valueOf gives the same key as
            // index.get(position) through autoboxing.
            holder.text.setText(index.get(Integer.valueOf(position)));
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, true);

            holder.RvChild.setLayoutManager(gridLayoutManager);
            AdapterRV adapterRV = new AdapterRV(context, chatMessages, uid, yid);
            holder.RvChild.setAdapter(adapterRV);

        }
    }

    @Override
    public int getItemCount() {
        // One row per day key captured at construction.
        return index.size();
    }


    /**
     * Holds the header text, the nested list and the date line of one day block.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        RecyclerView RvChild;
        LinearLayout dateline;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.date_chid_date);
            RvChild = itemView.findViewById(R.id.child_recycleView);
            dateline = itemView.findViewById(R.id.dateline_chat);
        }
    }

}
