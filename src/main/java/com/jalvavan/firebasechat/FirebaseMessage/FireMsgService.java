/*
 * Handles each incoming Firebase Cloud Messaging message. It logs the sender and payload, then
 * reads the "message", "image" and "AnotherActivity" keys from the data map. It downloads the
 * image URL into a bitmap and posts a notification that opens MyChat with AnotherActivity as an
 * extra. The download finishes or fails before the notification is built, and a failure just gives
 * a notification without a picture.
 */
package com.jalvavan.firebasechat.FirebaseMessage;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.jalvavan.firebasechat.MyChat;
import com.jalvavan.firebasechat.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FireMsgService extends FirebaseMessagingService {
    private static final String TAG="FirebaseMessageService";
    /**
     * Holds the bitmap from the latest message; each message overwrites it, and it may be null.
     */
    Bitmap bitmap;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom()); //Display the sender id

        //Receive Message
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

        }
        //Receive Only Message

        String message = remoteMessage.getData().get("message");
        // Map.get returns null for a missing key, and a null URL makes getBitmapfromUrl throw
        // inside its try and return null.
        String imageUri = remoteMessage.getData().get("image");
        String anotherActivity=remoteMessage.getData().get("AnotherActivity");

        // Blocks until the image is fetched or the attempt fails, so the notification appears only
        // afterwards.
        bitmap = getBitmapfromUrl(imageUri);
        sendNotification(message, bitmap,anotherActivity);
    }

    private void sendNotification(String message, Bitmap image,String anotherActivity) {
        //SetUp Intent For View When Click Notification
        Intent intent= new Intent(this,MyChat.class);
        // With CLEAR_TOP, an existing MyChat instance in the task is brought forward and the
        // activities above it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("AnotherActivity",anotherActivity);
        // With request code 0 and FLAG_ONE_SHOT, the intent can be used only once; FLAG_UPDATE_CURRENT
        // gives a pending one the newest message's extras.
        PendingIntent pendingIntent= PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // A downloaded bitmap selects the BigPictureStyle notification; otherwise a plain one with
        // only the title is posted.
        if(image!=null) {

            //For Image Notification
            NotificationCompat.Builder notification=new NotificationCompat.Builder(this)
                    .setLargeIcon(image)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(message)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Both branches use notification id 0, so each new notification replaces the one still
            // showing.
            notificationManager.notify(0,notification.build());
        }
        else{
            //Simple Notification
            NotificationCompat.Builder notification=new NotificationCompat.Builder(this)
                    .setLargeIcon(image)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(0,notification.build());
        }
    }

    /**
     * Opens an HTTP connection to the URL and decodes the response stream into a bitmap.
     * BitmapFactory.decodeStream returns null when the data is not a decodable image. Any
     * exception, such as a malformed or null URL or a network error, is printed and turned into a
     * null return.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }
}
