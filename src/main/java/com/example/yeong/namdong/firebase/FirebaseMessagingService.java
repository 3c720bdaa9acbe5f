/*
 * Turns incoming FCM data messages into a custom-layout notification, unless the user switched
 * push off in SettingActivity ("pushSet", default true). sendNotification reads "link", "title",
 * "content" and "imgSrc" from the data map, and tapping the notification opens MainActivity with
 * the link as its "url" extra. When imgSrc is present, the image is downloaded synchronously and
 * shown in a big-picture style. If that fails, the plain text version with the launcher icon is
 * posted instead. createNotification builds the RemoteViews into the shared contentView field,
 * which sendNotification then changes, so it must be called first.
 */
package com.example.yeong.namdong.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.example.yeong.namdong.R;
import com.example.yeong.namdong.activity.MainActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService{


    /**
     * Replaced by each createNotification call and then changed by sendNotification before the
     * notification is built.
     */
    public RemoteViews contentView;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        //저장된 앱 푸시 설정 값과 비교
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);

        Log.d("yyg", "From: " + message.getFrom());

        // 메세지가 있으면
        if (message.getData().size() > 0) {
            Log.d("yyg", "Message data payload: " + message.getData());

            Log.d("yyg", "1pushSet: "+pref.getBoolean("pushSet", true));
            if(pref.getBoolean("pushSet", true)) {
                //전달받은 데이터를 다시 핸드폰 notification으로 전달해주는 과정
                sendNotification(message);
            }
        }
    }

    /*** 전달받은 데이터를 이용하여 푸시 설정
     * @param message : 전달받은 데이터로 메세지
     */
    private void sendNotification(RemoteMessage message) {

        String link = "";
        String title, content, imgSrc;

        try {
            // Appending to "" turns a missing link into the text "null", so MainActivity then
            // receives "null" rather than a null extra.
            link += message.getData().get("link");
            title = message.getData().get("title");
            content = message.getData().get("content");
            imgSrc  = message.getData().get("imgSrc");

            //앱 실행 인텐트
            Intent intent = new Intent(this, MainActivity.class);
            // Clears any activities above an existing MainActivity so the new intent reaches it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle extras = new Bundle();
            extras.putString("url", link);
            intent.putExtras(extras);
            // Every notification uses request code 0, so they share one PendingIntent.
            // UPDATE_CURRENT replaces its extras with the newest link, and ONE_SHOT lets it fire
            // only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            //이미지 파일 있을때 이미지 파일 처리.
            if (imgSrc != null) {

                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(imgSrc);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoInput(true);
                    urlConnection.connect();
                    InputStream input = urlConnection.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(input);

                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                            .bigPicture(bitmap)
                            .setBigContentTitle(title)
                            .setSummaryText(content);

                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    NotificationCompat.Builder notiBuilder;

                    // Creating an existing channel again leaves its importance unchanged, so
                    // repeating this for each message keeps the channel as first made.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {                                                       //api 26 버전 이상일때 따로 notification channel을 만들어줘야함
                        NotificationChannel channel = new NotificationChannel("push", "push", NotificationManager.IMPORTANCE_DEFAULT);              // 26 버전 이상
                        notificationManager.createNotificationChannel(channel);
                        // This call builds a fresh contentView, so the image must be set after it
                        // and before build() on the notify line.
                        notiBuilder = createNotification(message, channel.getId());
                    } else {                                                                                                        //26 미만 버전은 채널 없이 생성
                        notiBuilder = createNotification(message, null);
                    }

                    contentView.setImageViewBitmap(R.id.iv_image, bitmap);

                    notiBuilder.setContentIntent(pendingIntent)
                            .setStyle(bigPictureStyle);                                //알람 클릭시 인텐트 실행

                    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                    // Turns the screen on and holds it for at most 5000 ms, after which the lock
                    // is released by its timeout.
                    PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "firebase:FirebaseMessagingService");
                    wakeLock.acquire(5000);
                    // A fixed id of 0 means each new notification replaces the one shown before.
                    notificationManager.notify(0, notiBuilder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                    imgSrc = null; // no picture: the text notification below follows
                } finally {
                    // Runs after both success and failure, so the connection is closed before any
                    // fallback notification is posted.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }

            }
            // Reached when there was no imgSrc or when the picture path threw before posting.
            if (imgSrc == null) {

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                NotificationCompat.Builder notiBuilder;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {                                                       //api 26 버전 이상일때 따로 notification channel을 만들어줘야함
                    NotificationChannel channel = new NotificationChannel("push", "push", NotificationManager.IMPORTANCE_DEFAULT);              // 26 버전 이상
                    notificationManager.createNotificationChannel(channel);
                    notiBuilder = createNotification(message, channel.getId());
                } else {                                                                                                                //26 미만 버전은 채널 없이 생성
                    notiBuilder = createNotification(message, null);
                }

                notiBuilder.setContentIntent(pendingIntent);                                //알람 클릭시 인텐트 실행
                // The launcher icon takes the image's place in the custom layout.
                contentView.setImageViewResource(R.id.iv_image, R.mipmap.ic_launcher_b);

                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "firebase:FirebaseMessagingService");
                wakeLock.acquire(5000);
                notificationManager.notify(0, notiBuilder.build());
            }

        } finally {

        }
    }

    /**
     * Builds the custom layout from the message's title and content plus the current time in "a
     * hh:mm" form. For example, 14:05 gives "PM 02:05" in an English locale, and the marker text
     * follows the default locale. channelID is null below API 26, where channels do not exist.
     */
    private NotificationCompat.Builder createNotification(RemoteMessage message, String channelID){

        String title = message.getData().get("title");
        String content = message.getData().get("content");

        contentView = new RemoteViews(getPackageName(), R.layout.layout_costom);
        contentView.setTextViewText(R.id.tv_title, title);
        contentView.setTextViewText(R.id.tv_content, content);
        Date now = new Date();
        SimpleDateFormat sdfNow = new SimpleDateFormat("a hh:mm");
        String time = sdfNow.format(now);
        contentView.setTextViewText(R.id.tv_time, time);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(this, channelID)
                .setSmallIcon(R.mipmap.ic_launcher_b)
                .setContent(contentView)
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setLights(173, 500, 2000);
        // On API 21+ the notification is marked as a high-priority message, and its content is
        // shown in full on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notiBuilder.setCategory(Notification.CATEGORY_MESSAGE)
                    .setPriority(Notification.PRIORITY_HIGH).setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        return notiBuilder;
    }
}
