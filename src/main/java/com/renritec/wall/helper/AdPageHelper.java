/*
 * Turns a JhlPageConfig and a device id into a signed page URL, and validates a config before
 * handing it to WebActivity. isAdPageType splits detail and strategy pages from the rest, and that
 * split chooses both the base URL and the field order of the string that gets hashed. Config URLs
 * override the built-in addresses, and the query string is then appended in a fixed order.
 */
package com.renritec.wall.helper;

import android.os.Build;
import android.text.TextUtils;

import com.renritec.wall.constants.AppConstants;
import com.renritec.wall.page.WebActivity;
import com.renritec.wall.utils.AppConfig;
import com.renritec.wall.utils.ArgChecks;
import com.renritec.wall.utils.DigestUtils;
import com.renritec.wall.utils.LogUtils;

public class AdPageHelper {
    /**
     * Null appSign, msaOAID and deviceId become empty strings, so they add nothing to the key and
     * leave empty query values.
     */
    public static String buildAdLink(JhlPageConfig jhlPageConfig, String deviceId) {
        ArgChecks.checkNotNull(jhlPageConfig, "config can not be null,please check.");
        int osVersion = Build.VERSION.SDK_INT;
        String appId = AppConfig.getAppId();
        String appSecret = AppConfig.getAppSecret();
        String appSign = ArgChecks.nullToEmpty(jhlPageConfig.getAppSign());
        String adId = jhlPageConfig.getAdvertID();
        String msaoaid = ArgChecks.nullToEmpty(jhlPageConfig.getMsaOAID());
        deviceId = ArgChecks.nullToEmpty(deviceId);
        String keyBeforeMD5;
        String url = "https://h5.offerwall.example/newlist/gamecenter?";
        LogUtils.logInfo("JhlAdvertPage", "getADLink: appID->" + appId + "\nappSign->" + appSign + "\nadId->" + adId);
        // A detail or strategy type with an empty advertID drops to the else branch: the URL stays
        // the game-center default and the list-style key is used, though adid= is still appended
        // further down.
        if (isAdPageType(jhlPageConfig.getPageType()) && !TextUtils.isEmpty(adId)) {
            if (jhlPageConfig.getPageType() == JhlPageConfig.PAGE_AD_DETAIL) {
                url = "https://h5.offerwall.example/try/try_cpl_plus?";
                // A configured URL overrides the built-in default only when ArgChecks.isValidUrl
                // accepts it; the same rule holds in the other three branches.
                if (ArgChecks.isValidUrl(jhlPageConfig.getDetailUrl())) {
                    url = jhlPageConfig.getDetailUrl();
                }
            } else if (jhlPageConfig.getPageType() == JhlPageConfig.PAGE_AD_STRATEGY) {
                if (ArgChecks.isValidUrl(jhlPageConfig.getStrategyUrl())) {
                    url = jhlPageConfig.getStrategyUrl();
                } else {
                    url = "https://h5.offerwall.example/try/try_cpl_strategy.aspx?";
                }
            }
            // Example: deviceId "d", empty OAID, SDK 30, appId "a", sign "s", adId "7" and secret
            // "k" give the key "2d30as7k".
            keyBeforeMD5 = "2" + deviceId + msaoaid + osVersion + appId + appSign + adId + appSecret;
        } else {
            if (jhlPageConfig.getPageType() == JhlPageConfig.PAGE_AD_LIST) {
                if (ArgChecks.isValidUrl(jhlPageConfig.getHomeListUrl())) {
                    url = jhlPageConfig.getHomeListUrl();
                }
            } else if (jhlPageConfig.getPageType() == JhlPageConfig.PAGE_AD_ACTIVITY) {
                url = "https://h5.offerwall.example/dailybonus?";
                if (ArgChecks.isValidUrl(jhlPageConfig.getActivityUrl())) {
                    url = jhlPageConfig.getActivityUrl();
                }
            }
            // With the same inputs, the list-style order gives "ad302sk"; adId plays no part.
            keyBeforeMD5 = appId + deviceId + msaoaid + osVersion + "2" + appSign + appSecret;
        }
        // the lower-case digest of the key is sent as keycode
        String md5 = DigestUtils.md5(keyBeforeMD5).toLowerCase();
        boolean isParamInit = true;
        // isParamInit decides whether the first appended pair needs a leading '&'. "…/gamecenter?"
        // has no '=' after '?', so it gets "ptype=2", while "…?x=1" gets "&ptype=2". A URL without
        // '?' is given one first.
        if (!url.contains("?")) {
            url = url + "?";
            isParamInit = false;
        } else {
            String paramsString = url.substring(url.indexOf("?"));
            if (TextUtils.isEmpty(paramsString) || !paramsString.contains("=")) {
                isParamInit = false;
            }
        }
        StringBuilder sb = new StringBuilder(url);
        if (isParamInit) {
            sb.append("&ptype=2");
        } else {
            sb.append("ptype=2");
        }
        // adid is added for detail and strategy types even when adId is empty or null; the value
        // is then empty or the text "null".
        if (isAdPageType(jhlPageConfig.getPageType())) {
            sb.append("&adid=");
            sb.append(adId);
        }
        sb.append("&deviceid=");
        sb.append(deviceId);
        sb.append("&appid=");
        sb.append(appId);
        sb.append("&msaoaid=");
        sb.append(msaoaid);
        sb.append("&androidosv=");
        sb.append(osVersion);
        sb.append("&appsign=");
        sb.append(appSign);
        sb.append("&keycode=");
        sb.append(md5);
        sb.append("&xwversion=");
        sb.append("2");
        sb.append("&sdkversion=");
        sb.append(36);
        LogUtils.logInfo("JhlAdvertPage", "getADLink: link ->" + sb.toString());
        return sb.toString();
    }

    /**
     * True only for PAGE_AD_DETAIL and PAGE_AD_STRATEGY; list, activity and any unknown value
     * count as non-ad pages.
     */
    public static boolean isAdPageType(int pageType) {
        if (pageType == JhlPageConfig.PAGE_AD_DETAIL || pageType == JhlPageConfig.PAGE_AD_STRATEGY) {
            return true;
        }
        return false;
    }

    public static void openAdPage(JhlPageConfig config) {
        ArgChecks.checkNotNull(config, "config can not be null,please check.");
        AppConfig.getAppId();
        AppConfig.getAppSecret();
        // Credentials are checked on the AppConstants statics. appSign is only checked for null,
        // so an empty sign passes.
        ArgChecks.checkNotEmpty(AppConstants.appId, "appId can not be empty,please check.");
        ArgChecks.checkNotEmpty(AppConstants.appSecret, "appSecret can not be empty,please check.");
        ArgChecks.checkNotNull(config.getAppSign(), "config->appSign can not be empty,please check.");
        if (isAdPageType(config.getPageType())) {
            ArgChecks.checkNotEmpty(config.getAdvertID(), " If you choose to go to the details page  config->advertID can not be empty,please check.");
        }
        WebActivity.startActivity(config);
    }
}
