/*
 * Carries the settings for one offer-wall page: page type, the sign and ids that go into the
 * signed link, action-bar look, display flags and per-page URL overrides. Callers usually fill it
 * through the nested Builder, which supplies defaults for colours, back icon, page type and all
 * four URLs. AdPageHelper reads it through the getters. It is Parcelable, so writeToParcel and the
 * Parcel constructor must handle the same fields in the same order. The PAGE_AD_* constants are
 * the values pageType is compared against.
 */
package com.renritec.wall.helper;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.renritec.wall.constants.AppConstants;

public class JhlPageConfig implements Parcelable {

    /**
     * Returns PAGE_AD_LIST, which is 0, the same default that Builder sets.
     */
    public static int getPageAdList() {
        return PAGE_AD_LIST;
    }

    /**
     * Goes into both the appsign query value and the keycode digest in AdPageHelper.buildAdLink;
     * openAdPage rejects only null.
     */
    private String appSign;

    private String actionBarTitle;

    private String actionBarTitleColor;

    private String actionBarBgColor;

    /**
     * Compared with PAGE_AD_LIST through PAGE_AD_ACTIVITY; it is 0 (PAGE_AD_LIST) when never set.
     */
    private int pageType;

    /**
     * AdPageHelper.openAdPage requires it to be non-empty for detail and strategy pages, and it is
     * part of their signed key.
     */
    private String advertID;

    /**
     * A null value is sent as an empty msaoaid parameter.
     */
    private String msaOAID;

    @DrawableRes
    private int actionBarBackImageRes;

    private int actionBarCloseImageRes;

    private boolean openNow;

    private String openLink;

    private boolean noBottomTab;

    private boolean showFloatMenu;

    private boolean showTitle = true;

    private boolean needPaddingTitle = false;

    /**
     * The four URL fields override buildAdLink's built-in page addresses only when
     * ArgChecks.isValidUrl accepts them. A config made with the no-argument constructor leaves
     * them null, so the built-in addresses apply.
     */
    private String strategyUrl;

    private String activityUrl;

    private String detailUrl;

    private String homeListUrl;

    public boolean showFloatMenu() {
        return showFloatMenu;
    }

    public int getActionBarBackImageRes() {
        return actionBarBackImageRes;
    }

    public String getActionBarBgColor() {
        return actionBarBgColor;
    }

    public int getActionBarCloseImageRes() {
        return actionBarCloseImageRes;
    }

    public String getActionBarTitle() {
        return actionBarTitle;
    }

