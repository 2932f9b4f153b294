package com.jalvavan.firebasechat.AdapterAll;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavan.firebasechat.ClassFile.ChatMessage;
import com.jalvavan.firebasechat.R;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Binds a list of ChatMessage items to chat bubbles; messages sent by uid go on the right with a
 * seen tick, all others go on the left.
 */
public class AdapterRV extends RecyclerView.Adapter<AdapterRV.ViewHolder>{

    Context context;
    SimpleDateFormat formatdate=new SimpleDateFormat("dd/MM/yyyy");
    static  String datetext="";
    /**
     * "hh" with "aa" gives a 12-hour clock with AM/PM, so 14:05 is shown as "02.05 PM".
     */
    SimpleDateFormat formattime=new SimpleDateFormat("hh.mm aa");

    DatabaseReference database= FirebaseDatabase.getInstance().getReference(); //Call the Root Reference
    /**
     * Read once per adapter; the left-side bubble uses it to choose between the old and new
     * background setters.
     */
    int sdk= Build.VERSION.SDK_INT;

    //Classes
    ArrayList<ChatMessage> chat=new ArrayList<ChatMessage>();
    String uid;
    String yid;


    //AdapterRV Constructor
    public AdapterRV(Context c,ArrayList<ChatMessage> x,String uid,String yid){
        context=c;
        this.uid=uid;this.yid=yid;
        // The list is kept by reference, not copied, so getItemCount follows any later changes the
        // caller makes to it.
        chat=x;
    }

    //When Call , Create Layout
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.list_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        // getTime must be a numeric string, because Long.valueOf throws NumberFormatException on
        // anything else, null included.
        final ChatMessage msg=new ChatMessage(chat.get(position)); //Call The Position and Get Details Using Classes
        long timem=Long.valueOf(msg.getTime()); //Set Datetime Value

        //Condition Based Their Text Right or Left
        if(msg.getSender().equals(uid)){
            //Right Side

            if(msg.getSeen().equalsIgnoreCase("No")){holder.readimg.setImageResource(R.drawable.unread);}
            else{ holder.readimg.setImageResource(R.drawable.doubletick); } //Seen Status Image Set
            holder.readimg.setVisibility(View.VISIBLE);

            // Views are recycled and each branch sets gravity, background and colours again, so a
            // left bubble does not keep right-side styling.
            holder.layout.setGravity(Gravity.RIGHT); //Set Gravity Right To Linearlayout
            holder.textlayout.setBackgroundResource(R.drawable.itembackleft); //Set Text Background Color
            holder.text.setTextColor(Color.rgb(225,225,225)); //Set Text Textcolor
            holder.time.setTextColor(Color.rgb(225,225,225)); //Set Time Textcolor
        }
        else{
            //Left Side
            holder.text.setTextColor(Color.rgb(67,48,48)); //Set Text Textcolor
            // readimg is hidden here; the right branch shows it again on a recycled holder.
            holder.time.setTextColor(Color.BLACK); //Set Time Textcolor
            //if Else Condition For Background Drawable
            if(sdk<Build.VERSION_CODES.JELLY_BEAN){ holder.textlayout.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.itemback));  }
            else{ holder.textlayout.setBackground(ContextCompat.getDrawable(context,R.drawable.itemback)); }
            //Gravity Set
            holder.layout.setGravity(Gravity.LEFT);
            holder.readimg.setVisibility(View.INVISIBLE);
        }

        //Message Set For \n Then New Line
        String messages[]=msg.getMsg().split("\n");
        // Starts as null so the first line gets no leading separator; each line is HTML-escaped
        // before the "<br>" is added.
        String html=null;
        // For "a\nb" this gives "a<br>b<br>". Text such as "<b>" is escaped, so it is shown as
        // typed and not read as markup.
        for(String line:messages){ if(html==null){ html=TextUtils.htmlEncode(line)+"<br>";}  else{ html=html+TextUtils.htmlEncode(line)+"<br>"; } }
        holder.text.setText(Html.fromHtml(html));// Each <br> is shown as a new line

        //Set Other Datas
        holder.user.setText(msg.getSender());
        // timem is read as epoch milliseconds.
        holder.time.setText(formattime.format(timem));

    }

    //Chat Size
    @Override
    public int getItemCount() { return chat.size(); }

    //Item View Holder
    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView text,time,user,datechat;
        LinearLayout layout,datecheckly;
        RelativeLayout textlayout;
        ImageView readimg;

        public ViewHolder(View itemView) {
            super(itemView);

            text=itemView.findViewById(R.id.textmessage1); //Message TextView
            datechat=itemView.findViewById(R.id.datetextt_chat); //Date Textview
            time=itemView.findViewById(R.id.timetext); //Time Textview
            user=itemView.findViewById(R.id.name); //User Name TextView

            layout=itemView.findViewById(R.id.itemlayout); //Linearlayout -->Base Layout
            readimg=itemView.findViewById(R.id.readtextimg); //Read ImageView
            textlayout=itemView.findViewById(R.id.textlayout_listitem); //Message Background Layout
            datecheckly=itemView.findViewById(R.id.datelayout_chat); //Date Layout
        }
    }
}
