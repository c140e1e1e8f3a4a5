package jp.co.gu3.notificationkit;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Class for declaring and sending localized push notifications from your application.
 */
public class LocalNotification {
  /**
   * These statics are shared by every instance. currentActivity must be set before
   * createNotification or cancelNotifications, both of which dereference it.
   */
  static Activity currentActivity = null;

  /**
   * Zero means not yet looked up. Each value is resolved once and cached, so a smallIcon passed on
   * a later createNotification call is ignored.
   */
  static int defaultLargeIconId = 0;
  static int defaultSmallIconId = 0;
  static String appName = null;

  Context context = null;
  Class<?> targetClass = null;

  String contentTitle = "";
  String contentText = "";
  String ticker = "";
  String tag = "";
  int largeIconId = 0;
  int smallIconId = 0;

  // 通知を登録する時の処理ここから
  public LocalNotification(Context context, Class<?> activityClass, int largeIconId, int smallIconId, String contentTitle, String contentText, String ticker, String tag) {
    this.context = context;
    this.targetClass = activityClass;
    this.contentTitle = contentTitle;
    this.contentText = contentText;
    this.ticker = ticker;
    this.tag = tag;

    this.largeIconId = largeIconId;
    this.smallIconId = smallIconId;
  }

  /**
   * Schedule an alarm for the next push notification. A repeating alarm is triggered once a week.
   * 
   * @param time
   *          Time at which the notification will be scheduled.
   * @param tag
   *          Tag used to identify the push notification after it has been scheduled but before
   *          sending it.
   * @param repeat
   *          Indicates whether the push notification should trigger just once or repeatedly.
   */
  private void scheduleAlarm(Calendar time, String tag, boolean repeat) {
    Intent receiverIntent = new Intent(this.context, LocalNotificationReceiver.class);
    
    receiverIntent.putExtra("ClassName", this.targetClass.getCanonicalName());
    receiverIntent.putExtra("Ticker", this.ticker);
    receiverIntent.putExtra("ContentTitle", this.contentTitle);
    receiverIntent.putExtra("ContentText", this.contentText);
    receiverIntent.putExtra("LargeIconId", this.largeIconId);
    receiverIntent.putExtra("SmallIconId", this.smallIconId);
    // The tag goes into the MIME type so that alarms with different tags get separate
    // PendingIntents. Intent matching ignores extras, and the request code is always 0.
    // FLAG_UPDATE_CURRENT swaps the extras of an existing alarm with the same tag.
    receiverIntent.setType(tag);

    PendingIntent receiverPendingIntent = PendingIntent.getBroadcast(context, 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);

    if (repeat) { // The repeating addAlarm is used only for notifications recurring at 7-day intervals.
      // 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, one week. This is below the int maximum, so the
      // int product does not overflow.
      long interval = 1000 * 60 * 60 * 24 * 7;
      alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), interval, receiverPendingIntent);
    } else {
      alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), receiverPendingIntent);
    }
  }

  /**
   * Cancel the scheduled push notification.
   * 
   * @param tag
   *          Tag used to identify the push notification after it has been scheduled but before
   *          sending it.
   */
  public static void cancelNotifications(String tag) {
    // The types here must match those used at scheduling: the bare tag for one-shot alarms and
    // tag:WEEK:0 to tag:WEEK:6 for weekly ones.
    Context context = getCurrentActivity();
    Intent receiverIntent = new Intent(context, LocalNotificationReceiver.class);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    receiverIntent.setType(tag);
    PendingIntent receiverPendingIntent = PendingIntent.getBroadcast(context, 0, receiverIntent, 0);
    alarmManager.cancel(receiverPendingIntent);

    for (int i = 0; i < 7; ++i) {
      receiverIntent.setType(tag + ":WEEK:" + i);
      receiverPendingIntent = PendingIntent.getBroadcast(context, 0, receiverIntent, 0);
      alarmManager.cancel(receiverPendingIntent);
    }
  }

  /**
   * Return a LocalNotification-class object for declaring a push notification.
   * 
   * @param contentText
   *          Body of the push notification.
   * @param ticker
   *          Text to be displayed on the status bar when the notification is received.
   * @param tag
   *          Tag to be used to identify the notification after it has been scheduled but
   *          before sending it.
   * @param smallIcon
   *          Small icon resource filename to be used for the notification.
   * @return LocalNotification-class object for declaring a push notification.
   */
  public static LocalNotification createNotification(String contentText, String ticker, String tag, String smallIcon) {
    Activity context = getCurrentActivity();

    Class<?> activityClass = getCurrentActivity().getClass();

    if (defaultLargeIconId == 0) {
      defaultLargeIconId = getCurrentActivity().getResources().getIdentifier("app_icon", "drawable", getCurrentActivity().getPackageName());
    }

    int iconId = defaultLargeIconId;

    if (defaultSmallIconId == 0) {
      // A null smallIcon falls back to the app icon, but only on the first lookup.
      if (smallIcon == null) smallIcon = "app_icon";
      defaultSmallIconId = getCurrentActivity().getResources().getIdentifier(smallIcon, "drawable", getCurrentActivity().getPackageName());
    }

    int smallIconId = defaultSmallIconId;
    
    // The app's name, not the caller's text, becomes the notification title.
    if (appName == null) {
      appName = getCurrentActivity().getString(getCurrentActivity().getResources()
          .getIdentifier("app_name", "string", getCurrentActivity().getPackageName()));
    }

    return new LocalNotification(context, activityClass, iconId, smallIconId, appName, contentText, ticker, tag);
  }

  /**
   * Return a currently active activity.
   * 
   * @return Currently active activity.
   */
  public static Activity getCurrentActivity() {
    return currentActivity;
  }

  public static void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }
  
  /**
   * Schedule a push notification.
   * 
   * @param second
   *          How many seconds from now a notification is to be scheduled.
   */
  public void schedule(int second) {
    Calendar time = Calendar.getInstance();
    // This is relative to now in the default time zone. A negative value gives a time in the past.
    time.add(Calendar.SECOND, second);

    this.scheduleAlarm(time, tag, false);
  }

  /**
   * Schedule a push notification.
   * 
   * @param year
   *          Year in which the notification is to be scheduled (UTC).
   * @param month
   *          Month in which the notification is to be scheduled (UTC).
   * @param date
   *          Day of the month on which the notification is to be scheduled (UTC).
   * @param hour
   *          Hour at which the notification is to be scheduled (UTC).
   * @param minute
   *          Minute at which the notification is to be scheduled (UTC).
   * @param second
   *          Second at which the notification is to be scheduled (UTC).
   */
  public void schedule(int year, int month, int date, int hour, int minute, int second) {
    Calendar time = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    // The month argument is 1-based while Calendar's is 0-based. For example, 3 becomes
    // Calendar.MARCH, which is 2. Milliseconds keep their current value.
    time.set(year, month - 1, date, hour, minute, second);

    this.scheduleAlarm(time, tag, false);
  }

  /**
   * Schedule a recurring, weekly push notification.
   * 
   * @param hour
   *          Hour at which the notification is to be scheduled (UTC).
   * @param minute
   *          Minute at which the notification is to be scheduled (UTC).
   * @param second
   *          Second at which the notification is to be scheduled (UTC).
   * @param weekDayFlags
   *          Days on which to send the push notification.
   */
  public void scheduleWithRepeat(int hour, int minute, int second, int weekDayFlags) {
    Calendar current = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    int year = current.get(Calendar.YEAR);
    int month = current.get(Calendar.MONTH);
    int date = current.get(Calendar.DAY_OF_MONTH);

    Calendar time = (Calendar) current.clone();
    time.set(year, month, date, hour, minute, second);

    // DAY_OF_WEEK runs from 1 (Sunday) to 7, so weekDay runs from 0 (Sunday) to 6. Bit n of
    // weekDayFlags selects day n. For example, 34 (binary 0100010) means Monday and Friday.
    int weekDay = time.get(Calendar.DAY_OF_WEEK) - 1;

    for (int i = 0; i < 7; ++i) {
      // This is the weekday i days from today. For example, with today Thursday (4) and i = 3, the
      // result is (4 + 3) % 7 = 0, Sunday.
      int day = (weekDay + i) % 7;

      if ((1 << day & weekDayFlags) > 0) {
        Calendar setDate = (Calendar) time.clone();
        setDate.add(Calendar.DAY_OF_MONTH, i);

        // A slot at or before now, which can happen only for today, is moved a week ahead so the
        // first firing lies in the future.
        if (setDate.compareTo(current) <= 0) {
          setDate.add(Calendar.DAY_OF_MONTH, 7);
        }

        // Each weekday gets its own type so the seven repeating alarms do not replace one another.
        this.scheduleAlarm(setDate, tag + ":WEEK:" + day, true);
      }
    }
  }

  /**
   * Send the push notification now.
   */
  public void show() {
    Intent intent = new Intent(context, this.targetClass);
    PendingIntent pIntent = PendingIntent.getActivity(this.context, 0, intent, 0);

    Resources res = this.context.getResources();
    Bitmap largeIcon = BitmapFactory.decodeResource(res, largeIconId);
    
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context);

    // Notification pushed to the system tray
    builder.setContentIntent(pIntent);
    builder.setSmallIcon(smallIconId);
    builder.setTicker(ticker);
    builder.setContentTitle(this.contentTitle);
    builder.setContentText(this.contentText);
    builder.setLargeIcon(largeIcon);
    builder.setWhen(System.currentTimeMillis());
    builder.setAutoCancel(true);

    try {
      // The notification id is built from the first four digest bytes of the tag. The same tag
      // therefore replaces its earlier notification. If the algorithm is missing, nothing is
      // shown.
      MessageDigest dg = MessageDigest.getInstance("SHA");
      dg.update(this.tag.getBytes());
      byte[] digest = dg.digest();
      int notificationId = ((digest[0] & 0xff) << 24) | ((digest[1] & 0xff) << 16) | ((digest[2] & 0xff) << 8) | (digest[3] & 0xff);

      NotificationManager m = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
      m.notify(notificationId, builder.build());
    } catch (NoSuchAlgorithmException e) {
      // According to the Java specification, a running VM must support SHA-1.
    }
  }
}
