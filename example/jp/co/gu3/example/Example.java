/*
 * Not a test: plays the Unity game's part (Robolectric plays Android), calling each kit as the
 * game would; prints what came back and what the native stand-ins and UnityPlayer got.
 * Run: mvn -B -q test -Pexample
 */
package jp.co.gu3.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.*;
import android.provider.Settings.Secure;
import android.view.KeyEvent;
import com.amazon.device.iap.PurchasingService;
import com.google.android.gms.games.Games;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.*;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import jp.co.gu3.devicekit.ActivityProxy;
import jp.co.gu3.devicekit.Application;
import jp.co.gu3.dlkit.*;
import jp.co.gu3.gamekit.*;
import jp.co.gu3.host.*;
import jp.co.gu3.notificationkit.LocalNotification;
import jp.co.gu3.purchasekit.*;
import jp.co.gu3.urlschemereceiver.UrlSchemeIntentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/**
 * Plays the game's part against each kit in turn under Robolectric and prints what came back:
 * DeviceKit, a two-file DLKit download from a local HTTP server, GameKit sign-in and an
 * achievement, local notifications, an Amazon purchase and a deep link. Each kit is handed the
 * activity before its first call. Answers that are posted to the main looper arrive only when
 * idle() runs, so calls are followed by idle(). The Stops shadow and the delivery loop share
 * lastId and stopped, which tell the loop when the download service has stopped itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Example.Stops.class)
public class Example {
    /** As on Android, stopSelf() or stopSelf(newest start id) stops the service. */
    @Implements(DownloadService.class)
    public static class Stops extends ShadowService {
        /**
         * Start id of the newest startCommand, raised by the delivery loop. After starts 1 and 2,
         * stopSelf(1) leaves stopped false and stopSelf(2) sets it.
         */
        static int lastId;
        /**
         * Because of the |= below, once true it stays true; it ends the delivery loop.
         */
        static boolean stopped;

        @Implementation protected void stopSelf() {
            stopped = true;
        }

        @Implementation protected void stopSelf(int id) {
            stopped |= id == lastId;
        }
    }

    /**
     * Runs the tasks queued on the main looper. Responses that the kits' services post there reach
     * their callbacks only here.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void say(String line) {
        System.out.println(line);
    }

    @Test
    public void play() throws Exception {
        var game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        // DeviceKit: the game reaches package-private setCurrentActivity via JNI.
        var set = jp.co.gu3.devicekit.ActivityManager.class.getDeclaredMethod("setCurrentActivity", Activity.class);
        // setCurrentActivity is package-private, so reflection opens it; the null receiver fits a
        // static method.
        set.setAccessible(true);
        set.invoke(null, game);
        Secure.putString(game.getContentResolver(), Secure.ANDROID_ID, "0123456789abcdef");
        say("DeviceKit client id: " + Application.getClientId());
        Application.setClipboard("hello");
        say("DeviceKit clipboard: " + Application.getClipboard());
        ShadowActivityProxy.answer = true;
        var back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        say("DeviceKit back key: " + ActivityProxy.onKeyDown(back.getKeyCode(), back));

        // DLKit: two files from a local server.
        var srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        srv.createContext("/", x -> {
            // Answers every path with "got " plus the request URI, so each printed file shows
            // which path was fetched.
            byte[] b = ("got " + x.getRequestURI()).getBytes();
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        srv.start();
        String[] names = {"a.txt", "sub/b.txt"};
        File dst = new File(game.getFilesDir(), "dl");
        DLKit.setCurrentActivity(game);
        DLKit.setDstRootPath(dst.getPath());
        DLKit.start("http://127.0.0.1:" + srv.getAddress().getPort() + "/f/", names);
        // Android's part: deliver started intents; destroy the service once it stops.
        ServiceController<DownloadService> svc = null;
        // Gives up after 4000 rounds of 5 ms sleeps, about 20 s. Each round first hands queued
        // start intents to the service, then idles the looper.
        for (int t = 0; !Stops.stopped && t < 4000; t++, Thread.sleep(5)) {
            for (Intent i; (i = shadowOf(game.getApplication()).getNextStartedService()) != null; ) {
                // The service is created once, on the first intent; later intents reach the same
                // instance with rising start ids, as on Android.
                if (svc == null) svc = Robolectric.buildService(DownloadService.class).create();
                svc.withIntent(i).startCommand(0, ++Stops.lastId);
            }
            idle();
        }
        // The service is destroyed only after it stopped itself, matching Android's lifecycle.
        if (Stops.stopped) svc.destroy();
        srv.stop(0);
        say("DLKit running: " + DLKit.isRunning() + ", bytes: " + DLKit.getReceivedBytes());
        for (String name : names) say("DLKit " + name + ": " + Files.readString(new File(dst, name).toPath()));

        // GameKit: the player signs in.
        var ach = Games.defineAchievement("win", 10);
        GameKit.setCurrentActivity(game);
        GameKit.signIn();
        idle();
        // Opens GameKitActivity from the intent signIn started, then returns RESULT_OK for the
        // screen that activity opened for result.
        var gk = Robolectric.buildActivity(GameKitActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        shadowOf(gk).receiveResult(shadowOf(gk).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle();
        say("GameKit connected: " + GameKit.isConnected());
        GameKit.reportAchievementProgress("win", 50);
        idle();
        say("GameKit steps: " + ach.getCurrentSteps() + "/" + ach.getTotalSteps());

        // NotificationKit
        LocalNotification.setCurrentActivity(game);
        LocalNotification.createNotification("Stamina is full", "Stamina", "st", null).show();
        LocalNotification.createNotification("Come back", "Daily", "day", null).schedule(3600);
        // The first notification is the one from show(); schedule() only sets an alarm, read
        // below.
        var n = shadowOf(game.getSystemService(NotificationManager.class)).getAllNotifications().get(0).extras;
        say("NotificationKit shown: " + n.getString(Notification.EXTRA_TITLE) + " / " + n.getString(Notification.EXTRA_TEXT));
        long at = shadowOf(game.getSystemService(AlarmManager.class)).getScheduledAlarms().get(0).triggerAtTime;
        // Trigger time minus now in seconds; with schedule(3600) this prints about 3600.
        say("NotificationKit alarm in " + Math.round((at - System.currentTimeMillis()) / 1e3) + " s");

        // PurchaseKit on the Amazon store, which does not pay.
        PurchasingService.addProduct("gem", "Gem", "A gem", "$1.99");
        PurchaseKit.setCurrentActivity(game);
        PurchaseKit.setService("jp.co.gu3.purchasekit.services.amazon.AmazonAppStoreService");
        PurchaseKit.init(new String[] {"gem"});
        idle();
        // The store is not paying, so the purchase response is FAILED, and it is delivered by the
        // idle() that follows.
        say("PurchaseKit purchase: " + PurchaseKit.purchase("gem"));
        idle();

        // A deep link, through UrlSchemeIntentActivity.
        var link = new Intent(Intent.ACTION_VIEW, Uri.parse("noah://open?x=1"));
        var u = Robolectric.buildActivity(UrlSchemeIntentActivity.class, link).setup().get();
        // Advances Robolectric's clock so that delayed main-looper work is due when idle() runs.
        SystemClock.sleep(11);
        idle();
        say("Deep link, back to: " + shadowOf(u).getNextStartedActivity().getComponent().getClassName());

        // What the native stand-ins and UnityPlayer received.
        say("native onBackKey calls: " + ShadowActivityProxy.calls + ", GKRecorder: " + ShadowGKRecorder.calls.size());
        for (Object[] c : ShadowDelegate.calls) {
            say("native Delegate." + c[0] + ": code " + c[1]); // 0 ok, 1 failed
            // Entries whose fourth element is a Product array also list each product's id and
            // localized price.
            if (c[3] instanceof Product[]) for (Product p : (Product[]) c[3]) say("  " + p.id + " " + p.localizedPrice);
        }
        for (String[] m : UnityPlayer.messages) say("UnityPlayer: " + String.join(" ", m));
    }
}
