package jp.co.gu3.notificationkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the alarms that LocalNotification schedules and shows the notification their extras
 * describe. The intent's type carries the tag.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Class<?> activityClass;
    try {
      activityClass = Class.forName(intent.getStringExtra("ClassName"));
    } catch (ClassNotFoundException e) {
      // The activity to open no longer exists, so nothing is shown.
      Log.e("LocalNotification", e.toString());
      return;
    }

    new LocalNotification(context, activityClass, intent.getIntExtra("LargeIconId", 0), intent.getIntExtra("SmallIconId", 0),
        intent.getStringExtra("ContentTitle"), intent.getStringExtra("ContentText"), intent.getStringExtra("Ticker"),
        intent.getType()).show();
  }
}
