/*
 * Wraps one private SharedPreferences file in static getters and setters, each pair sharing a
 * fixed key string. Every write uses apply(), so the value is in memory at once and reaches disk
 * later; a read right after a write already sees it. Each getter returns a fixed default when its
 * key is absent. The two object getters parse JSON with Gson again on every call. setUserInfo also
 * clears UserUtils.token, which ties the stored user to the cached token.
 */
package com.telririx.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telririx.lib.bean.AreaBean;
import com.telririx.lib.bean.TencentCloudBean;

import java.util.List;

/**
 * The app's saved settings and the user's cached data, in one SharedPreferences file.
 */
public class SharedUtils {
    /**
     * Renaming the file starts a new, empty one, and every value stored under the old name is lost
     * to these methods.
     */
    private static final String NAME = "idphoto";

    /**
     * Looked up on each call; the framework caches the instance by name, so repeated lookups
     * return the same object.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    private static void putString(Context context, String key, String value) {
        // apply() writes in the background and reports no failure. commit() would block and return
        // whether the write succeeded.
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * A missing boolean key reads as false, so every flag starts off until it is set.
     */
    private static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /** The logged-in user as UserBean JSON; null clears it. */
    public static String getUserInfo(Context context) {
        return getString(context, "userInfo", null);
    }

    /** Drops the cached token too, so that the next request carries the stored user's token. */
    public static void setUserInfo(Context context, String userInfo) {
        putString(context, "userInfo", userInfo);
        UserUtils.token = null;
    }

    /** True once the user has logged out. */
    public static boolean getUserInfoQuit(Context context) {
        return getBoolean(context, "userInfoQuit");
    }

    public static void setUserInfoQuit(Context context, boolean quit) {
        putBoolean(context, "userInfoQuit", quit);
    }

    /** The guest id sent as the photoId header, so never null. */
    public static String getPhotoID(Context context) {
        return getString(context, "photoId", "");
    }

    public static void setPhotoID(Context context, String photoId) {
        putString(context, "photoId", photoId);
    }

    /** The backend's base URL, which Retrofit needs ending in "/" before any is stored. */
    public static String getBaseUrl(Context context) {
        return getString(context, "baseUrl", "https://backend.example/");
    }

    public static void setBaseUrl(Context context, String baseUrl) {
        putString(context, "baseUrl", baseUrl);
    }

    /** The privacy agreement accepted on the first start. */
    public static boolean getAgreement(Context context) {
        return getBoolean(context, "agreement");
    }

    public static void setAgreement(Context context, boolean agreement) {
        putBoolean(context, "agreement", agreement);
    }

    /** The user agreement ticked on the login screen. */
    public static void setAgreeUse(Context context, boolean agree) {
        putBoolean(context, "agreeUse", agree);
    }

    public static boolean getBeta(Context context) {
        return getBoolean(context, "beta");
    }

    public static void setBeta(Context context, boolean beta) {
        putBoolean(context, "beta", beta);
    }

    /** The price of each further background colour. */
    public static float getBaseMultiPrice(Context context) {
        // Returns 0 until a price has been stored.
        return prefs(context).getFloat("baseMultiPrice", 0f);
    }

    public static void setBaseMultiPrice(Context context, float price) {
        prefs(context).edit().putFloat("baseMultiPrice", price).apply();
    }

    /** Provinces, their cities and districts; null while none are stored. */
    public static List<List<AreaBean>> getCityData(Context context) {
        // The anonymous TypeToken subclass keeps the nested generic type; a plain List.class would
        // give Gson no element type. Gson returns null for an empty string, and malformed JSON
        // throws JsonSyntaxException.
        return new Gson().fromJson(getString(context, "cityData", ""),
                new TypeToken<List<List<AreaBean>>>() {
                }.getType());
    }

    /**
     * The JSON is stored as given without checks, so a wrong shape only fails later, when
     * getCityData parses it.
     */
    public static void setCityData(Context context, String cityData) {
        putString(context, "cityData", cityData);
    }

    /** The delivery address as TakeAddrBean JSON. */
    public static String getTakeAddr(Context context) {
        // Returns "" when no address is stored, so a caller must test for empty before parsing it.
        return getString(context, "takeAddr", "");
    }

