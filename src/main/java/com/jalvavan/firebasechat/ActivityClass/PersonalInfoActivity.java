/*
 * Shows a contact's profile page. The name is taken straight from the launching intent, while one
 * read of User/<uid> loads the profile image and the status text. Tapping the image, once loaded,
 * opens a dialog showing the same image full size. A multi-line status is HTML-escaped and
 * rejoined with <br> so its line breaks survive HTML rendering, and a default line appears when no
 * status is stored.
 */
package com.jalvavan.firebasechat.ActivityClass;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvavan.firebasechat.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

public class PersonalInfoActivity extends AppCompatActivity {

    CircleImageView yimage;
    ImageView backbt;
    TextView name,statustext,phonetext;
    DatabaseReference database = FirebaseDatabase.getInstance().getReference();
    DatabaseReference mData;
    Button removeCon;

    String yid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);

        backbt = findViewById(R.id.backImg_pn);

        yimage = findViewById(R.id.expandedImage);
        name = findViewById(R.id.name_pn);

        phonetext = findViewById(R.id.phone_per);
       statustext = findViewById(R.id.status_pn);

        // The name is shown as passed in and is not read again from the database.
        name.setText( getIntent().getStringExtra("name"));
        yid = getIntent().getStringExtra("uid");



        // The "uid" extra picks the User record that every field below is read from.
        mData = database.child("User").child(yid);

        backbt.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                finish();

            }
        });


        // A single read is made, so later profile changes are not shown until the screen is opened
        // again.
        mData.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {


                            DataSnapshot imageid = dataSnapshot.child("image");
                            DataSnapshot statusSnapshot = dataSnapshot.child("status");

                    try {


                            if (imageid.getValue()!= null ){
                                Glide.with(PersonalInfoActivity.this)
                                        .asBitmap()

                                        .load(imageid.getValue().toString())

                                        .into(yimage);
                                // The zoom listener is attached only when an image value exists,
                                // so a profile without one has no zoom dialog.
                                yimage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {


                                        View zoomimage = LayoutInflater.from(PersonalInfoActivity.this)
                                                .inflate(R.layout.zoom_image, null);
                                        ImageView bigIV = zoomimage.findViewById(R.id.image_zoom1);
                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PersonalInfoActivity.this);
                                        alertDialogBuilder.setView(zoomimage);


                                        // A new dialog is built and the image loaded again on
                                        // every tap.
                                        final AlertDialog alertDialog = alertDialogBuilder.create();
                                        Glide.with(PersonalInfoActivity.this)
                                                .asBitmap()

                                                .load(imageid.getValue().toString())

                                                .into(bigIV);


                                        alertDialog.show();



                                    }
                                });
                            }




                        String finalStr = null;

                            if (statusSnapshot.getValue() != null ) {

                                 // Splits on newlines, escapes each piece and ends every piece
                                 // with <br>; "Hi\n<b>" becomes "Hi<br>&lt;b&gt;<br>", so tags
                                 // show as plain text and the line breaks remain.
                                 String [] line = statusSnapshot.getValue().toString().split("\n");
                                for (String s : line) {

                                    if (finalStr == null) {
                                        finalStr = TextUtils.htmlEncode(s) + "<br>";
                                    } else {
                                         finalStr = finalStr + TextUtils.htmlEncode(s) + "<br>";
                                    }
                                }


                                statustext.setText(Html.fromHtml(finalStr));

                            }
                            else {
                                // Shown only when the record has no status child.
                                statustext.setText("Hey there! i am useing Firebase Demo Chat");
                            }

                                                   }catch (Exception e){
                        // Any failure here is only logged, leaving the fields as they were.
                        Log.e("Personalinfo",""+e);
                    }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }
}
