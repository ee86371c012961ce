/*
 * Connects the app to Adjust, Facebook app events, Chartboost, InMobi, Tapjoy and Flurry through
 * one shared instance. The constructor reads FireflyPreferences and starts each enabled SDK,
 * mostly by reflection, so a missing library only leaves that SDK's Class field null; the
 * isXInBuildPath checks then gate later calls. Activity lifecycle methods forward to the started
 * SDKs, and track and ppa route an AnalysisType to per-event methods that send to Adjust, Flurry
 * and Facebook. Adjust events are switched on and looked up through mAdjustEventTokens. SDK
 * callbacks arrive through one dynamic proxy and the Chartboost delegate, which only log or show
 * toasts.
 */
package com.galvabex.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.adjust.sdk.AdjustEvent;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.galvabex.android.sdk.android.StringUtils;
import com.galvabex.android.sdk.internal.AnalysisType;
import com.galvabex.android.sdk.internal.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsManager {
    final private static String TAG = "AnalyticsManager";
    /**
     * The one instance handed out by getInstance; the only assignment is guarded by a null check,
     * so once set it is never replaced within this class.
     */
    static AnalyticsManager mAnalyticsManager;
    /**
     * Static, so every instance, the trackers and the lifecycle methods all read the same
     * preferences object; the constructor assigns it and each enable check below reads it.
     */
    static FireflyPreferences mConfig;
    /**
     * Starts empty, so the length checks in the trackers give a null token until the constructor
     * loads the configured array. Entry 0 is a string of '0'/'1' flags read by
     * isAdjustEventEnabled, and entry i+1 is the Adjust token for event index i; e.g.
     * {"101","tA","tB","tC"} enables indices 0 and 2 and maps index 0 to "tA".
     */
    String[] mAdjustEventTokens = {};
    /**
     * Interfaces the shared callback proxy implements; being a Set, registering the same interface
     * twice adds nothing.
     */
    Set<Class<?>> mInterfaceClasses = new HashSet<Class<?>>();
    /**
     * Replaced by setInterfaceProxyInstance each time an interface is registered, so an SDK keeps
     * whichever proxy instance existed at the moment it was handed over.
     */
    Object mInterfacesProxy;
    /**
     * Filled from mAdjustImports in the constructor; AdjustC stays null when the Adjust class
     * cannot be loaded, which isAdjustInBuildPath reports.
     */
    Class<?> AdjustC, AdjustConfigC, AdjustEventC, OnAttributionChangedListenerC;
    Class<? extends Enum> LogLevelC;
    /**
     * Positions matter: the constructor reads index 0 as Adjust, 1 as AdjustConfig, 2 as LogLevel,
     * 3 as the attribution listener and 4 as AdjustEvent, so reordering the entries changes which
     * class is loaded where.
     */
    String[] mAdjustImports = new String[] {
            "com.adjust.sdk.Adjust",
            "com.adjust.sdk.AdjustConfig",
            "com.adjust.sdk.LogLevel",
            "com.adjust.sdk.OnAttributionChangedListener",
            "com.adjust.sdk.AdjustEvent"

    };
    /**
     * Activity from the first getInstance call; it is the Context for every SDK initialization and
     * the parent for the Chartboost toasts.
     */
    Activity mActivity;
    Class<?> TapjoyConnectC, TapjoyConnectFlagC, TapjoyConnectNotifierC;
    /**
     * The constructor reads index 0 as TapjoyConnect, 1 as TapjoyConnectFlag and 2 as the notifier
     * interface that is registered on the proxy.
     */
    String[] mTapjoyImports = new String[]{
            "com.tapjoy.TapjoyConnect",
            "com.tapjoy.TapjoyConnectFlag",
            "com.tapjoy.TapjoyConnectNotifier",
    };
    Class<?> InMobiC;
    Class<? extends Enum> LOG_LEVELC;
    String[] mInMobiImports = new String[]{
            "com.inmobi.commons.InMobi",
            "com.inmobi.commons.InMobi.LOG_LEVEL"
    };
    Class<?> FlurryAgentC;
    String[] mFlurryImports = new String[] {
            "com.flurry.android.FlurryAgent",
    };

    String[] mFacebookImports = new String[] {
            "com.facebook.AppEventsLogger",
    };
    Class<?> AppEventsLoggerC;
    /**
     * Instance returned by Facebook's static newLogger; it is the receiver of every logEvent and
     * logPurchase call, while activateApp and deactivateApp go through the class statically.
     */
    Object mFacebookAppEventsLogger;

    /**
     * Single handler behind mInterfacesProxy for both Adjust and Tapjoy callbacks; it tells them
     * apart only by method name, compared case-insensitively, only logs what it receives and
     * returns null for every call.
     */
    InvocationHandler invocationHandler = new InvocationHandler() {
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable{
            PassportLog.debug(TAG, "InvocationHandler.invoke(proxy, " + method + ", " + Arrays.toString(args) + ")");
            if(method.getName().equalsIgnoreCase("onFinishedTracking")) {
                // ResponseData is resolved by name when the callback fires, and args[0] is the
                // response whose activity kind and its string form are written to the debug log.
                Class<?> responseDataClass = Class.forName("com.adjust.sdk.ResponseData");
                Object kind = responseDataClass.getDeclaredMethod("getActivityKind").invoke(args[0]);
                String kindString = "" + responseDataClass.getDeclaredMethod("getActivityKindString").invoke(args[0]);
                PassportLog.debug(TAG, "AtyKind:"+kind+", AtyKindString:"+kindString);
            } else if(method.getName().equalsIgnoreCase("onAttributionChanged")) { // Adjust
                Class<?> attributionClass = Class.forName("com.adjust.sdk.AdjustAttribution");
                // Every declared field of the attribution object, private ones included, is made
                // readable and written to the debug log; nothing is stored or returned.
                Field[] fields = attributionClass.getDeclaredFields();
                for(Field field:fields) {
                    field.setAccessible(true); //设置些属性是可以访问的
                    PassportLog.debug(TAG, "attribution."+ field.getName() + "= " + field.get(args[0]));
                }
                return null;
            } else if(method.getName().equalsIgnoreCase("connectSuccess")) { //Tapjoy
                // Tapjoy connect results are only logged; no state changes on success or failure.
                PassportLog.debug(TAG, "Tapjoy connect call successed.");
            } else if(method.getName().equalsIgnoreCase("connectFail")) {
                PassportLog.debug(TAG, "Tapjoy connect call failed.");
            }
            return null;
        }
    };
    /**
     * Package-private; getInstance is the caller shown here. Each SDK block runs inside its own
     * try, so a failure in one, such as ClassNotFoundException when its library is absent, is
     * logged and the following blocks still run.
     */
    AnalyticsManager(Activity activity) {
        { // initiate
            mActivity = activity;
            {
                try {
                    // mConfig is static, so loading it here changes what every enable check in
                    // this class reads from now on.
                    mConfig = FireflyPreferences.single(activity);
                } catch (Exception e) {
                    PassportLog.debug(TAG, "Warning: Error get config, please check config file!");
                }
            }

        }
        if(mConfig.isAdjustEnabled()) {
            try {
                String adjustAppToken = mConfig.getAdjustAppToken();
                String adjustEnvironment = mConfig.getAdjustEnvironment();
                // The event tokens are stored before any Adjust class is loaded, so they stay set
                // even if loading or configuring Adjust fails later in this block.
                mAdjustEventTokens = mConfig.getAdjustEventTokens();
                { // config Adjust
                    AdjustC = Class.forName(mAdjustImports[0]);
                    AdjustConfigC = Class.forName(mAdjustImports[1]);
                    AdjustEventC = Class.forName(mAdjustImports[4]);

                    // AdjustConfig is built through its (Context, app token, environment)
                    // constructor found by exact parameter types; setAccessible lets a non-public
                    // constructor be used too.
                    Constructor<?> constructor = AdjustConfigC.getDeclaredConstructor(Context.class, String.class, String.class);
                    constructor.setAccessible(true);
                    Object config = constructor.newInstance(mActivity, adjustAppToken, adjustEnvironment);
                    if(mConfig.isDebug()) {
                        // LogLevel is only resolved in debug mode, so LogLevelC stays null
                        // otherwise; VERBOSE is picked by enum constant name through Enum.valueOf.
                        LogLevelC = (Class<? extends Enum>) Class.forName(mAdjustImports[2]);
                        AdjustConfigC.getDeclaredMethod("setLogLevel", LogLevelC).invoke(config, Enum.valueOf(LogLevelC, "VERBOSE"));
                    }
                    // The lookup names Boolean.class, so it only matches a setter declared with a
                    // boxed Boolean parameter; the literal true is autoboxed when invoked.
                    AdjustConfigC.getDeclaredMethod("setEventBufferingEnabled", Boolean.class).invoke(config, true);
                    OnAttributionChangedListenerC = Class.forName(mAdjustImports[3]);
                    // The listener interface has to be registered first:
                    // setOnAttributionChangedListener is looked up by that interface type, and the
                    // proxy passed next implements it only after registration rebuilds it.
                    registerInterfaceClass(OnAttributionChangedListenerC);
                    AdjustConfigC.getDeclaredMethod("setOnAttributionChangedListener",OnAttributionChangedListenerC).invoke(config, mInterfacesProxy);
                    // Adjust is started only once the config object is complete; onCreate is
                    // static, hence the null receiver.
                    AdjustC.getDeclaredMethod("onCreate",AdjustConfigC).invoke(null, config);
                }
            } catch (Exception e) {
                PassportLog.debug(TAG, "Warning: Error init Adjust SDK, please check config file or build path!");
            }
        } else {
            PassportLog.debug(TAG, "Adjust SDK is disabled!");
        }
        if(mConfig.isFacebookAppEventEnabled()) {
            try {
                AppEventsLoggerC = Class.forName(mFacebookImports[0]);
                // newLogger is a static factory taking the activity and the configured app id; its
                // result is kept for all later instance-level Facebook calls.
                mFacebookAppEventsLogger = AppEventsLoggerC.getDeclaredMethod("newLogger", Context.class, String.class).invoke(null, mActivity, mConfig.getFacebookAppId());
            } catch (Exception e) {
                PassportLog.debug(TAG, "Warning: Error init Facebook SDK, please check config file or build path!");
            }
        } else {
            PassportLog.debug(TAG, "Facebook SDK is disabled!");
        }

        if(mConfig.isChartboostEnabled()) {
            try {
                String chartboostAppId = mConfig.getChartboostAppId();
                String chartboostAppSignature = mConfig.getChartboostAppSignature();
                PassportLog.debug(TAG, "Chartboost App Id:" + chartboostAppId);
                // Chartboost is called directly rather than by reflection, so its classes are a
                // compile-time dependency; only the config flag and this try block decide whether
                // it starts.
                Chartboost.startWithAppId(mActivity, chartboostAppId, chartboostAppSignature);
                // Log level follows debug mode: ALL when debugging, NONE otherwise.
                Chartboost.setLoggingLevel(mConfig.isDebug()? CBLogging.Level.ALL:CBLogging.Level.NONE);

                Chartboost.setDelegate(delegate);
                Chartboost.onCreate(mActivity);

                PassportLog.debug(TAG, "Success init Chartboost SDK!");
            } catch (Exception e) {
                PassportLog.debug(TAG, "Warning: Error init Chartboost SDK, please check config file or build path!");
            }
        } else {
            PassportLog.debug(TAG, "Chartboost SDK is disabled!");
        }

        // InMobi initialize
        if(mConfig.isInMobiEnabled()) {
            try {
                String inmobiPropertyId = mConfig.getInMobiPropertyId();
                InMobiC = Class.forName(mInMobiImports[0]);
                LOG_LEVELC = (Class<? extends Enum>) Class.forName(mInMobiImports[1]);
                // initialize is static and runs before the optional setLogLevel call, which raises
                // logging to VERBOSE only in debug mode.
                InMobiC.getDeclaredMethod("initialize", Activity.class, String.class).invoke(null, mActivity, inmobiPropertyId);
                if(mConfig.isDebug()) {
                    InMobiC.getDeclaredMethod("setLogLevel", LOG_LEVELC).invoke(null, Enum.valueOf(LOG_LEVELC, "VERBOSE"));
                }
                PassportLog.debug(TAG, "Success init InMobi SDK!");
            } catch (Exception e) {
                PassportLog.debug(TAG, "Warning: Error init InMobi SDK, please check config file or build path!");
            }
        } else {
            PassportLog.debug(TAG, "InMobi SDK is disabled!");
        }

        // Tapjoy initialize
        if(mConfig.isTapjoyEnabled()) {
            try {
                // Tapjoy flags go in a Hashtable with string values: enable_logging is "true" in
                // debug mode and "false" otherwise.
                Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
                {
                    connectFlags.put("enable_logging", mConfig.isDebug()? "true":"false"); // debug mode flag
                }
                String tapjoyAppId = mConfig.getTapjoyAppId();
                String tapjoyAppSecretKey = mConfig.getTapjoyAppSecretKey();
                { // config Tapjoy
                    TapjoyConnectC = Class.forName(mTapjoyImports[0]);
                    TapjoyConnectFlagC = Class.forName(mTapjoyImports[1]);
                    TapjoyConnectNotifierC = Class.forName(mTapjoyImports[2]);
                    // Registering rebuilds mInterfacesProxy so it implements the Tapjoy notifier
                    // as well as the Adjust listener if that was registered above; the instance
                    // passed next serves both.
                    registerInterfaceClass(TapjoyConnectNotifierC);
                    // requestTapjoyConnect is static and matched by its exact five parameter
                    // types; the connection outcome later arrives on the proxy as connectSuccess
                    // or connectFail.
                    TapjoyConnectC.getDeclaredMethod("requestTapjoyConnect", Context.class, String.class, String.class, Hashtable.class, TapjoyConnectNotifierC).invoke(null, mActivity, tapjoyAppId, tapjoyAppSecretKey, connectFlags, mInterfacesProxy);
                }
            } catch (Exception e) {
                PassportLog.debug(TAG, "Warning: Error init Tapjoy SDK, please check config file or build path!");
            }
        } else {
            PassportLog.debug(TAG, "Tapjoy SDK is disabled!");
        }

        // Flurry initialize
        if(mConfig.isFlurryEnabled()) {
            try {
                FlurryAgentC = Class.forName(mFlurryImports[0]);
                // Flurry logging is set from debug mode before init is called with the configured
                // API key.
                FlurryAgentC.getDeclaredMethod("setLogEnabled", boolean.class).invoke(null, mConfig.isDebug());
                FlurryAgentC.getDeclaredMethod("init", Context.class, String.class).invoke(null, mActivity , mConfig.getFlurryApiKey());
            } catch (Exception e) {
                PassportLog.debug(TAG, "Warning: Error init Flurry SDK, please check config file or build path!");
            }
        } else {
            PassportLog.debug(TAG, "Flurry SDK is disabled!");
        }
        // Builds the proxy once more from all registered interfaces; with an empty set this still
        // yields a proxy that implements no interface, and SDKs started above keep the instances
        // they already received.
        setInterfaceProxyInstance();
    }
    /**
     * Adds the interface and immediately replaces mInterfacesProxy, so a caller reading the proxy
     * after this returns gets one that implements the new interface.
     */
    void registerInterfaceClass(Class<?> interfaceClass) {
        mInterfaceClasses.add(interfaceClass);
        setInterfaceProxyInstance();
    }
    /**
     * True only means the Adjust class was loaded, not that Adjust.onCreate succeeded; every
     * Adjust call in this class also checks the config flag.
     */
    boolean isAdjustInBuildPath() {
        return AdjustC != null;
    }
    boolean isTapjoyInBuildPath() {
        return TapjoyConnectC != null;
    }
    boolean isInMobiInBuildPath() {
        return InMobiC != null;
    }
    boolean isFlurryInBuildPath() {
        return FlurryAgentC != null;
    }
    boolean isFacebookInBuildPath() {
        return AppEventsLoggerC != null;
    }
    /**
     * Returns the cached instance when one exists, so the activity given on later calls is ignored
     * and mActivity and all SDK contexts stay bound to the first activity.
     */
    public static AnalyticsManager getInstance(Activity activity) {
        PassportLog.debug(TAG, "AnalyticsManager.getInstance(activity:" + activity + ")!");
        if(mAnalyticsManager != null) {
            return mAnalyticsManager;
        } else {
            return mAnalyticsManager = new AnalyticsManager(activity);
        }
    }
    void setInterfaceProxyInstance() {
        // Uses this class's loader and the interfaces registered so far; each call creates a fresh
        // proxy and drops the previous reference.
        mInterfacesProxy = Proxy.newProxyInstance(getClass().getClassLoader(),
                mInterfaceClasses.toArray(new Class[mInterfaceClasses.size()]),
                invocationHandler);
    }

    /**
     * Forwards resume to Adjust's static onResume and Facebook's static activateApp; Chartboost is
     * gated only by its config flag because its classes are linked directly. Facebook exceptions
     * are swallowed silently, Adjust exceptions printed.
     */
    public void onResume(Activity activity) {
        if(isAdjustInBuildPath() && mConfig.isAdjustEnabled()) {
            try {
                AdjustC.getDeclaredMethod("onResume").invoke(null);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        if(isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                AppEventsLoggerC.getDeclaredMethod("activateApp", Context.class).invoke(null, activity);
            } catch(Exception e) {
            }
        }
        if(mConfig.isChartboostEnabled()) {
            Chartboost.onResume(activity);
        }
    }

    /**
     * Mirror of onResume with the pause counterparts: Adjust.onPause, Facebook deactivateApp with
     * the same activity, and Chartboost.onPause.
     */
    public void onPause(Activity activity) {
        if(isAdjustInBuildPath() && mConfig.isAdjustEnabled()) {
            try {
                AdjustC.getDeclaredMethod("onPause").invoke(null);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        if(isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                AppEventsLoggerC.getDeclaredMethod("deactivateApp", Context.class).invoke(null, activity);
            } catch(Exception e) {
            }
        }
        if(mConfig.isChartboostEnabled()) {
            Chartboost.onPause(activity);
        }
    }
    /**
     * Only Chartboost is forwarded start, stop and destroy, each gated by its config flag alone.
     */
    public void onStart(Activity activity) {
        if(mConfig.isChartboostEnabled()) {
            Chartboost.onStart(activity);
        }
    }
    public void onStop(Activity activity) {
        if(mConfig.isChartboostEnabled()) {
            Chartboost.onStop(activity);
        }
    }
    public void onDestroy(Activity activity) {
        if(mConfig.isChartboostEnabled()) {
            Chartboost.onDestroy(activity);
        }
    }


    // application customized events' tracker.
    void trackAccountCreation() {//0
        // Event index 0 uses token entry 1, so the token array needs at least two entries; the
        // Adjust send also requires the Adjust and Adjust-events switches and flag character 0.
        // Flurry and Facebook receive the AnalysisType constant's name whatever the Adjust flags
        // say.
        String eventToken = null;
        if (mAdjustEventTokens.length > 1) {
            eventToken = mAdjustEventTokens[1];
        }
        PassportLog.debug(TAG, "trackAccountCreation("+eventToken+")");
        if (isAdjustInBuildPath() && mConfig.isAdjustEnabled() && mConfig.isAdjustEventsEnabled() && isAdjustEventEnabled(0) && eventToken != null) {
            try {
                // AdjustEvent's String constructor and the static trackEvent are looked up on
                // every call; any exception, including a null AdjustEventC, is swallowed so the
                // Flurry and Facebook sends below still run.
                Object adjustEvent = AdjustEventC.getDeclaredConstructor(String.class).newInstance(eventToken);
                AdjustC.getDeclaredMethod("trackEvent", AdjustEventC).invoke(null, adjustEvent);
            } catch (Exception e) {
            }
        }
        if (isFlurryInBuildPath() && mConfig.isFlurryEnabled()) {
            try {
                FlurryAgentC.getDeclaredMethod("logEvent", String.class).invoke(null, AnalysisType.GALVABEX_AccountCreation.name());
            } catch (Exception e) {
            }
        }
        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                AppEventsLoggerC.getDeclaredMethod("logEvent", String.class).invoke(mFacebookAppEventsLogger, AnalysisType.GALVABEX_AccountCreation.name());
            } catch (Exception e) {
            }
        }

    }

    public void trackCreateCharacter(String server_user_id) {//1
        // Index 1, token entry 2. The server user id is attached to the Adjust event as callback
        // parameter user_id, while Flurry and Facebook get only the event name.
        String eventToken = null;
        if (mAdjustEventTokens.length > 2) {
            eventToken = mAdjustEventTokens[2];

        }
        PassportLog.debug(TAG, "trackCreateCharacter("+eventToken+")");
        if (isAdjustInBuildPath() && mConfig.isAdjustEnabled() && mConfig.isAdjustEventsEnabled() && isAdjustEventEnabled(1) && eventToken != null) {
            try {
                // newInstance's result is cast to the imported AdjustEvent so addCallbackParameter
                // can be called without reflection; the class must therefore be on the compile
                // path.
                AdjustEvent adjustEvent = (AdjustEvent) AdjustEventC.getDeclaredConstructor(String.class).newInstance(eventToken);
                adjustEvent.addCallbackParameter("user_id", server_user_id);
                AdjustC.getDeclaredMethod("trackEvent", AdjustEventC).invoke(null, adjustEvent);
            } catch (Exception e) {
            }
        }
        if (isFlurryInBuildPath() && mConfig.isFlurryEnabled()) {
            try {
                FlurryAgentC.getDeclaredMethod("logEvent", String.class).invoke(null, AnalysisType.GALVABEX_CreateCharacter.name());
            } catch (Exception e) {
            }
        }
        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                AppEventsLoggerC.getDeclaredMethod("logEvent", String.class).invoke(mFacebookAppEventsLogger, AnalysisType.GALVABEX_CreateCharacter.name());
            } catch (Exception e) {
            }
        }

    }
    public void trackTutorial_steps(String server_user_id, int step) {//18
        // Index 18 maps to token entry 19, so the array needs at least 20 entries. Only Adjust
        // receives this event, carrying user_id and the step turned into a string, e.g. step 3
        // becomes "3".
        String eventToken = null;
        if (mAdjustEventTokens.length > 19) {
            eventToken = mAdjustEventTokens[19];
        }
        PassportLog.debug(TAG, "trackUid("+eventToken+")");
        if (isAdjustInBuildPath() && mConfig.isAdjustEnabled() && mConfig.isAdjustEventsEnabled() && isAdjustEventEnabled(18) && eventToken != null) {
            try {
                AdjustEvent adjustEvent = (AdjustEvent) AdjustEventC.getDeclaredConstructor(String.class).newInstance(eventToken);
                adjustEvent.addCallbackParameter("user_id", server_user_id);
                adjustEvent.addCallbackParameter("step", step+"");
                AdjustC.getDeclaredMethod("trackEvent", AdjustEventC).invoke(null, adjustEvent);
            } catch (Exception e) {
            }
        }

    }
    void trackPlaceOrder() {//2
        // Index 2, token entry 3; no parameters are attached to any of the three sends.
        String eventToken = null;
        if (mAdjustEventTokens.length > 3) {
            eventToken = mAdjustEventTokens[3];
        }
        PassportLog.debug(TAG, "trackPlaceOrder("+eventToken+")");
        if (isAdjustInBuildPath() && mConfig.isAdjustEnabled() && mConfig.isAdjustEventsEnabled() && isAdjustEventEnabled(2) && eventToken != null) {
            try {
                Object adjustEvent = AdjustEventC.getDeclaredConstructor(String.class).newInstance(eventToken);
                AdjustC.getDeclaredMethod("trackEvent", AdjustEventC).invoke(null, adjustEvent);
            } catch (Exception e) {
            }
        }

        if (isFlurryInBuildPath() && mConfig.isFlurryEnabled()) {
            try {
                FlurryAgentC.getDeclaredMethod("logEvent", String.class).invoke(null, AnalysisType.GALVABEX_PlaceOrder.name());
            } catch (Exception e) {
            }
        }
        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                AppEventsLoggerC.getDeclaredMethod("logEvent", String.class).invoke(mFacebookAppEventsLogger, AnalysisType.GALVABEX_PlaceOrder.name());
            } catch (Exception e) {
            }
        }
    }

    void trackPurchase(double cost) {//3
        // Index 3, token entry 4. The cost reaches all three SDKs: Adjust as revenue, Flurry as
        // event parameters, Facebook through logPurchase.
        String eventToken = null;
        if (mAdjustEventTokens.length > 4) {
            eventToken = mAdjustEventTokens[4];
        }
        PassportLog.debug(TAG, "trackPurchase("+cost+","+eventToken+")");
        if (isAdjustInBuildPath() && mConfig.isAdjustEnabled() && mConfig.isAdjustEventsEnabled() && isAdjustEventEnabled(3) && eventToken != null) {
            try {
                // Currency starts as DEFAULT_CURRENCY, with "USD" as the optString fallback, and
                // is replaced by element 0 of APP_CURRENCIES when that value is a non-empty
                // JSONArray; any other value makes the cast or getString throw, the exception is
                // caught and the earlier value stays. E.g. ["EUR","USD"] gives "EUR".
                String currency = mConfig.optString(Config.DEFAULT_CURRENCY, "USD");
                try {
                    currency = ((JSONArray) mConfig.opt(Config.APP_CURRENCIES)).getString(0);
                } catch (Exception e) {
                }
                Object adjustEvent = AdjustEventC.getDeclaredConstructor(String.class).newInstance(eventToken);
                // setRevenue is matched by (double, String) and receives the raw cost with the
                // resolved currency code.
                AdjustEventC.getDeclaredMethod("setRevenue", double.class, String.class).invoke(adjustEvent, cost, currency);
                AdjustC.getDeclaredMethod("trackEvent", AdjustEventC).invoke(null, adjustEvent);
            } catch (Exception e) {
            }
        }

        if (isFlurryInBuildPath() && mConfig.isFlurryEnabled()) {
            try {
                Map<String, String> params = new HashMap<String, String>();
                // The value is String.valueOf(cost), so a cost of 4.99 is sent as "4.99".
                params.put("AmountInCents", String.valueOf(cost));
                String currency = mConfig.optString(Config.DEFAULT_CURRENCY, "USD");
                try {
                    currency = ((JSONArray) mConfig.opt(Config.APP_CURRENCIES)).getString(0);
                } catch (Exception e) {
                }
                params.put("Currency", currency);
                // Flurry's two-argument logEvent overload, matched by (String, Map), carries the
                // parameter map with the event name.
                FlurryAgentC.getDeclaredMethod("logEvent", String.class, Map.class).invoke(null, AnalysisType.GALVABEX_Purchase.name(), params);
            } catch (Exception e) {
            }
        }
        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                // The same currency resolution is repeated here, independently of the Adjust and
                // Flurry blocks.
                String currency = mConfig.optString(Config.DEFAULT_CURRENCY, "USD");
                try {
                    currency = ((JSONArray) mConfig.opt(Config.APP_CURRENCIES)).getString(0);
                } catch (Exception e) {
                }
                AppEventsLoggerC.getDeclaredMethod("logPurchase", double.class, String.class)
                        .invoke(mFacebookAppEventsLogger, cost, currency);
            } catch (Exception e) {
            }
        }

    }
    public void trackTutorialComplete(String server_user_id) {//4
        // Index 4, token entry 5; user_id goes to Adjust only.
        String eventToken = null;
        if (mAdjustEventTokens.length > 5) {
            eventToken = mAdjustEventTokens[5];

        }
        PassportLog.debug(TAG, "trackTutorialComplete("+eventToken+")");
        if (isAdjustInBuildPath() && mConfig.isAdjustEnabled() && mConfig.isAdjustEventsEnabled() && isAdjustEventEnabled(4) && eventToken != null) {
            try {
                AdjustEvent adjustEvent = (AdjustEvent) AdjustEventC.getDeclaredConstructor(String.class).newInstance(eventToken);
                adjustEvent.addCallbackParameter("user_id", server_user_id);
                AdjustC.getDeclaredMethod("trackEvent", AdjustEventC).invoke(null, adjustEvent);
            } catch (Exception e) {
            }
        }
        if (isFlurryInBuildPath() && mConfig.isFlurryEnabled()) {
            try {
                FlurryAgentC.getDeclaredMethod("logEvent", String.class).invoke(null, AnalysisType.GALVABEX_TutorialComplete.name());
            } catch (Exception e) {
            }
        }
        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                AppEventsLoggerC.getDeclaredMethod("logEvent", String.class).invoke(mFacebookAppEventsLogger, AnalysisType.GALVABEX_TutorialComplete.name());
            } catch (Exception e) {
            }
        }

    }

    public void trackTutorialStart(String server_user_id) {//5
        // Index 5, token entry 6; user_id goes to Adjust only.
        String eventToken = null;
        if (mAdjustEventTokens.length > 6) {
            eventToken = mAdjustEventTokens[6];

        }
        PassportLog.debug(TAG, "trackTutorialStart("+eventToken+")");
        if (isAdjustInBuildPath() && mConfig.isAdjustEnabled() && mConfig.isAdjustEventsEnabled() && isAdjustEventEnabled(5) && eventToken != null) {
            try {
                AdjustEvent adjustEvent = (AdjustEvent) AdjustEventC.getDeclaredConstructor(String.class).newInstance(eventToken);
                adjustEvent.addCallbackParameter("user_id", server_user_id);
                AdjustC.getDeclaredMethod("trackEvent", AdjustEventC).invoke(null, adjustEvent);
            } catch (Exception e) {
            }
        }
        if (isFlurryInBuildPath() && mConfig.isFlurryEnabled()) {
            try {
                FlurryAgentC.getDeclaredMethod("logEvent", String.class).invoke(null, AnalysisType.GALVABEX_TutorialStart.name());
            } catch (Exception e) {
            }
        }
        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                AppEventsLoggerC.getDeclaredMethod("logEvent", String.class).invoke(mFacebookAppEventsLogger, AnalysisType.GALVABEX_TutorialStart.name());
            } catch (Exception e) {
            }
        }

    }

    public void trackCDNStart(String server_user_id) {//6
        // Index 6, token entry 7. Unlike indices 0 to 5 and 18, this Adjust gate omits
        // isAdjustEventsEnabled, so only the Adjust switch, flag character 6 and the token decide;
        // indices 7 to 12 below gate the same way.
        String eventToken = null;
        if (mAdjustEventTokens.length > 7) {
            eventToken = mAdjustEventTokens[7];
        }
        PassportLog.debug(TAG, "trackCDNStart("+eventToken+")");
        if (isAdjustInBuildPath() && mConfig.isAdjustEnabled() && isAdjustEventEnabled(6) && eventToken != null) {
            try {
                AdjustEvent adjustEvent = (AdjustEvent) AdjustEventC.getDeclaredConstructor(String.class).newInstance(eventToken);
                adjustEvent.addCallbackParameter("user_id", server_user_id);
                AdjustC.getDeclaredMethod("trackEvent", AdjustEventC).invoke(null, adjustEvent);
            } catch (Exception e) {
            }
        }
        if (isFlurryInBuildPath() && mConfig.isFlurryEnabled()) {
            try {
                FlurryAgentC.getDeclaredMethod("logEvent", String.class).invoke(null, AnalysisType.GALVABEX_CDNStart.name());
            } catch (Exception e) {
            }
        }
        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                AppEventsLoggerC.getDeclaredMethod("logEvent", String.class).invoke(mFacebookAppEventsLogger, AnalysisType.GALVABEX_CDNStart.name());
            } catch (Exception e) {
            }
        }

    }

    public void trackCDNComplete(String server_user_id) {//7
        // Index 7, token entry 8; user_id goes to Adjust only.
        String eventToken = null;
        if (mAdjustEventTokens.length > 8) {
            eventToken = mAdjustEventTokens[8];
        }
        PassportLog.debug(TAG, "trackCDNComplete("+eventToken+")");
        if (isAdjustInBuildPath() && mConfig.isAdjustEnabled() && isAdjustEventEnabled(7) && eventToken != null) {
            try {
                AdjustEvent adjustEvent = (AdjustEvent) AdjustEventC.getDeclaredConstructor(String.class).newInstance(eventToken);
                adjustEvent.addCallbackParameter("user_id", server_user_id);
                AdjustC.getDeclaredMethod("trackEvent", AdjustEventC).invoke(null, adjustEvent);
            } catch (Exception e) {
            }
        }
        if (isFlurryInBuildPath() && mConfig.isFlurryEnabled()) {
            try {
                FlurryAgentC.getDeclaredMethod("logEvent", String.class).invoke(null, AnalysisType.GALVABEX_CDNComplete.name());
            } catch (Exception e) {
            }
        }
        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                AppEventsLoggerC.getDeclaredMethod("logEvent", String.class).invoke(mFacebookAppEventsLogger, AnalysisType.GALVABEX_CDNComplete.name());
            } catch (Exception e) {
            }
        }

    }

    public void trackLoadingCompleted() {//8
        // Index 8, token entry 9; the Adjust event is built inline and passed straight to
        // trackEvent with no callback parameters.
        String eventToken = null;
        if (mAdjustEventTokens.length > 9) {
            eventToken = mAdjustEventTokens[9];
        }
        PassportLog.debug(TAG, "trackLoadingCompleted("+eventToken+")");
        if (isAdjustInBuildPath() && mConfig.isAdjustEnabled() && isAdjustEventEnabled(8) && eventToken != null) {
            try {
                AdjustC.getDeclaredMethod("trackEvent", AdjustEventC).invoke(null, AdjustEventC.getDeclaredConstructor(String.class).newInstance(eventToken));
            } catch (Exception e) {
            }
        }
        if (isFlurryInBuildPath() && mConfig.isFlurryEnabled()) {
            try {
                FlurryAgentC.getDeclaredMethod("logEvent", String.class).invoke(null, AnalysisType.GALVABEX_LoadingCompleted.name());
            } catch (Exception e) {
            }
        }
        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                AppEventsLoggerC.getDeclaredMethod("logEvent", String.class).invoke(mFacebookAppEventsLogger, AnalysisType.GALVABEX_LoadingCompleted.name());
            } catch (Exception e) {
            }
        }
    }

    public void trackSucceedinRegister() {//9
        // Index 9, token entry 10; Adjust gets a bare event, Flurry and Facebook the constant's
        // name.
        String eventToken = null;
        if (mAdjustEventTokens.length > 10) {
            eventToken = mAdjustEventTokens[10];
        }
        PassportLog.debug(TAG, "trackSucceedinRegister("+eventToken+")");
        if (isAdjustInBuildPath() && mConfig.isAdjustEnabled() && isAdjustEventEnabled(9) && eventToken != null) {
            try {
                AdjustC.getDeclaredMethod("trackEvent", AdjustEventC).invoke(null, AdjustEventC.getDeclaredConstructor(String.class).newInstance(eventToken));
            } catch (Exception e) {
            }
        }
        if (isFlurryInBuildPath() && mConfig.isFlurryEnabled()) {
            try {
                FlurryAgentC.getDeclaredMethod("logEvent", String.class).invoke(null, AnalysisType.GALVABEX_SucceedinRegister.name());
            } catch (Exception e) {
            }
        }
        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                AppEventsLoggerC.getDeclaredMethod("logEvent", String.class).invoke(mFacebookAppEventsLogger, AnalysisType.GALVABEX_SucceedinRegister.name());
            } catch (Exception e) {
            }
        }

    }

    public void trackSourceUpdateCompleted() {//10
        // Index 10, token entry 11; same three sends as the other parameterless trackers.
        String eventToken = null;
        if (mAdjustEventTokens.length > 11) {
            eventToken = mAdjustEventTokens[11];
        }
        PassportLog.debug(TAG, "trackSourceUpdateCompleted("+eventToken+")");
        if (isAdjustInBuildPath() && mConfig.isAdjustEnabled() && isAdjustEventEnabled(10) && eventToken != null) {
            try {
                AdjustC.getDeclaredMethod("trackEvent", AdjustEventC).invoke(null, AdjustEventC.getDeclaredConstructor(String.class).newInstance(eventToken));
            } catch (Exception e) {
            }
        }
        if (isFlurryInBuildPath() && mConfig.isFlurryEnabled()) {
            try {
                FlurryAgentC.getDeclaredMethod("logEvent", String.class).invoke(null, AnalysisType.GALVABEX_SourceUpdateCompleted.name());
            } catch (Exception e) {
            }
        }
        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                AppEventsLoggerC.getDeclaredMethod("logEvent", String.class).invoke(mFacebookAppEventsLogger, AnalysisType.GALVABEX_SourceUpdateCompleted.name());
            } catch (Exception e) {
            }
        }

    }
    public void trackAssetsDownload() {//11
        // Index 11, token entry 12; same three sends as the other parameterless trackers.
        String eventToken = null;
        if (mAdjustEventTokens.length > 12) {
            eventToken = mAdjustEventTokens[12];
        }
        PassportLog.debug(TAG, "trackAssetsDownload("+eventToken+")");
        if (isAdjustInBuildPath() && mConfig.isAdjustEnabled() && isAdjustEventEnabled(11) && eventToken != null) {
            try {
                AdjustC.getDeclaredMethod("trackEvent", AdjustEventC).invoke(null, AdjustEventC.getDeclaredConstructor(String.class).newInstance(eventToken));
            } catch (Exception e) {
            }
        }
        if (isFlurryInBuildPath() && mConfig.isFlurryEnabled()) {
            try {
                FlurryAgentC.getDeclaredMethod("logEvent", String.class).invoke(null, AnalysisType.GALVABEX_AssetsDownload.name());
            } catch (Exception e) {
            }
        }
        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                AppEventsLoggerC.getDeclaredMethod("logEvent", String.class).invoke(mFacebookAppEventsLogger, AnalysisType.GALVABEX_AssetsDownload.name());
            } catch (Exception e) {
            }
        }

    }
    public void trackLevel5() {//12
        // Index 12, token entry 13; same three sends as the other parameterless trackers.
        String eventToken = null;
        if (mAdjustEventTokens.length > 13) {
            eventToken = mAdjustEventTokens[13];
        }
        PassportLog.debug(TAG, "trackLevel5("+eventToken+")");
        if (isAdjustInBuildPath() && mConfig.isAdjustEnabled() && isAdjustEventEnabled(12) && eventToken != null) {
            try {
                AdjustC.getDeclaredMethod("trackEvent", AdjustEventC).invoke(null, AdjustEventC.getDeclaredConstructor(String.class).newInstance(eventToken));
            } catch (Exception e) {
            }
        }
        if (isFlurryInBuildPath() && mConfig.isFlurryEnabled()) {
            try {
                FlurryAgentC.getDeclaredMethod("logEvent", String.class).invoke(null, AnalysisType.GALVABEX_Level5.name());
            } catch (Exception e) {
            }
        }
        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                AppEventsLoggerC.getDeclaredMethod("logEvent", String.class).invoke(mFacebookAppEventsLogger, AnalysisType.GALVABEX_Level5.name());
            } catch (Exception e) {
            }
        }

    }

    /**
     * Alias for track with the same arguments.
     */
    public void doTrack(AnalysisType type, Object... args) {
        track(type, args);
    }

    public void track(AnalysisType type, Object... args) {
        // CreateCharacter, TutorialStart, TutorialComplete, CDNStart and CDNComplete need args[0]
        // as a String; Purchase needs a Double, so an int 5 boxes to Integer and fails the cast
        // with ClassCastException; Tutorial_steps needs a String and an Integer. Too few args
        // throws ArrayIndexOutOfBoundsException, extra args are ignored, and types without a case
        // do nothing.
        switch (type) {
            case GALVABEX_AccountCreation:
                trackAccountCreation();
                break;
            case GALVABEX_CreateCharacter:
                trackCreateCharacter((String) args[0]);
                break;
            case GALVABEX_PlaceOrder:
                trackPlaceOrder();
                break;
            case GALVABEX_Purchase:
                trackPurchase((Double) args[0]);
                break;
            case GALVABEX_TutorialStart:
                trackTutorialStart((String) args[0]);
                break;
            case GALVABEX_TutorialComplete:
                trackTutorialComplete((String) args[0]);
                break;
            case GALVABEX_CDNStart:
                trackCDNStart((String) args[0]);
                break;
            case GALVABEX_CDNComplete:
                trackCDNComplete((String) args[0]);
                break;
            case GALVABEX_LoadingCompleted:
                trackLoadingCompleted();
                break;
            case GALVABEX_SucceedinRegister:
                trackSucceedinRegister();
                break;
            case GALVABEX_SourceUpdateCompleted:
                trackSourceUpdateCompleted();
                break;
            case GALVABEX_AssetsDownload:
                trackAssetsDownload();
                break;
            case GALVABEX_Level5:
                trackLevel5();
                break;
            case GALVABEX_Tutorial_steps:
                trackTutorial_steps((String) args[0],(Integer) args[1]);
                break;
            default:
        }
    }
    public void track(String customEventString) {
        // A free-form event name goes to Flurry and Facebook only; Adjust is not involved because
        // it works from configured tokens.
        if (isFlurryInBuildPath() && mConfig.isFlurryEnabled()) {
            try {
                FlurryAgentC.getDeclaredMethod("logEvent", String.class).invoke(null, customEventString);
            } catch (Exception e) {
            }
        }
        if (isFacebookInBuildPath() && mConfig.isFacebookAppEventEnabled()) {
            try {
                AppEventsLoggerC.getDeclaredMethod("logEvent", String.class).invoke(mFacebookAppEventsLogger, customEventString);
            } catch (Exception e) {
            }
        }
    }

    public void track(JSONObject trackJson) {

    }

    /**
     * Alias for ppa with the same arguments.
     */
    public void doPPA(AnalysisType type, Object... args) {
        ppa(type, args);
    }

    public void ppa(AnalysisType type, Object... args) {
        // Only TutorialComplete triggers a Tapjoy action, using slot 0: the slot must be flagged
        // on and have a non-empty id before the action is reported; all other types do nothing.
        switch (type) {
            case GALVABEX_TutorialComplete:
                if (mConfig.isTapjoyPPEEnabled() && mConfig.isTapjoyPPEEnabled()) {
                    String ppeID = null;
                    int ppaIndex = 0;
                    ppeID = getTapjoyPPEID(ppaIndex);
                    if (isPPAEnabled(ppaIndex) && !StringUtils.isEmpty(ppeID)) {
                        PassportLog.debug(TAG, "TapjoyConnect.actionComplete:" + ppeID);
                        try {
                            // The Tapjoy instance comes from a static getter and actionComplete is
                            // called on it with the id; if Tapjoy never loaded, TapjoyConnectC is
                            // null and the resulting exception is caught and printed.
                            Object connect = TapjoyConnectC.getDeclaredMethod("getTapjoyConnectInstance").invoke(null);
                            TapjoyConnectC.getDeclaredMethod("actionComplete", String.class).invoke(connect, ppeID);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
        }
    }

    boolean isPPAEnabled(int ppaIndex) {
        // Reads character ppaIndex of Tapjoy PPE entry 0 and enables only on '1'. Any exception,
        // such as a missing array or a too-short string, leaves the initial true. E.g. entry "01"
        // gives false for slot 0, true for slot 1, and true for slot 5 because charAt throws.
        boolean isPPAEnabled = true;
        try {
            isPPAEnabled = mConfig.getTapjoyPPEIDs()[0].charAt(ppaIndex) == '1';
        } catch (Exception e) {
        }
        return isPPAEnabled;
    }

    String getTapjoyPPEID(int ppaIndex) {
        // The id for slot i is entry i+1, since entry 0 holds the flag string; a failed or
        // out-of-range lookup returns null.
        String ppeID = null;
        try {
            ppeID = mConfig.getTapjoyPPEIDs()[ppaIndex + 1];
        } catch (Exception e) {
        }
        return ppeID;
    }

    boolean isAdjustEventEnabled(int eventIndex) {
        // Same scheme as isPPAEnabled on mAdjustEventTokens[0]: true when character eventIndex is
        // '1' and also when it does not exist, e.g. with an empty token array or index 18 against
        // a five-character flag string; any other character, such as '0', disables the event.
        boolean isAdjustEventEnabled = true;
        try {
            isAdjustEventEnabled = mAdjustEventTokens[0].charAt(eventIndex) == '1';
        } catch (Exception e) {
        }
        return isAdjustEventEnabled;
    }
    /**
     * Installed by Chartboost.setDelegate in the constructor. Every should* callback returns true,
     * so all requests and displays are allowed; the three failure callbacks also show a short
     * toast, and the rest only log, writing "null" for a missing location.
     */
    private ChartboostDelegate delegate = new ChartboostDelegate() {

        /**
         * Called before an interstitial is requested; always allows it.
         */
        @Override
        public boolean shouldRequestInterstitial(String location) {
            Log.i(TAG, "SHOULD REQUEST INTERSTITIAL '" + (location != null ? location : "null"));
            return true;
        }

        /**
         * Called before an interstitial is displayed; always allows it.
         */
        @Override
        public boolean shouldDisplayInterstitial(String location) {
            Log.i(TAG, "SHOULD DISPLAY INTERSTITIAL '" + (location != null ? location : "null"));
            return true;
        }

        /**
         * Called after an interstitial has been cached.
         */
        @Override
        public void didCacheInterstitial(String location) {
            Log.i(TAG, "DID CACHE INTERSTITIAL '" + (location != null ? location : "null"));
        }

        /**
         * Called after an interstitial has failed to load; shows a toast with the error.
         */
        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            Log.i(TAG, "DID FAIL TO LOAD INTERSTITIAL '" + (location != null ? location : "null") + " Error: " + error.name());
            // The toast is parented on mActivity, the activity captured when the manager was
            // constructed.
            Toast.makeText(mActivity, "INTERSTITIAL '" + location + "' REQUEST FAILED - " + error.name(), Toast.LENGTH_SHORT)
                    .show();
        }

        /**
         * Called after an interstitial has been dismissed.
         */
        @Override
        public void didDismissInterstitial(String location) {
            Log.i(TAG, "DID DISMISS INTERSTITIAL: " + (location != null ? location : "null"));
        }

        /**
         * Called after an interstitial has been closed.
         */
        @Override
        public void didCloseInterstitial(String location) {
            Log.i(TAG, "DID CLOSE INTERSTITIAL: " + (location != null ? location : "null"));
        }

        /**
         * Called after a user has clicked an interstitial.
         */
        @Override
        public void didClickInterstitial(String location) {
            Log.i(TAG, "DID CLICK INTERSTITIAL: " + (location != null ? location : "null"));
        }

        /**
         * Called after an interstitial has been displayed.
         */
        @Override
        public void didDisplayInterstitial(String location) {
            Log.i(TAG, "DID DISPLAY INTERSTITIAL: " + (location != null ? location : "null"));
        }

        /**
         * Called before the more apps list is requested; always allows it.
         */
        @Override
        public boolean shouldRequestMoreApps(String location) {
            Log.i(TAG, "SHOULD REQUEST MORE APPS: " + (location != null ? location : "null"));
            return true;
        }

        /**
         * Called before the more apps page is displayed; always allows it.
         */
        @Override
        public boolean shouldDisplayMoreApps(String location) {
            Log.i(TAG, "SHOULD DISPLAY MORE APPS: " + (location != null ? location : "null"));
            return true;
        }

        /**
         * Called after the more apps list has failed to load; shows a toast with the error.
         */
        @Override
        public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
            Log.i(TAG, "DID FAIL TO LOAD MOREAPPS " + (location != null ? location : "null") + " Error: " + error.name());
            // The error name comes from the CBImpressionError enum, so the toast reads e.g. "MORE
            // APPS REQUEST FAILED - " followed by that constant's name.
            Toast.makeText(mActivity, "MORE APPS REQUEST FAILED - " + error.name(), Toast.LENGTH_SHORT)
                    .show();
        }

        /**
         * Called after the more apps list has been cached.
         */
        @Override
        public void didCacheMoreApps(String location) {
            Log.i(TAG, "DID CACHE MORE APPS: " + (location != null ? location : "null"));
        }

        /**
         * Called after the more apps page has been dismissed.
         */
        @Override
        public void didDismissMoreApps(String location) {
            Log.i(TAG, "DID DISMISS MORE APPS " + (location != null ? location : "null"));
        }

        /**
         * Called after the more apps page has been closed.
         */
        @Override
        public void didCloseMoreApps(String location) {
            Log.i(TAG, "DID CLOSE MORE APPS: " + (location != null ? location : "null"));
        }

        /**
         * Called after the user clicks on the more apps page.
         */
        @Override
        public void didClickMoreApps(String location) {
            Log.i(TAG, "DID CLICK MORE APPS: " + (location != null ? location : "null"));
        }

        /**
         * Called after the more apps page has been displayed.
         */
        @Override
        public void didDisplayMoreApps(String location) {
            Log.i(TAG, "DID DISPLAY MORE APPS: " + (location != null ? location : "null"));
        }

        /**
         * Called after a click failed to be recorded; shows a toast with the error.
         */
        @Override
        public void didFailToRecordClick(String uri, CBError.CBClickError error) {
            Log.i(TAG, "DID FAILED TO RECORD CLICK " + (uri != null ? uri : "null") + ", error: " + error.name());
            // Unlike the impression failures, this one reports the click URI instead of a
            // location, substituting "null" when it is absent.
            Toast.makeText(mActivity, "FAILED TO RECORD CLICK " + (uri != null ? uri : "null") + ", error: " + error.name(),
                    Toast.LENGTH_SHORT).show();
        }

        /**
         * Called before a rewarded video is displayed; always allows it.
         *
         * @param location The location for the Chartboost impression type.
         * @return boolean Whether or not to allow rewarded video to be displayed.
         */
        @Override
        public boolean shouldDisplayRewardedVideo(final String location) {
            Log.i(TAG, String.format("SHOULD DISPLAY REWARDED VIDEO: '%s'", location != null ? location : "null"));
            return true;
        }

        /**
         * Called after a rewarded video has been cached.
         *
         * @param location The location for the Chartboost impression type.
         */
        @Override
        public void didCacheRewardedVideo(final String location) {
            Log.i(TAG, String.format("DID CACHE REWARDED VIDEO: '%s'", location != null ? location : "null"));
        }

        /**
         * Called after a rewarded video has failed to load; shows a toast with the error.
         *
         * @param location The location for the Chartboost impression type.
         * @param error    The reason for the error defined via a {@link CBError.CBImpressionError}.
         */
        @Override
        public void didFailToLoadRewardedVideo(final String location, final CBError.CBImpressionError error) {
            Log.i(TAG, String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s", location != null ? location : "null", error.name()));
            // This toast passes location to String.format directly, which prints "null" for a
            // missing location.
            Toast.makeText(mActivity, String.format("DID FAIL TO LOAD REWARDED VIDEO '%s' because %s", location, error.name()), Toast.LENGTH_SHORT).show();
        }

        /**
         * Called after a rewarded video has been dismissed.
         *
         * @param location The location for the Chartboost impression type.
         */
        @Override
        public void didDismissRewardedVideo(final String location) {
            Log.i(TAG, String.format("DID DISMISS REWARDED VIDEO '%s'", location != null ? location : "null"));
        }

        /**
         * Called after a rewarded video has been closed.
         *
         * @param location The location for the Chartboost impression type.
         */
        @Override
        public void didCloseRewardedVideo(final String location) {
            Log.i(TAG, String.format("DID CLOSE REWARDED VIDEO '%s'", location != null ? location : "null"));
        }

        /**
         * Called after a user has clicked a rewarded video.
         *
         * @param location The location for the Chartboost impression type.
         */
        @Override
        public void didClickRewardedVideo(final String location) {
            Log.i(TAG, String.format("DID CLICK REWARDED VIDEO '%s'", location != null ? location : "null"));
        }

        /**
         * Called after a rewarded video has been watched to the end.
         *
         * @param reward   The amount of reward to be given to the user.
         * @param location The location for the Chartboost impression type.
         */
        @Override
        public void didCompleteRewardedVideo(final String location, final int reward) {
            // %d formats the integer reward, so location "Home" with reward 10 logs "DID COMPLETE
            // REWARDED VIDEO 'Home' FOR REWARD 10".
            Log.i(TAG, String.format("DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d", location != null ? location : "null", reward));
        }

        /**
         * {@inheritDoc}
         *
         * @param location The name of the location to show.
         */
        @Override
        public void didDisplayRewardedVideo(String location) {
            Log.i(TAG, String.format("DID DISPLAY REWARDED VIDEO '%s' FOR REWARD", location));
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void willDisplayVideo(String location) {
            Log.i(TAG, String.format("WILL DISPLAY VIDEO '%s", location));
        }
    };
    private void FacebookAddedToCart(double price, String currency, String contentType, String contentId) {
        Bundle params=new Bundle();
    }
    private void FacebookLogPurchase(double amount,String currency) {

    }
    private void FacebookLogPurchase(double amount, String currency, Bundle parameters) {
    }

    private void FacebookLogLogin(String loginMethod) {

    }
}
