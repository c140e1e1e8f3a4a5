/*
 * Drives the download kit end to end under Robolectric, against a local HTTP server that serves
 * the in-memory files map. Each test starts downloads through DLKit or DownloadManager. The
 * android() helper plays the system's part: it delivers start intents with rising start ids and
 * destroys the service once it has stopped itself. The server handler shares state with the tests:
 * gate holds every request until it is counted down, fails makes the next requests answer 500, and
 * hits and ranges record the traffic. setUp clears the static state of DownloadManager,
 * DownloadService and BufferPool so each test starts fresh.
 */
package jp.co.gu3.dlkit;

import static android.net.ConnectivityManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DLKitTest.Stops.class)
public class DLKitTest {
    /**
     * Last start id that android() handed to the service; it only grows within a test and is reset
     * in setUp, so a test can read it as the count of start intents delivered.
     */
    static int startId;
    /**
     * Server contents keyed by request path, e.g. "/d/a.bin" for the name "a.bin" under url.
     */
    final Map<String, byte[]> files = new HashMap<>();
    /**
     * fails is decremented on each request, and the request gets a bodiless 500 while its value
     * before the decrement was positive; hits counts every request, failed ones included.
     */
    final AtomicInteger fails = new AtomicInteger(), hits = new AtomicInteger();
    /**
     * Synchronized because the handler runs on the server's pool threads.
     */
    final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    /**
     * Every request waits on this latch for up to 20 s; the default count of 0 lets requests
     * through at once, and tests swap in a count of 1 to hold downloads in flight.
     */
    CountDownLatch gate = new CountDownLatch(0);
    HttpServer srv;
    String url;
    File dst;
    Application app;
    ActivityController<UnityPlayerActivity> act;
    ServiceController<DownloadService> svc;

    /** Android's side of stopSelf: records each call, -1 for stopSelf(). */
    @Implements(DownloadService.class)
    public static class Stops extends ShadowService {
        /**
         * Start ids passed to stopSelf since android() last cleared them.
         */
        final List<Integer> ids = new ArrayList<>();

        @Implementation
        protected void stopSelf() {
            ids.add(-1);
        }

        @Implementation
        protected void stopSelf(int id) {
            ids.add(id);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The manager, service and buffer pool keep their state in static fields, so each test
        // clears them here before building anything.
        DownloadManager.cancelAll();
        DownloadManager.reset();
        DownloadManager.cacheDir = null;
        DownloadService.instance = null;
        BufferPool.clear();
        startId = 0;
        app = RuntimeEnvironment.getApplication();
        // Start on a connected mobile network; with mobile, downloads also depend on the activity
        // being in front (see downloadsNeedConnectionAndFrontOrWifi).
        network(TYPE_MOBILE);
        act = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        DLKit.setCurrentActivity(act.get());
        dst = new File(app.getFilesDir(), "dst");
        DLKit.setDstRootPath(dst.getPath());
        // 70000 random bytes, seeded with 1 so the content is the same on every run.
        byte[] big = new byte[70000];
        new Random(1).nextBytes(big);
        files.put("/d/a.bin", big);
        files.put("/d/sub/b.txt", "bee".getBytes());
        // Port 0 takes any free port, read back into url after start; a cached pool lets several
        // requests block on gate at the same time.
        srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        srv.setExecutor(Executors.newCachedThreadPool());
        srv.createContext("/", x -> {
            hits.incrementAndGet();
            try {
                gate.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] b = files.get(x.getRequestURI().getPath());
            String range = x.getRequestHeaders().getFirst("Range");
            // getAndDecrement returns the old value, so fails = 1 fails exactly the next request
            // and then goes negative.
            if (fails.getAndDecrement() > 0) {
                x.sendResponseHeaders(500, -1);
            } else if (range != null) {
                ranges.add(range);
                // Strips every non-digit, so "bytes=1000-" gives 1000; only open-ended ranges
                // parse this way.
                int from = Integer.parseInt(range.replaceAll("\\D", ""));
                // The length sent is the remainder, e.g. 70000 - 1000 = 69000 bytes for a.bin from
                // offset 1000.
                x.sendResponseHeaders(206, b.length - from);
                x.getResponseBody().write(b, from, b.length - from);
            } else {
                x.sendResponseHeaders(200, b.length);
                x.getResponseBody().write(b);
            }
            x.close();
        });
        srv.start();
        url = "http://127.0.0.1:" + srv.getAddress().getPort() + "/d/";
    }