    public static void setTakeAddr(Context context, String takeAddr) {
        putString(context, "takeAddr", takeAddr);
    }

    /** The photo strategies as a JSON list of strings. */
    public static String getStrategy(Context context) {
        return getString(context, "strategy", "");
    }

    public static void setStrategy(Context context, String strategy) {
        putString(context, "strategy", strategy);
    }

    /** The Tencent cloud bucket; null while none is stored. */
    public static TencentCloudBean getTencentCloud(Context context) {
        // Parsed afresh on each call, so two calls return two separate objects.
        return new Gson().fromJson(getString(context, "tencentCloud", ""), TencentCloudBean.class);
    }

    /** An OSS STS token as JSON, one per use ("img"). */
    public static void setAliOssStsToken(Context context, String token, String key) {
        // key selects the slot, which keeps tokens for different uses apart. For example, key img
        // is stored as aliOssStsToken_img.
        putString(context, "aliOssStsToken_" + key, token);
    }

    public static String getAliOssStsToken(Context context, String key) {
        return getString(context, "aliOssStsToken_" + key, "");
    }

    /** 0 while the service is under repair. */
    public static int getRepair(Context context) {
        // Defaults to 1, so the service counts as running until 0 is stored.
        return prefs(context).getInt("repair", 1);
    }

    public static void setRepair(Context context, int repair) {
        putInt(context, "repair", repair);
    }

    public static String geRepairDesc(Context context) {
        return getString(context, "repairDesc", "");
    }

    public static void setRepairDesc(Context context, String repairDesc) {
        putString(context, "repairDesc", repairDesc);
    }

    public static String geRepairTime(Context context) {
        return getString(context, "repairTime", "");
    }

    public static void setRepairTime(Context context, String repairTime) {
        putString(context, "repairTime", repairTime);
    }

    /** "1" when paid orders open in the WeChat mini program. */
    public static String getIsMp(Context context) {
        // Absent means "0"; any value other than "1" means orders do not open in the mini program.
        return getString(context, "isMp", "0");
    }

    public static void setIsMp(Context context, String isMp) {
        putString(context, "isMp", isMp);
    }

    /** The WeChat mini program id. */
    public static String getMpID(Context context) {
        return getString(context, "mpId", "");
    }

    public static void setMpID(Context context, String mpId) {
        putString(context, "mpId", mpId);
    }

    public static String getMerchant(Context context) {
        return getString(context, "merchant", "");
    }

    public static void setMerchant(Context context, String merchant) {
        putString(context, "merchant", merchant);
    }

    /** 0 pays through the WeChat SDK, 1 through the web page. */
    public static Integer getPayWap(Context context) {
        // Autoboxing the int means the Integer is never null; an absent key reads as 0, the SDK
        // path.
        return prefs(context).getInt("payWap", 0);
    }

    public static void setPayWap(Context context, int payWap) {
        putInt(context, "payWap", payWap);
    }

    public static String getWxPayUrl(Context context) {
        return getString(context, "wxPayUrl", "");
    }

    public static void setWxPayUrl(Context context, String wxPayUrl) {
        putString(context, "wxPayUrl", wxPayUrl);
    }

    public static void setPayStatusUrl(Context context, String payStatusUrl) {
        putString(context, "payStatusUrl", payStatusUrl);
    }

    public static String getAppLogoUrl(Context context) {
        return getString(context, "appLogoUrl", "");
    }

    public static void setAppLogoUrl(Context context, String appLogoUrl) {
        putString(context, "appLogoUrl", appLogoUrl);
    }

    /** Whether the reason for a permission ("file" or "camera") has been shown. */
    public static boolean getPermission(Context context, String type) {
        // The key is permission_ followed by the type, such as permission_camera, so each type is
        // tracked on its own.
        return getBoolean(context, "permission_" + type);
    }

    public static void setPermission(Context context, String type, boolean asked) {
        putBoolean(context, "permission_" + type, asked);
    }

    public static void setVerCode(Context context, int verCode) {
        putInt(context, "verCode", verCode);
    }
}
