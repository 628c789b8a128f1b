/*
 * Schedules local notifications for a Unity game and shows native alert dialogs. SetNotification
 * stores the text, id, icon name and target activity name as extras on a broadcast intent. An
 * RTC_WAKEUP alarm later delivers that intent back to this same receiver, whose onReceive builds
 * and posts the notification. The integer id links the steps: it is the PendingIntent request code
 * for scheduling, cancelling and the tap action, and also the notification id.
 */
package com.garrimex.utilities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

public class UnityNotification extends BroadcastReceiver {

    /**
     * time is an offset in milliseconds from now, not an absolute time. Scheduling again with the
     * same id replaces the pending extras, because the request code matches and
     * FLAG_UPDATE_CURRENT is set.
     */
    public static void SetNotification(int id, long time, String title, String message, String iconResourceName, String activity){
        Activity ac = UnityPlayer.currentActivity;
        AlarmManager am = (AlarmManager) ac.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(ac, UnityNotification.class);
        intent.putExtra("message", message);
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        intent.putExtra("icon", iconResourceName);
        intent.putExtra("activity", activity);

        PendingIntent sender = PendingIntent.getBroadcast(ac, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, sender);
    }

    public static void CancelNotification(int id){
        Activity ac = UnityPlayer.currentActivity;
        AlarmManager am = (AlarmManager) ac.getSystemService(Context.ALARM_SERVICE);

        // Extras take no part in intent matching, so a bare intent for this receiver with the same
        // request code finds the alarm set by SetNotification.
        Intent intent = new Intent(ac, UnityNotification.class);
        PendingIntent sender = PendingIntent.getBroadcast(ac, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        am.cancel(sender);
    }

    public static void PopupAlert(String title, String message, String buttonNegativeLabel, String buttonPositiveLabel, final String callbackObjectName, final String callbackFunctionName, final String callbackParameter){
        final Activity ac = UnityPlayer.currentActivity;
        // Only the positive button calls back into Unity, passing the given object name, method
        // name and parameter to UnitySendMessage.
        final AlertDialog.Builder builder = new AlertDialog.Builder(ac).setPositiveButton(buttonPositiveLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id){
                UnityPlayer.UnitySendMessage(callbackObjectName, callbackFunctionName, callbackParameter);
            }
        }).setNegativeButton(buttonNegativeLabel, new DialogInterface.OnClickListener() {
            // The negative button does nothing beyond the dialog's default dismissal.
            public void onClick(DialogInterface dialog, int id){}
        });

        // A null or empty title or message is left unset, so the dialog shows without it.
        if(!TextUtils.isEmpty(title)) builder.setTitle(title);
        if(!TextUtils.isEmpty(message)) builder.setMessage(message);
        
        // The dialog is shown from the activity's UI thread through runOnUiThread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                builder.show();
            }
        });
    }

    public void onReceive(Context context, Intent intent){
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String message;
        String title;
        String activity;
        String iconName;
        int messageId;

        message = intent.getStringExtra("message");
        title = intent.getStringExtra("title");
        activity = intent.getStringExtra("activity");
        iconName = intent.getStringExtra("icon");
        // A missing id falls back to 0.
        messageId = intent.getIntExtra("id", 0);

        Class<?> activityClass = null;
        try {
            // activity must be a fully qualified class name. If no such class is found, the stack
            // trace is printed and the tap action falls back to an empty intent.
            activityClass = Class.forName(activity);
        }catch (ClassNotFoundException e){
            e.printStackTrace();
        }
        Intent callbackIntent = activityClass == null ? new Intent() : new Intent(context, activityClass);
        // Using messageId as the request code gives each notification its own tap intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, messageId, callbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Resources res = context.getResources();
        Notification noti = new NotificationCompat.Builder(context)
                .setSmallIcon(res.getIdentifier(iconName, "drawable", context.getPackageName()))
                .setContentIntent(contentIntent)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .build();

        // Posting with an id already shown replaces that notification. setAutoCancel removes it
        // when tapped.
        nm.notify(messageId, noti);
    }
}
