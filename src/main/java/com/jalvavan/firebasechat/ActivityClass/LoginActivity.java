/*
 * Signs a user in with Firebase phone authentication and, for a first-time user, collects a name
 * to create a profile under "User". The send button checks the number and calls send_Sms, which
 * asks PhoneAuthProvider to send a code to "+91" plus the number. The callbacks then either sign
 * in directly or store verificationId. The validate button passes the typed code through varify
 * and varifyPhoneNumber into signInWithPhoneAuthCredential, where a single read of "User" decides
 * between a known user, who goes straight to MyChat with the uid saved, and a new one, who is
 * shown the name form. The phone, OTP and name layouts are swapped by visibility to show one step
 * at a time.
 */
package com.jalvavan.firebasechat.ActivityClass;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavan.firebasechat.ClassFile.UserData;
import com.jalvavan.firebasechat.MyChat;
import com.jalvavan.firebasechat.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.concurrent.TimeUnit;

public class LoginActivity extends AppCompatActivity {
    SharedPreferences  sharedPreferences;
    SharedPreferences.Editor editor;
    EditText nameEdit,moEdit,phoneEdit,otpEdit;
    Button singn;
    Button otpsend,validateotp;
    TextView captiontext;
    TextView resend;
    LinearLayout maillayout,phonelayout,otplayout;
    /**
     * Number as typed and trimmed, without the "+91" prefix; set by send_Sms and reused to prefill
     * moEdit and as the profile's number.
     */
    String mobileno;
//--------------------------VarificationID and Code from firebase---------------
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    FirebaseAuth mAuth;
    /**
     * Null until onCodeSent runs; a new send replaces it with the newest id.
     */
    String    verificationId;
    Boolean mVerificationInProgress;
    //----------- FireBase-----------------
    DatabaseReference database = FirebaseDatabase.getInstance().getReference();
    DatabaseReference mData;
    String otp;

    //-----------ActionBAR-----------------
    android.support.v7.app.ActionBar actionBar;
    ImageView icon;


    //---------------------On Create Login Activity for Login Intialize
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences=getSharedPreferences("mychat", Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        // Shared by sign-in and the profile write, which both read the current user's uid from it.
        mAuth = FirebaseAuth.getInstance();
        captiontext=findViewById(R.id.caption_login);
//------call View-------------------------
        setContentView(R.layout.activity_login);
        icon=findViewById(R.id.icom_log);
        resend=findViewById(R.id.resend_login);
        //---------------Call Back Method for varification use in Mobile Layout login----

        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // This callback will be invoked in two situations:
                // 1 - Instant verification. In some cases the phone number can be instantly
                //     verified without needing to send or enter a verification code.
                // 2 - Auto-retrieval. On some devices Google Play services can automatically
                //     detect the incoming verification SMS and perform verification without
                //     user action.
                Log.d("collback", "onVerificationCompleted:" + credential);
                // A credential verified without a typed code takes the same sign-in path as one
                // built from the OTP field.
                signInWithPhoneAuthCredential(credential);
            }
            @Override
            public void onVerificationFailed(FirebaseException e) {
                // The error type picks the message: invalid credentials mark the phone field, an
                // exceeded SMS quota and any other failure show a Snackbar.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    phoneEdit.setError("Invalid No");
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                    Snackbar.make(LoginActivity.this.findViewById(android.R.id.content), "Quota exceeded.",
                            Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(LoginActivity.this.findViewById(android.R.id.content), "Verification failed.",
                            Snackbar.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onCodeSent(String newVerificationId, PhoneAuthProvider.ForceResendingToken token) {
                // The SMS verification code has been sent to the provided phone number, we
                // now need to ask the user to enter the code and then construct a credential
                // by combining the code with a verification ID.
                super.onCodeSent(newVerificationId, token);
                verificationId=newVerificationId;
                // The verification id is needed by varify(), which refuses an OTP until it is set.
                Log.e("oncodesend",newVerificationId);
            }
        };
//-------------- Phone Layout-------------------

        phoneEdit=findViewById(R.id.mobileno_login);
        otpEdit=findViewById(R.id.otpsendEdit_login);
        otpsend=findViewById(R.id.sendotpbtn);
        otpsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only numbers shorter than 10 characters are rejected; send_Sms adds "+91", so a
                // 10-digit number d is sent as "+91" followed by d.
                if(phoneEdit.getText().toString().length()<10){
                    phoneEdit.setError("Invalid No");
                }else  {
                    // The view moves to the OTP step right after the request, without waiting for
                    // onCodeSent.
                    send_Sms();
                    Animation animation= AnimationUtils.loadAnimation(LoginActivity.this,R.anim.blink);
                    otplayout.startAnimation(animation);
                    otplayout.setVisibility(View.VISIBLE);
                    phonelayout.setVisibility(View.GONE);
                }
            }
        });
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each resend starts a fresh verification request. It shows the validate button
                // again, because a previous attempt may have hidden it.
                send_Sms();
                validateotp.setVisibility(View.VISIBLE);
            }
        });

        validateotp=findViewById(R.id.varificationotpbtn);
        validateotp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(otpEdit.getText().toString().matches("")){
                    otpEdit.setError("Enter Otp");
                }else{
                    // Hidden so the same code cannot be submitted twice while sign-in runs; only
                    // resend or the missing-id branch of varify show it again.
                    validateotp.setVisibility(View.GONE);
                String otp=otpEdit.getText().toString();
                varify(otp);}
            }
        });

