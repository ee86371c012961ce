/*
 * Holds one mutable description and value for each named setting as enum constants, and loads the
 * SDK's JSON configuration. read_config parses a cached copy under the app's files directory. When
 * that copy is missing or unreadable, it first rebuilds it from getConfig, which pulls a config
 * entry out of the installed APK, or from the bundled assets entry when getConfig returns an empty
 * string. The returned JSON also carries CONFIG_SOURCE, which names where the text came from.
 * Values stored with setValue live on the enum constants themselves, so every caller in the
 * process sees the same value.
 */
package com.galvabex.android.sdk.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public enum Config {

    APP_ID("游戏唯一标识"),
    APP_KEY("游戏秘钥"),
    APP_RELEASE_CHANNEL("游戏发布渠道唯一标识"),
    APP_PACKAGE_NAME("游戏包名"),
    APP_CLASS_NAME("游戏入口类"),
    APP_CDN_PATH("游戏CDN路径名"),
    BASE_URI("服务入口地址"),
    MODE_DEBUG("调试模式开关"),

    AUTH_BASE_URI("登录服务地址"),
    BILL_BASE_URI("支付服务地址"),
    CMSP_BASE_URI("客服系统地址"),
    LOG_BASE_URI("日志服务地址"),
    NOTICE_URI("公告服务地址"),
    VERSION_URI("版本服务地址"),

    FACEBOOK_APP_ID("三方：Facebook App 唯一标识"),
    GOOGLE_PLAY_IAB_KEY("三方：Google Play IAB 支付秘钥"),
    ADJUST_EVENTTOKENS("三方：Adjust SDK"),
    FLURRY_API_KEY("三方：Flurry分析 API 秘钥"),
    ADCOLONY_APP_ID("三方：AdColony广告 APP 唯一标示"),
    ADCOLONY_ZONE_IDS("三方：AdColony广告 APP ZONE ID 列表 逗号分割"),
    TAPJOY_APP_ID("三方：Tapjoy 广告 APP ID"),
    TAPJOY_APP_KEY("三方：Tapjoy 广告 APP Key"),

    SHARE_TEXT_DEFAULT("分享内容"),
    SHARE_TEXT_VISIABLE("分享内容显示开关"),
    VERSION("SDK 版本"),
    CLIENT("SDK 客户端类型"),
    LOCALE("SDK 语言"),
    IMEI("SDK 设备唯一标识"),
    IMSI("SDK Sim卡唯一标识"),
    UDID("SDK 用户唯一标识"),
    CP_ID("SDK 玩家唯一标识"),
    PP_ID("SDK Pasport系统唯一标识"),
    IABV3_PURCHASES("SDK Google订单缓存"),
    CONFIG_SOURCE("SDK 配置文件位置"),
    DEFAULT_ACCOUNT("SDK 最后一次登录成功的账户信息"),
    DEFAULT_CURRENCY("SDK 游戏默认支付货币"),
    GOOGLE_CURRENCY("SDK 谷歌支付货币"),
    ANALYTICS_ENABLE("开启SDK跟踪分析"),
    ADCOLONY_REWARD_NAME("AdColony虚拟货币奖励数量"),
    ADCOLONY_REWARD_AMOUNT("AdColony虚拟货币类型"),
    APP_CURRENCIES("游戏默认支付货币:1.Default;2.GoogleIAB"),

    FACEBOOK("三方：Facebook 参数配置"),
    ADJUST("三方：Adjust 参数配置"),
    FLURRY("三方：Flurry 参数配置"),
    ADCOLONY("三方：Adcolony 参数配置"),
    TAPJOY("三方：Tapjoy 参数配置"),
    CHARTBOOST("三方：Chartboost 参数配置"),
    INMOBI("三方：InMobi 参数配置"),
    GOOGLE("三方：Google 参数配置"),
    USER_AGE("玩家年龄");

    /**
     * Every constant above uses the one-argument constructor, so value starts as null for each of
     * them until setValue is called.
     */
    private String description;
    private Object value;

    private Config(String description) {
        this.description = description;
    }

    private Config(String description, Object value) {
        this.description = description;
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Object getValue() {
        return value;
    }

    /**
     * The value is stored on the shared enum constant, so it is visible process-wide and stays
     * until the process ends or it is set again.
     */
    public void setValue(Object value) {
        this.value = value;
    }

    public static JSONObject read_config(Context context) throws Exception {

        // This label is kept only when the cached file already exists and is readable; both
        // regeneration branches below overwrite it.
        String configSource = "Pivate";

        File configFile = new File(context.getFilesDir() + "/galvabex/config");

        if (!configFile.exists() || !configFile.canRead()) {
            // A file that exists but cannot be read is removed first, so the write below creates
            // it fresh.
            configFile.delete();

            String configText = Config.getConfig(context);

            // getConfig returns an empty string both when the APK has no entry and when reading it
            // fails, so either case falls back to assets. open throws if the asset is missing too,
            // and that exception leaves this method.
            if ("".equals(configText)) {
                InputStream assetStream = context.getAssets().open("galvabex/config");

                configSource = "Assets";

                // This writeFile overload copies the asset stream into the cache file and closes
                // the stream.
                Http.writeFile(configFile, assetStream);
            } else {
                configSource = "META-INF";

                Http.writeFile(configFile, configText);
            }
        }

        // Both branches read the text back from disk, so the JSON is always parsed from the cached
        // file. Malformed content throws JSONException to the caller.
        String configContent = Http.readFile(configFile);

        JSONObject data = new JSONObject(configContent);

        // The source label is added only to the returned object; the cached file on disk does not
        // get it.
        data.put(CONFIG_SOURCE.name(), configSource);

        return data;
    }

    /**
     * Reads META-INF/galvabex/config straight from the installed APK file. Returns "" when the
     * entry is absent or anything throws; errors are only printed.
     */
    public static String getConfig(Context context) {

        String ret = "";

        try {
            ApplicationInfo info = context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // sourceDir is the path of the installed APK, which is a zip archive, so its META-INF
            // entries can be opened with ZipFile.
            String sourcedir = info.sourceDir;

            ZipFile zip = new ZipFile(sourcedir);
            ZipEntry entry = zip.getEntry("META-INF/galvabex/config");
            if (entry != null) {
                InputStream in = zip.getInputStream(entry);
                // getSize returns -1 when the entry size is unknown. Allocating the array then
                // throws, and the catch below turns that into an empty result.
                int size = (int) entry.getSize();
                byte[] b = new byte[size];
                // a single read may return only part of a compressed entry
                int pos = 0;
                while (pos < size) {
                    int read = in.read(b, pos, size - pos);
                    if (read < 0) {
                        // If the stream ends early, the loop stops and the remaining bytes stay
                        // zero.
                        break;
                    }
                    pos += read;
                }
                in.close();
                // The bytes are decoded with the platform default charset.
                ret = new String(b);
            }
            zip.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
}