    @After
    public void tearDown() {
        srv.stop(0);
    }

    /**
     * A negative type sets no active network; the broadcast and the idle of the main looper make
     * receivers see the change before this returns.
     */
    void network(int type) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
        app.sendBroadcast(new Intent(CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays Android: delivers started intents with start ids and destroys a service that stopped. */
    void android() {
        // Each intent gets the next start id; a service is built only when none exists, so the
        // first intent after a destroy creates a new one.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (DownloadService.instance == null) {
                svc = Robolectric.buildService(DownloadService.class).create();
            }
            svc.withIntent(i).startCommand(0, ++startId);
        }
        if (DownloadService.instance != null) {
            List<Integer> ids = ((Stops) Shadow.extract(svc.get())).ids;
            // Like Android, stopSelf() or stopSelf with the latest id stops the service, while an
            // older id leaves it running; ids are cleared so the next round judges only new calls.
            if (ids.contains(-1) || ids.contains(startId)) {
                svc.destroy();
            }
            ids.clear();
        }
    }

    /**
     * Polls every 5 ms for up to 20 s, running looper work between service rounds so callbacks
     * posted by download threads take effect; fails the test on timeout.
     */
    void until(BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            android();
            shadowOf(Looper.getMainLooper()).idle();
            // Second round picks up start intents and stops caused by the looper work just run.
            android();
            if (done.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    void assertFetched(String name) throws Exception {
        // Compares the file written under dst with the bytes the server holds for that name.
        assertArrayEquals(files.get("/d/" + name), Files.readAllBytes(new File(dst, name).toPath()));
    }

    @Test
    public void startDownloadsFileListIntoDestination() throws Exception {
        String[] names = {"a.bin", "sub/b.txt", "0", "1", "2", "3"};
        // Files "0" to "3" hold 1 to 4 zero bytes.
        for (int i = 0; i < 4; i++) {
            files.put("/d/" + i, new byte[i + 1]);
        }
        gate = new CountDownLatch(1);
        DLKit.start(url, names);
        android();
        // Six names lead to seven delivered intents; with gate closed, five tasks run and one
        // waits in the pending queue.
        assertEquals(7, startId);
        assertTrue(DLKit.isRunning());
        assertEquals(5, DownloadManager.activeTasks.size());
        assertEquals(1, DownloadManager.pendingQueue.size());
        gate.countDown();
        until(() -> !DLKit.isRunning());
        for (String name : names) {
            assertFetched(name);
        }
        // 70000 bytes of a.bin, 3 of "bee", and 1 + 2 + 3 + 4 = 10 for files 0 to 3.
        assertEquals(70000 + 3 + 10, DLKit.getReceivedBytes());
        // No temp file is left in the cache directory after success.
        assertEquals(0, DownloadManager.cacheDir.list().length);
    }

    @Test
    public void serverErrorIsReportedOnceAndFileFetchedAgain() throws Exception {
        fails.set(1);
        DLKit.start(url, new String[] {"sub/b.txt"});
        until(() -> !DLKit.isRunning());
        // One 500 and then a success make two hits; the error flag reads true once and false
        // after, so reading it clears it.
        assertEquals(2, hits.get());
        assertTrue(DLKit.hasNetworkError());
        assertFalse(DLKit.hasNetworkError());
        assertFetched("sub/b.txt");
    }

    @Test
    public void setDstRootPathStopsRunningService() {
        gate = new CountDownLatch(1);
        DLKit.start(url, new String[] {"a.bin"});
        android();
        assertTrue(DLKit.isRunning());
        // Setting the destination again, even to the same path, stops the running service.
        DLKit.setDstRootPath(dst.getPath());
        android();
        assertFalse(DLKit.isRunning());
        gate.countDown();
    }

    @Test
    public void pauseOnMobileRequeuesAndResumeRestarts() throws Exception {
        gate = new CountDownLatch(1);
        DLKit.start(url, new String[] {"sub/b.txt"});
        android();
        // Pausing on mobile moves the running task back to the pending queue; gate opens before
        // resume so the requests can finish.
        act.pause();
        assertEquals(0, DownloadManager.activeTasks.size());
        assertEquals(1, DownloadManager.pendingQueue.size());
        gate.countDown();
        act.resume();
        assertEquals(1, DownloadManager.activeTasks.size());
        until(() -> !DLKit.isRunning());
        assertFetched("sub/b.txt");
    }

    @Test
    public void downloadsNeedConnectionAndFrontOrWifi() {
        svc = Robolectric.buildService(DownloadService.class).create();
        network(TYPE_WIFI);
        act.pause();
        assertTrue(DownloadService.canDownload());
        act.resume();
        network(-1);
        assertFalse(DownloadService.canDownload());
    }

    @Test
    public void recreatedServiceRestoresPathsAndResumesRedeliveredFiles() throws Exception {
        DLKit.start(url, new String[] {"a.bin"});
        // Delivers the first start intent by hand with id 1; peek then reads the next queued start
        // intent without removing it, so until() delivers it to a new service.
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, ++startId);
        // The process dies with 1000 bytes of a.bin in its temp file: static state is lost, and
        // onDestroy never runs. The fresh process has no activity, so it downloads on Wi-Fi.
        String tmp = shadowOf(app).peekNextStartedService().getStringExtra("tmpname");
        // The first 1000 bytes sit in the temp file, so the resumed download should ask for
        // bytes=1000-.
        Files.write(new File(DownloadManager.cacheDir, tmp).toPath(), Arrays.copyOf(files.get("/d/a.bin"), 1000));
        DownloadService.instance = null;
        DownloadManager.srcUrl = null;
        DownloadManager.dstRoot = null;
        DownloadManager.cacheDir = null;
        DLKit.currentActivity = null;
        network(TYPE_WIFI);
        until(() -> !DLKit.isRunning());
        assertFetched("a.bin");
        // Exactly one ranged request: the 1000 saved bytes were kept and not fetched again.
        assertEquals(Arrays.asList("bytes=1000-"), ranges);
    }

    @Test
    public void failedMoveToDestinationIsDiskErrorNotSuccess() throws Exception {
        DownloadManager.setSrcRoot(url);
        DownloadManager.setDstRoot(dst.getPath());
        // A directory at sub/b.txt makes the move into the destination fail.
        new File(dst, "sub/b.txt/x").mkdirs();
        // The task body runs on this thread; a failed move must set writeFailed and leave failed
        // false.
        DownloadTask t = task(1);
        t.info.filePath = "sub/b.txt";
        t.info.tempFileName = "tmp";
        assertFalse(t.doInBackground());
        assertTrue(t.writeFailed);
        assertFalse(t.failed);
    }

    @Test
    public void finishedIdStopsOnlyWhenNoEarlierIdIsQueued() {
        svc = Robolectric.buildService(DownloadService.class).create();
        DownloadManager.activeTasks.add(task(9));
        // Finishing 3 while 2 is still queued records no stop; finishing 2 then stops with id 2,
        // and 4 with id 4, giving [2, 4].
        DownloadManager.queuedIds.addAll(Arrays.asList(2, 3, 4));
        for (int id : new int[] {3, 2, 4}) {
            DownloadManager.onTaskFinished(true, task(id));
        }
        assertEquals(Arrays.asList(2, 4), ((Stops) Shadow.extract(svc.get())).ids);
    }

    /**
     * Builds a task around a fresh DownloadInfo that carries only the id.
     */
    static DownloadTask task(int id) {
        DownloadInfo info = new DownloadInfo();
        info.id = id;
        return new DownloadTask(info);
    }
}