    public String getActionBarTitleColor() {
        return actionBarTitleColor;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public String getAdvertID() {
        return advertID;
    }

    public String getAppSign() {
        return appSign;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getHomeListUrl() {
        return homeListUrl;
    }

    public String getMsaOAID() {
        return msaOAID;
    }

    public String getOpenLink() {
        return openLink;
    }

    public int getPageType() {
        return pageType;
    }

    public String getStrategyUrl() {
        return strategyUrl;
    }

    public boolean isNeedPaddingTitle() {
        return needPaddingTitle;
    }

    public boolean isNoBottomTab() {
        return noBottomTab;
    }

    public boolean isOpenNow() {
        return openNow;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setActionBarBackImageRes(@DrawableRes int actionBarBackImageRes) {
        this.actionBarBackImageRes = actionBarBackImageRes;
    }

    public void setActionBarBgColor(String actionBarBgColor) {
        this.actionBarBgColor = actionBarBgColor;
    }

    public void setActionBarCloseImageRes(int actionBarCloseImageRes) {
        this.actionBarCloseImageRes = actionBarCloseImageRes;
    }

    public void setActionBarTitle(String actionBarTitle) {
        this.actionBarTitle = actionBarTitle;
    }

    public void setActionBarTitleColor(String actionBarTitleColor) {
        this.actionBarTitleColor = actionBarTitleColor;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public void setAdvertID(String advertID) {
        this.advertID = advertID;
    }

    public void setAppSign(String appSign) {
        this.appSign = appSign;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setHomeListUrl(String homeListUrl) {
        this.homeListUrl = homeListUrl;
    }

    public void setMsaOAID(String msaOAID) {
        this.msaOAID = msaOAID;
    }

    public void setNeedPaddingTitle(boolean needPaddingTitle) {
        this.needPaddingTitle = needPaddingTitle;
    }

    public void setNoBottomTab(boolean noBottomTab) {
        this.noBottomTab = noBottomTab;
    }

    public void setOpenLink(String openLink) {
        this.openLink = openLink;
    }

    public void setOpenNow(boolean openNow) {
        this.openNow = openNow;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setShowFloatMenu(boolean showFloatMenu) {
        this.showFloatMenu = showFloatMenu;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setStrategyUrl(String strategyUrl) {
        this.strategyUrl = strategyUrl;
    }

    /**
     * Chained setters cover only some fields. actionBarTitle, advertId, the display flags and the
     * four URLs are public fields that callers assign directly before build().
     */
    public static class Builder {
        /**
         * Final and set only by the constructor, so each builder is tied to one app sign.
         */
        public final String appSign;
        public String actionBarTitle;
        public String actionBarTitleColor;
        public String actionBarBgColor;
        public int pageType;
        public String advertId;
        public String msaOaid;
        public int actionBarBackImageRes;
        public int actionBarCloseImageRes;
        public boolean openNow;
        public String openLink;
        public boolean noBottomTab;
        public boolean showFloatMenu;
        public boolean showTitle = true;
        public boolean needPaddingTitle = false;
        public String strategyUrl;
        public String activityUrl;
        public String detailUrl;
        public String homeListUrl;

        public Builder(@NonNull String appSign) {
            this.pageType = PAGE_AD_LIST;
            this.actionBarBgColor = "#FF5200";
            this.actionBarTitleColor = "#ffffff";
            this.actionBarBackImageRes = AppConstants.returnIconRes;
            this.strategyUrl = "https://h5.offerwall.example/try/try_cpl_strategy.aspx?";
            this.activityUrl = "https://h5.offerwall.example/dailybonus?";
            this.detailUrl = "https://h5.offerwall.example/try/try_cpl_plus?";
            this.homeListUrl = "https://h5.offerwall.example/newlist/gamecenter?";
            this.appSign = appSign;
        }

        public Builder setActionBarBackImageRes(@DrawableRes int actionBarBackImage) {
            this.actionBarBackImageRes = actionBarBackImage;
            return this;
        }

        public Builder setActionBarBgColor(String actionBarBgColor) {
            this.actionBarBgColor = actionBarBgColor;
            return this;
        }

        public Builder setActionBarTitleColor(String actionBarTitleColor) {
            this.actionBarTitleColor = actionBarTitleColor;
            return this;
        }

        /**
         * Copies every builder field into a fresh config, so one builder can produce several
         * independent configs; strings are shared as references, which is harmless because Java
         * strings are immutable.
         */
        public JhlPageConfig build() {
            JhlPageConfig jhlPageConfig = new JhlPageConfig();
            jhlPageConfig.appSign = this.appSign;
            jhlPageConfig.actionBarTitle = this.actionBarTitle;
            jhlPageConfig.actionBarTitleColor = this.actionBarTitleColor;
            jhlPageConfig.actionBarBgColor = this.actionBarBgColor;
            jhlPageConfig.pageType = this.pageType;
            jhlPageConfig.advertID = this.advertId;
            jhlPageConfig.msaOAID = this.msaOaid;
            jhlPageConfig.actionBarBackImageRes = this.actionBarBackImageRes;
            jhlPageConfig.actionBarCloseImageRes = this.actionBarCloseImageRes;
            jhlPageConfig.activityUrl = this.activityUrl;
            jhlPageConfig.strategyUrl = this.strategyUrl;
            jhlPageConfig.detailUrl = this.detailUrl;
            jhlPageConfig.homeListUrl = this.homeListUrl;
            jhlPageConfig.openNow = this.openNow;
            jhlPageConfig.openLink = this.openLink;
            jhlPageConfig.noBottomTab = this.noBottomTab;
            jhlPageConfig.showFloatMenu = this.showFloatMenu;
            jhlPageConfig.showTitle = this.showTitle;
            jhlPageConfig.needPaddingTitle = this.needPaddingTitle;
            return jhlPageConfig;
        }

        public Builder setMsaOaid(String msaOaid) {
            this.msaOaid = msaOaid;
            return this;
        }

        public Builder setPageType(int pageType) {
            this.pageType = pageType;
            return this;
        }

        public Builder setActionBarCloseImageRes(int actionBarCloseImage) {
            this.actionBarCloseImageRes = actionBarCloseImage;
            return this;
        }

        public Builder setOpenLink(String openLink) {
            this.openLink = openLink;
            return this;
        }

        public Builder setOpenNow(boolean openNow) {
            this.openNow = openNow;
            return this;
        }
    }

    /**
     * Parcelable factory that Android uses to rebuild configs, and arrays of them, from a Parcel
     * through the Parcel constructor.
     */
    public static final Creator<JhlPageConfig> CREATOR = new Creator<JhlPageConfig>() {
        @Override
        public JhlPageConfig createFromParcel(Parcel source) {
            return new JhlPageConfig(source);
        }

        @Override
        public JhlPageConfig[] newArray(int size) {
            return new JhlPageConfig[size];
        }
    };

    /**
     * Repeats the field initializers. A config made here and not through Builder gets no colour,
     * icon or URL defaults.
     */
    public JhlPageConfig() {
        this.showTitle=true;
        this.needPaddingTitle=false;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format. The Parcel constructor reads in exactly this
        // order, so a new field must be written and read at the same position, or every later
        // value shifts.
        dest.writeString(this.appSign);
        dest.writeString(this.actionBarTitle);
        dest.writeString(this.actionBarTitleColor);
        dest.writeString(this.actionBarBgColor);
        dest.writeInt(this.pageType);
        dest.writeString(this.advertID);
        dest.writeString(this.msaOAID);
        dest.writeInt(this.actionBarBackImageRes);
        dest.writeInt(this.actionBarCloseImageRes);
        // URLs go activity, strategy, detail, home list, which is not their declaration order; the
        // reader mirrors it.
        dest.writeString(this.activityUrl);
        dest.writeString(this.strategyUrl);
        dest.writeString(this.detailUrl);
        dest.writeString(this.homeListUrl);
        // Booleans are written as one byte, 1 for true and 0 for false.
        dest.writeByte(this.openNow ? (byte) 1 : (byte) 0);
        dest.writeString(this.openLink);
        dest.writeByte(this.noBottomTab ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showFloatMenu ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showTitle ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needPaddingTitle ? (byte) 1 : (byte) 0);
    }

    public JhlPageConfig(Parcel in) {
        // These defaults are overwritten by the last two reads below, since the parcel always
        // carries both flags.
        this.showTitle = true;
        this.needPaddingTitle = false;
        this.appSign = in.readString();
        this.actionBarTitle = in.readString();
        this.actionBarTitleColor = in.readString();
        this.actionBarBgColor = in.readString();
        this.pageType = in.readInt();
        this.advertID = in.readString();
        this.msaOAID = in.readString();
        this.actionBarBackImageRes = in.readInt();
        this.actionBarCloseImageRes = in.readInt();
        this.activityUrl = in.readString();
        this.strategyUrl = in.readString();
        this.detailUrl = in.readString();
        this.homeListUrl = in.readString();
        // Any non-zero byte reads back as true.
        this.openNow = in.readByte() != 0;
        this.openLink = in.readString();
        this.noBottomTab = in.readByte() != 0;
        this.showFloatMenu = in.readByte() != 0;
        this.showTitle = in.readByte() != 0;
        this.needPaddingTitle = in.readByte() != 0;
    }

    /**
     * pageType values are 0 list, 1 detail, 2 strategy and 3 activity. buildAdLink treats any
     * other value as a non-ad page with the game-center URL.
     */
    public static final int PAGE_AD_LIST = 0;
    public static final int PAGE_AD_DETAIL = 1;
    public static final int PAGE_AD_STRATEGY = 2;
    public static final int PAGE_AD_ACTIVITY = 3;
}
