/*
 * Fills the three fields from a single read of the user's record, then waits for taps. The uid
 * comes from the "mychat" preferences, and the record it names is kept in mData, so the save
 * button writes back to the same node the fields were loaded from. Later changes in the database
 * do not refresh the screen. The back image only closes the activity.
 */
package com.jalvavan.firebasechat.ActivityClass;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavan.firebasechat.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * The signed-in user's own profile: shows the name, number and status stored under User/<uid>
 * and saves a changed name and status back there.
 */
public class UserProfile extends AppCompatActivity {

    SharedPreferences sharedPreferences;
    ImageView backbt;
    EditText nameEdit,statusEdit;
    TextView phonetext;
    Button save;
    /**
     * Root reference, taken when the activity object is built; every path here is a child of it.
     */
    DatabaseReference database = FirebaseDatabase.getInstance().getReference();
    DatabaseReference mData;
    String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        sharedPreferences=getSharedPreferences("mychat", Context.MODE_PRIVATE);
        // An absent uid reads as the empty string rather than null.
        uid=sharedPreferences.getString("uid","");

        backbt = findViewById(R.id.backImg_up);
        nameEdit = findViewById(R.id.name_up);
        phonetext = findViewById(R.id.phone_up);
        statusEdit = findViewById(R.id.status_up);
        save = findViewById(R.id.save_up);

        backbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Kept in a field so the save listener below writes to the node that was read.
        mData = database.child("User").child(uid);
        // Fires once. If the answer arrives after the user has started typing, setText replaces
        // what was typed.
        mData.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                DataSnapshot name = dataSnapshot.child("name");
                // The record's mailid holds the phone number, which is why it fills the read-only
                // phone text rather than an edit field.
                DataSnapshot mailid = dataSnapshot.child("mailid");
                DataSnapshot status = dataSnapshot.child("status");
                if (name.getValue() != null) {
                    nameEdit.setText(name.getValue().toString());
                }
                if (mailid.getValue() != null) {
                    phonetext.setText(mailid.getValue().toString());
                }
                // With no status the field stays empty and its hint shows the default line.
                if (status.getValue() != null) {
                    statusEdit.setText(status.getValue().toString());
                }
            }

            // On a cancelled read the fields keep whatever the layout gave them, and saving still
            // writes to mData.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a name made entirely of spaces is refused. A name such as "  asha " passes
                // and is stored untrimmed.
                if(nameEdit.getText().toString().trim().matches("")){
                    nameEdit.setError("Name Should be not Empty");
                }else {
                    // Name and status go out as two separate writes, so one can land without the
                    // other.
                    mData.child("name").setValue(nameEdit.getText().toString());
                    // An empty status is removed, so the default line shows again.
                    String status = statusEdit.getText().toString();
                    mData.child("status").setValue(status.trim().isEmpty() ? null : status);
                    // The toast appears as soon as the writes are queued, not when the database
                    // confirms them.
                    Toast.makeText(UserProfile.this, "Profile saved", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
