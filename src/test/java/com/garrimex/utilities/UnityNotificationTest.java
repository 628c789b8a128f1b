/*
 * Checks the plug-in's scheduling, cancelling, posting and dialog calls against Robolectric
 * shadows of AlarmManager, NotificationManager and AlertDialog. JUnit builds a new instance for
 * each test, so the field initializers give every test a fresh activity set as
 * UnityPlayer.currentActivity. Due alarms are triggered by sending their PendingIntent and idling
 * the main looper. Dialog callbacks are observed through the log that UnityPlayer.UnitySendMessage
 * writes under tag "Unity".
 */
package com.garrimex.utilities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import com.unity3d.player.UnityPlayer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class UnityNotificationTest {
    Activity activity = UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
    ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

    @Test public void setNotificationSchedulesOneAlarmPerId() {
        UnityNotification.SetNotification(1, 60000, "A", "a", "notification_icon", "x");
        UnityNotification.SetNotification(1, 60000, "B", "b", "notification_icon", "x");
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The 1000 ms delta absorbs the time that passes between the call and this check. The
        // trigger must fall within now+60000 ±1000.
        assertEquals(System.currentTimeMillis() + 60000, alarm.triggerAtTime, 1000);
        // Nothing is left after taking the first alarm, so the second call with id 1 replaced the
        // first call's alarm.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test public void dueAlarmPostsNotificationPerId() throws Exception {
        UnityNotification.SetNotification(1, 0, "Title", "Text", "notification_icon", Activity.class.getName());
        // Id 2 names a class that does not exist. The check below expects its content intent to
        // carry no component.
        UnityNotification.SetNotification(2, 0, "Other", "Text", "notification_icon", "no.such.Activity");
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) alarm.operation.send();
        ShadowLooper.idleMainLooper();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification n = notifications.getNotification(1);
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", n.extras.getString(Notification.EXTRA_TEXT));
        // The icon is matched by its resource entry name, not by its numeric id.
        assertEquals("notification_icon", activity.getResources().getResourceEntryName(n.icon));
        assertNotEquals(0, n.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(Activity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNull(shadowOf(notifications.getNotification(2).contentIntent).getSavedIntent().getComponent());
    }

    @Test public void cancelRemovesOnlyThatId() {
        UnityNotification.SetNotification(1, 60000, "A", "a", "notification_icon", "x");
        UnityNotification.SetNotification(2, 60000, "B", "b", "notification_icon", "x");
        UnityNotification.CancelNotification(1);
        // The only remaining alarm's PendingIntent has request code 2, so cancelling id 1 left id
        // 2 in place.
        assertEquals(2, shadowOf(alarms.getNextScheduledAlarm().operation).getRequestCode());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test public void popupAlertCallsBackOnPositiveOnly() {
        UnityNotification.PopupAlert("T", "M", "No", "Yes", "Obj", "Fn", "P");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("T", shadowOf(dialog).getTitle());
        assertEquals("M", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive click produces exactly one message, formatted as object.method(parameter).
        assertEquals("Obj.Fn(P)", ShadowLog.getLogsForTag("Unity").get(0).msg);

        UnityNotification.PopupAlert("", "M", "No", "Yes", "Obj", "Fn", "P");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The negative click adds no log entry, so the count stays at 1. An empty title does not
        // stop the dialog from showing.
        assertEquals(1, ShadowLog.getLogsForTag("Unity").size());
    }
}
