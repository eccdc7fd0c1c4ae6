/*
 * Robolectric tests of SDK init and argument checks, ad-link building and its keycode signatures,
 * debug logging, start through the content provider alone, the config parcel round trip, and stale
 * apk cleanup. setUp clears the static prefs store and credentials before init, so each test
 * begins from the same state. The md5 helper computes the expected keycode independently of the
 * SDK.
 */
package com.renritec.wall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.os.Build;
import android.os.Parcel;

import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.renritec.wall.constants.AppConstants;
import com.renritec.wall.helper.AdPageHelper;
import com.renritec.wall.helper.JhlPageConfig;
import com.renritec.wall.helper.JhlSdk;
import com.renritec.wall.utils.AppConfig;
import com.renritec.wall.utils.AppUtils;
import com.renritec.wall.utils.ArgChecks;
import com.renritec.wall.utils.JhlProvider;
import com.renritec.wall.utils.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    /**
     * Log tag under which the SDK's debug output is expected to appear.
     */
    static final String TAG = "JHLSDK LogUtil PAGE -> JhlAdvertPage";
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PrefsStore.instance = null;
        AppConstants.appId = null;
        AppConstants.appSecret = null;
        JhlSdk.init(app, "id1", "secret1");
    }

    @After
    public void tearDown() {
        // Turns debug mode off again so it does not carry into other tests.
        JhlSdk.setDebugMode(false);
    }

    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // BigInteger with signum 1 reads the digest as positive, and %032x pads leading zeros. For
        // example, a digest starting 0x0a prints as "0a...", matching DigestUtils.md5.
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void debugModeLogsUnderTheSdkTagAndTurnsOnDownloaderLog() {
        JhlSdk.setDebugMode(true);
        AdPageHelper.buildAdLink(new JhlPageConfig.Builder("sign").build(), "dev");
        // With debug on, building one link writes at least one line under the tag and sets
        // FileDownloadLog.NEED_LOG; once debug is off the log count stays the same.
        assertFalse(ShadowLog.getLogsForTag(TAG).isEmpty());
        assertTrue(FileDownloadLog.NEED_LOG);
        JhlSdk.setDebugMode(false);
        int before = ShadowLog.getLogsForTag(TAG).size();
        AdPageHelper.buildAdLink(new JhlPageConfig.Builder("sign").build(), "dev");
        assertEquals(before, ShadowLog.getLogsForTag(TAG).size());
        assertFalse(FileDownloadLog.NEED_LOG);
    }

    @Test
    public void initStoresCredentialsAndChecksArguments() {
        // The fields are nulled after init, yet AppConfig still returns the init values.
        AppConstants.appId = null;
        AppConstants.appSecret = null;
        assertEquals("id1", AppConfig.getAppId());
        assertEquals("secret1", AppConfig.getAppSecret());
        // A null application gives NullPointerException and an empty id gives
        // IllegalArgumentException, the exception types ArgChecks' checks throw.
        assertThrows(NullPointerException.class, () -> JhlSdk.init(null, "a", "b"));
        assertThrows(IllegalArgumentException.class, () -> JhlSdk.init(app, "", "b"));
    }

    @Test
    public void providerAloneGivesStoredIdWithoutInit() {
        // Mimics a process in which only the content provider has started: no stored Application,
        // no prefs singleton and no id field. The id from setUp's init still comes back.
        ArgChecks.application = null;
        PrefsStore.instance = null;
        AppConstants.appId = null;
        new JhlProvider().attachInfo(app, app.getPackageManager().resolveContentProvider("com.renritec.wall.JhlProvider", 0));
        assertEquals("id1", AppConfig.getAppId());
    }

    @Test
    public void listAndActivityLinksUseListKey() throws Exception {
        // The OS version is part of both the query and the keycode input.
        int os = Build.VERSION.SDK_INT;
        JhlPageConfig.Builder builder = new JhlPageConfig.Builder("sign");
        builder.homeListUrl = "https://list.test/home?a=1";
        String link = AdPageHelper.buildAdLink(builder.build(), "dev");
        // For list and activity pages the keycode hashes appid, deviceid, OS version, ptype 2,
        // appsign and secret in that order. For example, with SDK 30 the input would be
        // "id0ars215sfionvfclc9".
        String tail = "&deviceid=dev&appid=id1&msaoaid=&androidosv=" + os + "&appsign=sign&keycode="
                + md5("id1dev" + os + "2signsecret1") + "&xwversion=2&sdkversion=36";
        assertEquals("https://list.test/home?a=1&ptype=2" + tail, link);

        // An invalid activity URL falls back to the default activity base, with the same tail and
        // keycode as the list page.
        builder.activityUrl = "not a url";
        builder.setPageType(JhlPageConfig.PAGE_AD_ACTIVITY);
        assertEquals("https://h5.offerwall.example/dailybonus?ptype=2" + tail, AdPageHelper.buildAdLink(builder.build(), "dev"));
    }

    @Test
    public void adPagesCarryAdidAndAdKey() throws Exception {
        int os = Build.VERSION.SDK_INT;
        JhlPageConfig.Builder builder = new JhlPageConfig.Builder("sign").setPageType(JhlPageConfig.PAGE_AD_DETAIL).setMsaOaid("oa");
        builder.advertId = "77";
        // Detail pages add adid, and their keycode uses a different order: ptype, deviceid, oaid,
        // OS version, appid, appsign, adid, secret.
        String tail = "&adid=77&deviceid=dev&appid=id1&msaoaid=oa&androidosv=" + os + "&appsign=sign&keycode="
                + md5("2devoa" + os + "id9ipke34qrwljo4") + "&xwversion=2&sdkversion=36";
        assertEquals("https://h5.offerwall.example/try/try_cpl_plus?ptype=2" + tail, AdPageHelper.buildAdLink(builder.build(), "dev"));

        builder.setPageType(JhlPageConfig.PAGE_AD_STRATEGY);
        // The strategy page shares the detail tail, including adid and its keycode order.
        builder.strategyUrl = "https://strategy.test/s";
        assertEquals("https://strategy.test/s?ptype=2" + tail, AdPageHelper.buildAdLink(builder.build(), "dev"));

        builder.setPageType(JhlPageConfig.PAGE_AD_DETAIL);
        // An empty advertId switches to another base URL, keeps an empty adid parameter, and uses
        // the list-style keycode order with the oaid inserted after deviceid.
        builder.advertId = "";
        String link = AdPageHelper.buildAdLink(builder.build(), "dev");
        assertTrue(link, link.startsWith("https://h5.offerwall.example/newlist/gamecenter?ptype=2&adid=&"));
        assertTrue(link.contains("&keycode=" + md5("id1devoa" + os + "2signsecret1")));
    }

    @Test
    public void openAdPageRejectsMissingArguments() {
        JhlPageConfig.Builder detail = new JhlPageConfig.Builder("sign").setPageType(JhlPageConfig.PAGE_AD_DETAIL);
        // A detail page without an advertId is rejected with IllegalArgumentException, and a null
        // app sign with NullPointerException.
        assertThrows(IllegalArgumentException.class, () -> AdPageHelper.openAdPage(detail.build()));
        assertThrows(NullPointerException.class, () -> AdPageHelper.openAdPage(new JhlPageConfig.Builder(null).build()));
    }

    @Test
    public void configSurvivesParcel() {
        JhlPageConfig.Builder builder = new JhlPageConfig.Builder("sign").setPageType(2).setMsaOaid("oa")
                .setOpenNow(true).setOpenLink("https://open.test").setActionBarCloseImageRes(5);
        builder.actionBarTitle = "Title";
        builder.advertId = "9";
        builder.noBottomTab = true;
        builder.showTitle = false;
        builder.needPaddingTitle = true;
        JhlPageConfig in = builder.build();
        Parcel parcel = Parcel.obtain();
        in.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        JhlPageConfig out = JhlPageConfig.CREATOR.createFromParcel(parcel);
        // Expected field order: values that were set come back as set, and unset ones come back as
        // defaults (title and bar colors, back icon, float menu off, the four default URLs).
        assertEquals("sign|Title|#ffffff|#FF5200|2|9|oa|" + AppConstants.returnIconRes + "|5|true|https://open.test|true|false|false|true"
                        + "|https://h5.offerwall.example/dailybonus?|https://h5.offerwall.example/try/try_cpl_strategy.aspx?"
                        + "|https://h5.offerwall.example/try/try_cpl_plus?|https://h5.offerwall.example/newlist/gamecenter?",
                String.join("|", out.getAppSign(), out.getActionBarTitle(), out.getActionBarTitleColor(), out.getActionBarBgColor(),
                        "" + out.getPageType(), out.getAdvertID(), out.getMsaOAID(), "" + out.getActionBarBackImageRes(),
                        "" + out.getActionBarCloseImageRes(), "" + out.isOpenNow(), out.getOpenLink(), "" + out.isNoBottomTab(),
                        "" + out.showFloatMenu(), "" + out.isShowTitle(), "" + out.isNeedPaddingTitle(), out.getActivityUrl(),
                        out.getStrategyUrl(), out.getDetailUrl(), out.getHomeListUrl()));
    }

    @Test
    public void deleteRemovesDayOldApksOnly() throws Exception {
        File dir = new File(AppUtils.getAppDir(app));
        dir.mkdirs();
        File old = new File(dir, "old.apk");
        File fresh = new File(dir, "new.apk");
        assertTrue(old.createNewFile() && fresh.createNewFile());
        // Two days old qualifies as stale; the file created just now is kept.
        old.setLastModified(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        ArgChecks.deleteOldApks(app);
        assertFalse(old.exists());
        assertTrue(fresh.exists());
    }
}
