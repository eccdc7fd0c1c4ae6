/*
 * Robolectric tests of WebActivity and its JS bridge, opened the way the SDK does it through
 * AdPageHelper.openAdPage. open() takes the recorded start intent and runs the activity through
 * setup so onCreate executes. Bridge replies reach the page as javascript: loads posted to the
 * main looper, which is why lastUrl idles before reading. Tests cover link choice and the title
 * bar, the permission request, file picking, back, app checks, launching, the browser chooser,
 * close, and device-state probes.
 */
package com.renritec.wall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renritec.wall.helper.AdPageHelper;
import com.renritec.wall.helper.JhlPageConfig;
import com.renritec.wall.helper.JhlSdk;
import com.renritec.wall.page.WebActivity;
import com.renritec.wall.utils.AppUtils;
import com.renritec.wall.utils.SystemUtils;
import com.renritec.wall.utils.WebJsBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        JhlSdk.init(app, "id1", "secret1");
    }

    WebActivity open(JhlPageConfig config) {
        AdPageHelper.openAdPage(config);
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(WebActivity.class, started).setup().get();
    }

    static String lastUrl(WebActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) activity.findViewById(R.id.jhl_web_view)).getLastLoadedUrl();
    }

    static WebJsBridge bridge(WebActivity activity) {
        return (WebJsBridge) shadowOf((WebView) activity.findViewById(R.id.jhl_web_view)).getJavascriptInterface("android");
    }

    @Test
    public void pageLoadsLinkUnderTitleBar() {
        JhlPageConfig.Builder builder = new JhlPageConfig.Builder("sign");
        builder.actionBarTitle = "Wall";
        JhlPageConfig config = builder.build();
        WebActivity activity = open(config);
        // With the default config the page loads exactly the built ad link for this activity's
        // device id.
        assertEquals(AdPageHelper.buildAdLink(config, AppUtils.getDeviceId(activity)), lastUrl(activity));
        assertEquals("Wall", ((TextView) activity.findViewById(R.id.jhl_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.jhl_title_bar).getVisibility());

        // The builder is reused: hiding the title removes the bar, and openNow with an http link
        // loads that link directly.
        builder.showTitle = false;
        builder.setOpenNow(true).setOpenLink("https://open.test/page");
        activity = open(builder.build());
        assertEquals(View.GONE, activity.findViewById(R.id.jhl_title_bar).getVisibility());
        assertEquals("https://open.test/page", lastUrl(activity));
    }

    @Test
    public void pageAsksPermissionsPassesPickedImageAndLeavesOnBack() {
        WebActivity activity = open(new JhlPageConfig.Builder("sign").build());
        // onCreate's permission request shows up as the first activity started for a result.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        WebView webView = activity.findViewById(R.id.jhl_web_view);
        List<Uri[]> picked = new ArrayList<>();
        Uri image = Uri.parse("content://media/images/1");
        // Two rounds with the same data intent: RESULT_OK must pass a one-element array, and
        // RESULT_CANCELED must pass null.
        for (int resultCode : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            // picked::add serves as the ValueCallback, and null params pass because
            // onShowFileChooser does not read them.
            shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, picked::add, null);
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            shadowOf(activity).receiveResult(chooser, resultCode, new Intent().setData(image));
        }
        assertArrayEquals(new Uri[]{image}, picked.get(0));
        assertNull(picked.get(1));

        // A fresh page has no history, so back finishes the activity.
        activity.findViewById(R.id.jhl_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bridgeChecksOpensBrowsesAndCloses() {
        WebActivity activity = open(new JhlPageConfig.Builder("sign").build());
        WebJsBridge bridge = bridge(activity);
        // The test app's own package is installed and reports 1; a missing package reports 0.
        bridge.CheckInstall(app.getPackageName());
        assertEquals("javascript:CheckInstall_Return(1)", lastUrl(activity));
        bridge.CheckInstall("com.example.missing");
        assertEquals("javascript:CheckInstall_Return(0)", lastUrl(activity));

        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        // A launcher activity must be registered for OpenAPP to find something to start.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        bridge.OpenAPP("com.example.game");
        assertEquals(game, shadowOf(app).getNextStartedActivity().getComponent());

        // Registering a browser for the VIEW intent lets Browser start a chooser that wraps it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.test"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
        bridge.Browser("https://shop.test");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Uri.parse("https://shop.test"), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());

        bridge.close();
        // close finishes the activity through posted work, so the looper is idled first.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * The timeout guards the long shell loop at the end.
     */
    @Test(timeout = 30000)
    public void bridgeReportsDeviceState() {
        WebJsBridge bridge = bridge(open(new JhlPageConfig.Builder("sign").build()));
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB);
        // The sticky broadcast is what the USB check reads back: USB gives true and AC gives
        // false.
        app.sendStickyBroadcast(battery);
        assertTrue(bridge.useUsbCharging());
        app.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        assertFalse(bridge.useUsbCharging());

        // With qemu set to 1 and hardware ranchu, two emulator signs match, so threshold 2 passes
        // and 3 fails when the second argument is false.
        ShadowSystemProperties.override("ro.kernel.qemu", "1");
        ShadowSystemProperties.override("ro.hardware", "ranchu");
        assertEquals("ranchu", bridge.getHardware());
        assertTrue(bridge.isEmulator(2, false));
        assertTrue(bridge.isEmulator(0, true));
        assertFalse(bridge.isEmulator(3, false));
        assertFalse(bridge.isEmulator(1, true));

        // Developer options on with adb off, then adb on: each setting is reported separately.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        assertTrue(bridge.isDevelopEnable());
        assertFalse(bridge.isUSBEnable());
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        assertTrue(bridge.isUSBEnable());

        // The test environment has no su binary and no Xposed.
        assertFalse(bridge.isRoot());
        assertFalse(bridge.isXposedExist());
        // 20000 lines of ten digits plus a newline make 220000 characters, which checks that
        // execShell returns long output in full.
        String longOutput = "i=0; while [ $i -lt 20000 ]; do echo 0123456789; i=$((i+1)); done";
        assertEquals(220000, SystemUtils.getInstance().execShell(longOutput).length());
    }
}
