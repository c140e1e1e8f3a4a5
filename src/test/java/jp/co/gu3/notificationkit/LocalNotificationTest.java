/*
 * Checks local notifications under Robolectric. createNotification builds a notification from
 * text, ticker and tag, which is either shown at once through NotificationManager or scheduled
 * through AlarmManager. The helpers read back posted notifications, scheduled alarms and the type
 * of each alarm's saved intent. The tag ties them together: it appears in the intent type,
 * same-tag notifications replace each other, and cancelling by tag drops that tag's alarms.
 */
package jp.co.gu3.notificationkit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import com.unity3d.player.UnityPlayerActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
  Activity a;

  @Before public void setUp() {
    a = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    LocalNotification.setCurrentActivity(a);
  }

  LocalNotification create(String text, String tag) {
    return LocalNotification.createNotification(text, "tick", tag, null);
  }

  List<Notification> shown() {
    return shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
  }

  List<ScheduledAlarm> alarms() {
    return shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
  }

  /**
   * The saved intent's type holds the tag, with ":WEEK:" and a weekday added for weekly alarms.
   */
  String type(ScheduledAlarm s) {
    return shadowOf(s.operation).getSavedIntent().getType();
  }

  @Test public void showPostsAndSameTagReplaces() {
    create("text", "t").show();
    Notification n = shown().get(0);
    assertEquals("Noah", n.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("text", n.extras.getString(Notification.EXTRA_TEXT));
    assertEquals("tick", n.tickerText);
    int icon = a.getResources().getIdentifier("app_icon", "drawable", a.getPackageName());
    assertEquals(icon, n.getSmallIcon().getResId());
    assertNotNull(n.getLargeIcon());
    assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
    assertEquals(UnityPlayerActivity.class.getName(),
        shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    create("new", "t").show();
    // Showing the same tag again replaces the notification, leaving one.
    assertEquals(1, shown().size());
    assertEquals("new", shown().get(0).extras.getString(Notification.EXTRA_TEXT));
    // Both tags' digests have a negative fourth byte, 0xc0.
    create("x", "t6").show();
    create("y", "t47").show();
    assertEquals(3, shown().size());
  }

  @Test public void scheduledAlarmFiresIntoReceiverWithTag() throws Exception {
    long now = java.lang.System.currentTimeMillis();
    create("later", "s").schedule(60);
    create("x", "d").schedule(2031, 3, 4, 5, 6, 7);
    ScheduledAlarm s = alarms().get(0);
    assertEquals(AlarmManager.RTC_WAKEUP, s.type);
    // Allows 1000 ms between reading now and scheduling.
    assertEquals(now + 60000, s.triggerAtTime, 1000);
    assertEquals(1930367167L, alarms().get(1).triggerAtTime / 1000); // 2031-03-04 05:06:07 UTC
    // Firing the alarm and idling delivers it to the receiver, which shows it under tag s; showing
    // s again then replaces it.
    s.operation.send();
    ShadowLooper.idleMainLooper();
    assertEquals("later", shown().get(0).extras.getString(Notification.EXTRA_TEXT));
    create("now", "s").show();
    assertEquals(1, shown().size());
  }

  @Test public void weeklyAlarmOnEachChosenDayInFuture() {
    long now = java.lang.System.currentTimeMillis(), day = 86400000L;
    // Midnight today is always past, so today's slot must move a week ahead.
    create("x", "w").scheduleWithRepeat(0, 0, 0, 34); // Monday and Friday
    // 34 sets bits 1 and 5 (2 + 32), while 127 sets bits 0 to 6, every day, so 2 + 7 = 9 alarms in
    // all.
    create("x", "all").scheduleWithRepeat(0, 0, 0, 127);
    List<String> types = new ArrayList<String>();
    for (ScheduledAlarm s : alarms()) {
      long t = s.triggerAtTime;
      // Each trigger falls on midnight UTC, lies in the future at most a week ahead (plus 1 s
      // slack), and repeats weekly.
      assertEquals(0, t / 1000 % 86400);
      assertTrue(t > now && t - now <= 7 * day + 1000);
      assertEquals(7 * day, s.interval);
      assertTrue(type(s).endsWith(":WEEK:" + (t / day + 4) % 7)); // 1970-01-01 was a Thursday (4)
      types.add(type(s));
    }
    assertEquals(9, types.size());
    assertTrue(types.contains("w:WEEK:1") && types.contains("w:WEEK:5"));
  }

  @Test public void cancelDropsOneShotAndWeeklyOfTag() {
    create("x", "c").schedule(60);
    create("x", "c").scheduleWithRepeat(1, 2, 3, 127);
    create("x", "keep").schedule(60);
    LocalNotification.cancelNotifications("c");
    // Cancelling c drops its one-shot and all seven weekly alarms; only keep remains.
    assertEquals(1, alarms().size());
    assertEquals("keep", type(alarms().get(0)));
  }
}
