/*
 * Robolectric tests that drive APK downloads through the WebJsBridge of a live WebActivity against
 * a local HTTP server. setUp serves random bytes for .apk paths and 404 for everything else,
 * initialises the SDK, wires FileDownloader's service by hand, and opens the ad page to get the
 * bridge. Each test calls downloadAPP, runs the started DownFileService with runService, and polls
 * with await until the page, a dialog or a toast shows the outcome. Checks cover the saved bytes,
 * the install intent, status codes, re-fetching a day-old file, cancel, a missing install
 * permission, and bad URLs.
 */
package com.renritec.wall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.renritec.wall.helper.AdPageHelper;
import com.renritec.wall.helper.JhlPageConfig;
import com.renritec.wall.helper.JhlSdk;
import com.renritec.wall.page.WebActivity;
import com.renritec.wall.service.DownFileService;
import com.renritec.wall.utils.AppUtils;
import com.renritec.wall.utils.WebJsBridge;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    static final String PKG = "com.example.game";
    /**
     * A 300 KiB payload; the fixed seed at 448 gives the same bytes every run, so the file can be
     * compared byte for byte.
     */
    final byte[] apk = new byte[300 * 1024];
    Application app;
    HttpServer server;
    String base;
    WebActivity activity;
    WebJsBridge bridge;

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(apk);
        // Port 0 lets the system pick a free port, and base at 458 is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().endsWith(".apk");
            // -1 as the length tells HttpServer that no body follows, so 404 answers are empty.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? apk.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) out.write(apk);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

        app = RuntimeEnvironment.getApplication();
        // Cleared before init so this test's setup starts from an uninitialised SDK whatever
        // earlier tests left.
        JhlSdk.initialized = false;
        JhlSdk.init(app, "id1", "secret1");
        // the host's part: bind FileDownloader's service, which Robolectric does not do by itself
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind));
        // Part of the same manual wiring: message snapshots from the bound service are routed
        // through this gate.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // FileDownloader keeps its first look at this marker for the whole JVM: lay it as its service does at first start
        File marker = FileDownloadUtils.getConvertedMarkedFile(app);
        marker.getParentFile().mkdirs();
        marker.createNewFile();

        // openAdPage only records a started WebActivity intent; building it with setup runs
        // onCreate, which registers the bridge.
        AdPageHelper.openAdPage(new JhlPageConfig.Builder("sign").build());
        activity = Robolectric.buildActivity(WebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        bridge = (WebJsBridge) shadowOf((WebView) activity.findViewById(R.id.jhl_web_view)).getJavascriptInterface("android");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Runs the started DownFileService as Android would. */
    void runService() {
        // Robolectric only records service starts, so a test that skips runService never downloads
        // anything.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DownFileService.class, started).create().startCommand(0, 1);
    }

    void await(BooleanSupplier done) throws InterruptedException {
        // 20-second deadline. Each round runs main-looper work posted within 20 ms (page calls,
        // toasts, dialogs), then sleeps so the downloader's own threads can move forward.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    String lastUrl() {
        // Progress reaches the page as loaded javascript: URLs, so the last loaded URL is the
        // latest call.
        return shadowOf((WebView) activity.findViewById(R.id.jhl_web_view)).getLastLoadedUrl();
    }

    File target(String url) {
        // Expected download path: the app directory, FileDownloader's generated name for the URL,
        // and the .apk suffix.
        return new File(AppUtils.getAppDir(app), FileDownloadUtils.generateFileName(url) + ".apk");
    }

    @Test
    public void downloadCompletesAndInstalls() throws Exception {
        // With install requests allowed, completion leads to an install intent rather than the
        // dialog in the next test.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        String url = base + "game.apk";
        bridge.downloadAPP(PKG, url);
        runService();
        // A progress of 100 is the completion signal, and it comes only after the file is in
        // place.
        await(() -> ("javascript:setProgress('" + PKG + "',100)").equals(lastUrl()));
        assertArrayEquals(apk, Files.readAllBytes(target(url).toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
            // The permission request from WebActivity.onCreate was also recorded as a started
            // activity.
            install = shadowOf(app).getNextStartedActivity(); // the page's permission request comes first
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is exposed through a content Uri with the provider authority and the jhl path,
        // not as a file Uri.
        assertEquals(Uri.parse("content://com.renritec.wall.JhlFileProvider/jhl/" + target(url).getName()), install.getData());

        // 2 means the download is complete on disk; 0 is returned for a URL never fetched.
        assertEquals(2, bridge.checkDownload(PKG, url));
        assertEquals(0, bridge.checkDownload(PKG, base + "never.apk"));

        // Back-dated by two days so daysBetween gives at least 1. The fresh download then rewrites
        // the file, moving lastModified past aged plus one day.
        long aged = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
        assertTrue(target(url).setLastModified(aged));
        bridge.downloadAPP(PKG, url);
        runService();
        await(() -> target(url).lastModified() > aged + 24 * 3600 * 1000L); // a day-old download is fetched again
        bridge.cancelDownLoad(PKG, url);
        assertFalse(target(url).exists());
        // After cancel both the file and its status are gone.
        assertEquals(0, bridge.checkDownload(PKG, url));
    }

    @Test
    public void installNotAllowedShowsDialog() throws Exception {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        bridge.downloadAPP(PKG, base + "other.apk");
        runService();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("安装权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void failedDownloadTellsPageAndToasts() throws Exception {
        // No .apk suffix, so the server answers 404; the page gets -1, and neither the target file
        // nor its temp file remains.
        String url = base + "missing";
        bridge.downloadAPP(PKG, url);
        runService();
        await(() -> ("javascript:setProgress('" + PKG + "',-1)").equals(lastUrl()));
        assertFalse(target(url).exists());
        assertFalse(new File(FileDownloadUtils.getTempPath(target(url).getPath())).exists());
        await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));

        // Cleared so the assertNull at 559 sees only starts caused by the empty-URL call.
        shadowOf(app).clearStartedServices();
        bridge.downloadAPP(PKG, "");
        // The error toast is posted to the main looper, so it appears only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载地址出错", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
