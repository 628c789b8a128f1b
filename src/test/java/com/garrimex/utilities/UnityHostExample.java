/*
 * Drives the plug-in the way a Unity game would under Robolectric. It posts notification 7 by
 * firing its alarm at once, prints the title and text, and then clicks the positive button of a
 * quit dialog.
 */
package com.garrimex.utilities;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import com.unity3d.player.UnityPlayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

// Plays the game's part: Unity's player sets the activity, C# scripts call the plug-in.
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test public void run() throws Exception {
        Activity ac = UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        UnityNotification.SetNotification(7, 1000, "Hello", "From the plug-in", "notification_icon", Activity.class.getName());
        // Sending the alarm's PendingIntent fires it now instead of waiting out the 1000 ms delay.
        // Idling the main looper then runs the queued work, so the notification exists when it is
        // read.
        shadowOf((AlarmManager) ac.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        Notification n = shadowOf((NotificationManager) ac.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        System.out.println("Notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
        // Logs go to standard output before the click, so the line that
        // UnityPlayer.UnitySendMessage logs under tag "Unity" is printed.
        ShadowLog.stream = System.out;
        UnityNotification.PopupAlert("Quit?", "Really quit?", "No", "Yes", "GameManager", "OnQuit", "yes");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
