/*
 * Hosts the main chat screen: a toolbar, a tab strip and a ViewPager with two pages. onCreate
 * closes the activity when no uid is stored. Otherwise it writes "yes" to that user's online flag
 * and registers a server-side write of "No" for when the connection drops. The options menu opens
 * UserProfile. When the stored uid is not null, onRestart finishes the activity and relaunches it
 * with its own intent, which rebuilds both pages.
 */
package com.jalvavan.firebasechat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvavan.firebasechat.ActivityClass.UserProfile;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Main chat screen with two tabs : 1. ConversationFragment
 *                                  2. AllContactfragment
 *
 */

public class MyChat extends AppCompatActivity {

    DatabaseReference mUser,mOnline;
    DatabaseReference database= FirebaseDatabase.getInstance().getReference();
    SharedPreferences sharedPreferences;
    public static boolean online = false;
    String myid;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ValueEventListener mListener;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_chat);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);

        // The two listeners keep tabs and pages in step in both directions: swiping selects the
        // matching tab, and tapping a tab moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
        sharedPreferences=getSharedPreferences("mychat",MODE_PRIVATE);
        // getString with default "" yields "" when no uid is saved, and an empty uid closes the
        // activity.
        if(sharedPreferences.getString("uid","")!=null) {
            if (sharedPreferences.getString("uid","").equals("")) {
                finish();
                return;
            }
        }
         else{
            finish();
        }

        // Mark this user online, and offline once the connection drops
       myid=sharedPreferences.getString("uid","");
        // This is the same User/<uid>/online node that AllContactfragment reads for each user.
        mOnline=database.child("User").child(sharedPreferences.getString("uid",""))
                .child("online");
        mOnline.getRef().setValue("yes");
                // onDisconnect is stored by the Firebase server and applied when this client's
                // connection ends, including when the app is killed. The flag therefore returns to
                // "No" without any client code running.
                mOnline.onDisconnect().setValue("No");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_item, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Only the profile item is handled here; any other item goes to the superclass.
        switch(id){
            case R.id.menuprofile:
                Intent i= new Intent(MyChat.this,UserProfile.class);
                startActivity(i);
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Pager positions are 0-based, while newInstance takes 1-based sections. Position 0 gives
         * ConversationFragment and position 1 gives AllContactfragment.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // PlaceholderFragment.newInstance picks the fragment for the 1-based section.
            return PlaceholderFragment.newInstance(position + 1);
        }

        /**
         * Must match the cases in newInstance; a larger count would make getItem return null for
         * the extra page.
         */
        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }


    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        private static Object myid;

        public PlaceholderFragment() {
        }



        /**
         * Returns the fragment for the given section number:
         * 1 for conversations, 2 for all contacts, otherwise null.
         */
        public static Fragment newInstance(int addSection) {
            // Stays null for any section other than 1 or 2.
            Fragment fragment=null;
                switch (addSection)
                {
                    case 1:
                        fragment=new ConversationFragment();
                        break;
                    case 2:
                        fragment=new AllContactfragment();
                        break;
                }
            return fragment;
        }

        /**
         * newInstance never returns a PlaceholderFragment, so this view is built only when one is
         * created directly. It then requires an arguments bundle carrying ARG_SECTION_NUMBER.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_my_chat, container, false);
            TextView textView = rootView.findViewById(R.id.section_label);
            textView.setText(getString(R.string.section_format, getArguments().getInt(ARG_SECTION_NUMBER)));
            return rootView;
        }
    }

    /**
     * When a uid is still stored, the activity finishes and starts a fresh copy of itself with the
     * same intent, so onCreate and both pages run again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(sharedPreferences.getString("uid","")!=null) {
            if(sharedPreferences.getString("uid","")==null)
            {
                finish();
            }
            else
            {
                finish();
                startActivity(getIntent());
            }
        }
            else {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