//-------------      Email Layout-------------------
        maillayout=findViewById(R.id.emaillayout_login);
        phonelayout=findViewById(R.id.phonelayout_login);
        otplayout=findViewById(R.id.otplayout_login);
        nameEdit=findViewById(R.id.name_login2);
        moEdit=findViewById(R.id.mno2);
        singn=findViewById(R.id.singn);
        singn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(nameEdit.getText().toString().matches("")){
                    nameEdit.setError("Name Should be not Empty");
                }else {
                    // The name was checked above; this also requires the mobile field, and does
                    // nothing if either is empty.
                    if ((TextUtils.isEmpty(moEdit.getText()) || TextUtils.isEmpty(nameEdit.getText())))
                    {
                    } else {
                    // getCurrentUser() must be non-null here, which holds once a phone sign-in has
                    // succeeded before the name form is used.
                    mData = database.child("User").child(mAuth.getCurrentUser().getUid());
                    UserData userData = new UserData(nameEdit.getText().toString(), mobileno,"yes");
                    mData.setValue(userData);
                          // commit writes the uid synchronously and apply queues the same write;
                          // ListContects later reads this "uid" key.
                          editor.putString("uid",mAuth.getCurrentUser().getUid());
                          editor.commit();
                          editor.apply();
                    Intent main= new Intent(LoginActivity.this,MyChat.class);
                    startActivity(main);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    // Finishing removes the login screen from the back stack, so back from MyChat
                    // does not return here.
                    finish();
                        }
                }

            }
        });
    }
    //-------SendSms Method for send otp at mobile---------------
    public void send_Sms() {
        Toast.makeText(this, "Send sms", Toast.LENGTH_SHORT).show();
        mobileno=phoneEdit.getText().toString().trim();
        // Requests a code with a 60-second timeout; passing this activity ties the callbacks to
        // its lifecycle, and results arrive through mCallbacks.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                "+91"+mobileno,
                60L,
                TimeUnit.SECONDS,
                this,
                mCallbacks);
        Log.e("mobile No :",mobileno);
    }
    //-----------Sigin in with phone number firebase-------------
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(LoginActivity.this, new OnCompleteListener<AuthResult>()
                {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task)
                    {
                        // A failed sign-in, such as a wrong code, shows "Invalid Otp"; resend shows
                        // the validate button again.
                        if (task.isSuccessful())
                        {
                            Toast.makeText(LoginActivity.this, "Welcome to Mychat", Toast.LENGTH_SHORT).show();
                            mData = database.child("User");
                            mData.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // check ends true only through the matching branch, which sets
                                    // it just before breaking out of the loop.
                                    Boolean check=false;
                                    for (DataSnapshot keyid : dataSnapshot.getChildren()) {
                                        check=false;
                                        // A user counts as registered when any child key of "User"
                                        // equals their uid, compared ignoring case.
                                        if(keyid.getKey().equalsIgnoreCase(mAuth.getCurrentUser().getUid())){
                                            editor.putString("uid",mAuth.getCurrentUser().getUid());
                                            editor.commit();
                                            editor.apply();
                                            Intent main= new Intent(LoginActivity.this,MyChat.class);
                                            startActivity(main);
                                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                            finish();
                                            check=true;
                                            break;}}
                                    // For a new user the OTP step is replaced by the name form,
                                    // with the verified number prefilled.
                                    if(check==false){
                                        moEdit.setText(mobileno);
                                        maillayout.setVisibility(View.VISIBLE);
                                        phonelayout.setVisibility(View.GONE);
                                        icon.setVisibility(View.VISIBLE);
                                        otplayout.setVisibility(View.GONE);

                                    }}

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    // A failed read is treated like a new user, so the name form
                                    // is still offered.
                                    moEdit.setText(mobileno);
                                    icon.setVisibility(View.VISIBLE);
                                    maillayout.setVisibility(View.VISIBLE);
                                    phonelayout.setVisibility(View.GONE);
                                    otplayout.setVisibility(View.GONE);

                                }
                            });

                        } else {
                            otpEdit.setError("Invalid Otp");
                        }
                    }
                });
    }


    //------------Verifybtn Method------------
    public void varify(String otp){
        // Without a verification id no credential can be built, so the user is told the OTP was
        // not sent and the validate button returns.
        if (verificationId == null) {
            otpEdit.setError("Otp not sent");
            validateotp.setVisibility(View.VISIBLE);
            return;
        }
        varifyPhoneNumber(verificationId,otp);

    }
    //--------Varification part------------
    private void varifyPhoneNumber(String verificationId,String code) {
        // Combines the stored verification id with the typed code; a wrong code surfaces as a
        // failed sign-in task.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithPhoneAuthCredential(credential);

    }
    //--------- on Back Press Control of Mobile Layout-------
    @Override
    public void onBackPressed() {
        // On the OTP step, back returns to the phone step instead of leaving the activity; on any
        // other step the default back behaviour applies.
        if(otplayout.getVisibility()==View.VISIBLE){
            otplayout.setVisibility(View.GONE);
            phonelayout.setVisibility(View.VISIBLE);
            icon.setVisibility(View.INVISIBLE);
            icon.setVisibility(View.VISIBLE);
        }else{
            super.onBackPressed();}
    }
}
