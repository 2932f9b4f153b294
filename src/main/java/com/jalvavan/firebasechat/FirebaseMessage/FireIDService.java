/*
 * Receives the Firebase instance ID token each time a new one is generated.
 */
package com.jalvavan.firebasechat.FirebaseMessage;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FireIDService extends FirebaseInstanceIdService {



    @Override
    public void onTokenRefresh() {
        //This Method Called When  New Token Is Generated
        String refreshToken = FirebaseInstanceId.getInstance().getToken();
        // In the shown code the refreshed token is only written to the debug log.
        Log.d("FirebaseToken","Token ["+refreshToken+"]");

    }

}
