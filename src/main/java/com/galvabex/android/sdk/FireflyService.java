package com.galvabex.android.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.galvabex.android.sdk.android.AndroidHelper;
import com.galvabex.android.sdk.android.JsonUtils;
import com.galvabex.android.sdk.android.ShareUtils;
import com.galvabex.android.sdk.android.StringUtils;
import com.galvabex.android.sdk.iabutil.BaseGameUtils;
import com.galvabex.android.sdk.iabutil.IabHelper;
import com.galvabex.android.sdk.iabutil.IabResult;
import com.galvabex.android.sdk.iabutil.Inventory;
import com.galvabex.android.sdk.iabutil.Purchase;
import com.galvabex.android.sdk.internal.AnalysisType;
import com.galvabex.android.sdk.internal.AuthType;
import com.galvabex.android.sdk.internal.BillType;
import com.galvabex.android.sdk.internal.Config;
import com.galvabex.android.sdk.internal.Http;
import com.galvabex.android.sdk.internal.RequestType;
import com.galvabex.android.sdk.model.Auth;
import com.galvabex.android.sdk.model.Balance;
import com.galvabex.android.sdk.model.Billing;
import com.galvabex.android.sdk.model.Deposit;
import com.galvabex.android.sdk.model.User;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The interfaces implemented here serve the Google+ sign-in client only; the Games client gets its
 * own listeners, GamesConnCallback and GamesOnConnFailedListener, so the two connections report
 * their results separately.
 */
public class FireflyService implements GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Records which Games screen the user asked for while not signed in, so that
	 * GamesConnCallback.onConnected can open it once the connection succeeds; NONE means nothing
	 * is waiting.
	 */
	public static enum PendingDisplay {
		NONE,
		GOOGLE_ACHIEVEMENTS,
		GOOGLE_LEADERBOARDS
	}

	/**
	 * Request codes passed to startResolutionForResult; onActivityResult switches on them, so they
	 * must stay distinct from the other codes it handles there (188, 191 and RC_UNUSED_GAMES).
	 */
	static final int RC_SIGN_IN_PLUS = 9000;
	static final int RC_SIGN_IN_GAMES = 9001;
	
	/**
	 * Request code for launching the achievements and leaderboards screens; onActivityResult only
	 * acts on it when the returned result code is 10001.
	 */
	private static final int RC_UNUSED_GAMES = 5001;

	static final String TAG = "FireflyService";

	/**
	 * Default callback whose methods are all empty, so results posted before setCallback is called
	 * are dropped instead of failing on a null callback.
	 */
	Callback callback = new Callback() {

	};

	/**
	 * Read by updateButtons(false): null selects the loading toast, any other value the signed-out
	 * toast; it is otherwise only logged.
	 */
	ConnectionResult mConnectionResult;
	/**
	 * Holds the message of the last failed in-app billing setup; it starts with a generic text and
	 * setupGoogleIAB overwrites it when setup fails.
	 */
	String IABSetupResult = "Sorry, temporarily unavailable.";
	IabHelper mHelper;
	/**
	 * Becomes true once IabHelper setup succeeds. The billing, consume and query methods check it
	 * and, while it is false, run setupGoogleIAB with an action code that resumes them after
	 * setup.
	 */
	boolean mIabHelperIsEnabled;

	/**
	 * Built in initGoogleApiClient_Plus only when Google login is enabled in config, so it stays
	 * null otherwise.
	 */
	GoogleApiClient mGoogleApiClient_Plus;
	/**
	 * Profile read in updateButtons after the Plus client connects; its id becomes the third-party
	 * user id in doAuth(Auth) and its display name appears in the account dialog.
	 */
	Person mGooglePerson_Plus;
	// Set when the user asked for a Google+ sign-in.
	boolean mShouldResolve;
	
	// True while a Google+ sign-in resolution is in progress.
	boolean mIsResolving;
	
	/**
	 * Listeners for the Games client, created in the constructor and attached by ConnGames when it
	 * builds that client.
	 */
	GoogleApiClient.ConnectionCallbacks GamesConnCallback;
	
	GoogleApiClient.OnConnectionFailedListener GamesOnConnFailedListener;
	
	/**
	 * Created lazily by ConnGames; onActivityResult sets it back to null when a Games screen
	 * returns 10001, so the next ConnGames builds a new client.
	 */
	GoogleApiClient mGoogleApiClient_Games;

	/**
	 * Last user returned by NewMeRequest, or null when that request failed; doAuth(Auth) takes its
	 * id for a Facebook login and updateLinkState shows its name.
	 */
	GraphUser mFacebookGraphUser;

	/**
	 * Sign-in buttons belong to the login overlay and link buttons to the account dialog; each
	 * stays null until its view is inflated, which is why enablleAuthButton and disableAuthButton
	 * check every one for null.
	 */
	Button mLinkToFacebook,mLinkToGoogle,mShareToFacebook,mSignInFacebook,mSignInGoogle,mSignInGuest;

	/**
	 * Logo and login panel are added directly to the WindowManager by doAuth(Auth) and taken out
	 * by RemoveWindowView; both objects are reused across calls, and a non-null window token tells
	 * doAuth that a view is still attached.
	 */
	ImageView fireflyLogo;

	View loginEntryView;

	/**
	 * Title text of the account dialog; updateLinkState writes the current login type into it.
	 */
	TextView mAccountStatus;

	/**
	 * The sign-in or link request in progress. isLinkAction decides whether a finished third-party
	 * login authenticates or binds to the current account, and isCallback whether the game hears
	 * about it; removePendingAuth clears it when the flow ends.
	 */
	Auth mPendingAuth;

	/**
	 * Purchase requested through doBilling, kept so doPendingBilling can replay it after a login;
	 * message 185 clears it.
	 */
	Billing mPendingBill;

	/**
	 * Static, so every instance shares the same preferences object; the constructor fetches it
	 * again from the activity it is given.
	 */
	static FireflyPreferences mConfig;

	/**
	 * Private preferences file named "mPrefer", opened in the constructor.
	 */
	static SharedPreferences mPrefer;

	/**
	 * Emptied in ConsumeGoogleIABOwnedPurchases before each bulk inventory query.
	 */
	List<Purchase> mConsumeErrorList = new ArrayList<Purchase>();

	AnalyticsManager mAnalyticsManager;
	MonetizationManager mMonetizationManager;

	/**
	 * Facebook lifecycle helper created in initFacebook. onResume, onPause, onSaveInstanceState,
	 * onDestroy and onActivityResult call it without a null check, so initFacebook must have run
	 * before the activity forwards those calls.
	 */
	UiLifecycleHelper uiHelper;

	/**
	 * Receives the outcome of the native share dialog through uiHelper.onActivityResult and
	 * reports it to the game as message 183.
	 */
	FacebookDialog.Callback dialogCallback;

	/**
	 * Most of these dialogs are created on first use and reused with new content; mAccountDialog
	 * is rebuilt each time the account screen opens, and PopupGamesSignInDialog reuses
	 * mAuthRetryDialog.
	 */
	Dialog mAccountDialog, mNoticeDialog, mAgeConfirmDialog, mAuthNoticeDialog, mAuthRetryDialog;

	/**
	 * One-permission arrays passed to session open and new-permission requests;
	 * hasPublishPermission and hasQueryAppFriendsPermission look for the same strings.
	 */
	String[] publish_actions = {"publish_actions"};
	String[] user_friends = {"user_friends"};

	/**
	 * The current activity and context are replaced by setCallback. Views are inflated from
	 * mAppContext but shown in dialogs built on mCurrActivity.
	 */
	Context mAppContext, mCurrContext;
	Activity mCurrActivity;

	/**
	 * Loaded from assets in the constructor or set through setTypeface(Typeface); when null,
	 * setTypeface(View, Typeface) leaves views in their default font.
	 */
	Typeface mTypeFace;

	/**
	 * One status callback for every session open and permission request; it routes to
	 * onSessionStateChange, which finishes whatever pendingAction names.
	 */
	Session.StatusCallback facebookCallback;

	/**
	 * The Facebook operation waiting for a session or permission change. handlePendingAction reads
	 * it and resets it to NONE before acting, so a repeated state callback finds nothing to do.
	 */
	RequestType pendingAction = RequestType.NONE;
	/**
	 * Handed to uiHelper.onCreate each time initFacebook runs, including from reInit.
	 */
	Bundle mSavedInstanceState;
	/**
	 * Parameters of the pending Facebook request, held in one shared Bundle. doRequest and doShare
	 * clear and refill it, and the Graph and dialog calls read it later, so a new request replaces
	 * the parameters of one still waiting on a session.
	 */
	Bundle pendingBundle = new Bundle();

	private PendingDisplay pendingDisplay = PendingDisplay.NONE;
	
	/**
	 * Time in ms of the last auth request that passed checkAllowRequest; zero lets the next one
	 * through.
	 */
	long mLastRequest;

	/**
	 * Time in ms of the last purchase that passed checkAllowBilling, with the same 300 ms rule as
	 * mLastRequest but its own timer.
	 */
	long mLastRequestBill;

	/**
	 * Minimum gap in ms between two allowed requests of the same kind.
	 */
	final int MIN_REQUEST = 300;

	/**
	 * Three minutes in ms: 3 × 60 × 1000 = 180000.
	 */
	final int MIN_SHARE = 3*60*1000;

	/**
	 * Login type codes as doAuth(Auth) and updateLinkState use them: "1" named account, "2" guest,
	 * "3" Facebook, "4" Google; doAccount and bindingAccount set this field.
	 */
	String currentLoginType = "2";

	/**
	 * Created in the constructor with the Looper of the thread that builds the service, so results
	 * posted from background tasks and SDK threads reach the game on that thread. Every switch
	 * case casts msg.obj to Result, so each sender must post a Result.
	 */
	@SuppressLint("HandlerLeak")
	Handler uiHandler;

	/**
	 * Builds the Facebook callbacks, the handler and the Games listeners first, because init and
	 * the sync calls further down can post to uiHandler or connect the Games client. A failure
	 * anywhere in the setup block is only printed, so the service can exist partly set up; the
	 * typeface and the two managers are prepared regardless.
	 */
	public FireflyService(Activity activity, Bundle savedInstanceState) {
		Log.d("TIAOSHI","===============================");
		Log.d("TIAOSHI","Service() created.");

		dialogCallback = new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				PassportLog.debug(TAG, "dialogCallback:" + String.format("Error: %s", error.toString()));
				PassportLog.debug(TAG, "dialogCallback>onError>pendingCall:" + pendingCall);
				PassportLog.debug(TAG, "dialogCallback>onError>error:" + error);
				PassportLog.debug(TAG, "dialogCallback>onError>data:" + data);
				// A share dialog error reaches the game as a failed share carrying the exception
				// message.
				uiHandler.sendMessage(uiHandler.obtainMessage(183,
						new Result(Result.FAILURE,error.getMessage(),null)));
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				PassportLog.debug(TAG, "dialogCallback:"+"Success!");
				PassportLog.debug(TAG, "dialogCallback>onComplete>pendingCall:" + pendingCall);
				PassportLog.debug(TAG, "dialogCallback>onComplete>data:" + data);
				// Copies every key of the result bundle into JSON; a value JSONObject rejects is
				// skipped instead of failing the whole share.
				JSONObject ret = new JSONObject();
				for (String key : data.keySet()) {
					try {
						ret.put(key, data.get(key));
					} catch (Exception e) {  }
				}
				uiHandler.sendMessage(uiHandler.obtainMessage(183,
						new Result(Result.SUCCESS,"Success!",ret.toString())));				
			}
		};

		facebookCallback = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				// All state changes go through onSessionStateChange, which decides between the
				// permission dialog and the pending action.
				onSessionStateChange(session, state, exception);
			}
		};

		uiHandler = new Handler() {
			public void handleMessage(Message msg) {
				Result result = null;
				Object object = null;
				switch (msg.what) {
				case 180: { // debug
					result = (Result) msg.obj;
					object = result.getObject();
					callback.onDebugFinished(result,object);
					break;
				}
				case 181: { // remote config
					result = (Result) msg.obj;
					object = result.getObject();
					// A successful remote config is merged into mConfig, then Facebook and billing
					// are set up again with the new values. Each step has its own try, so a bad
					// value does not stop reInit, and the game is told in both outcomes.
					if (result.isSuccess()) {
						try {
							updateLocalConfig((JSONObject)object);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							reInit();
						} catch (Exception e) {
							e.printStackTrace();
						}						
					}
					callback.onInitFinished(result,object);
					break;
				}
				case 182: { // auth
					result = (Result) msg.obj;
					object = result.getObject();
					// The two flags are read before anything else because removePendingAuth
					// further down clears mPendingAuth. mPendingAuth must be set when this message
					// arrives; without it the exception is caught and nothing else runs, not even
					// the callback.
					try {
						boolean isLinkAction = mPendingAuth.isLinkAction();
						boolean isCallback = mPendingAuth.isCallback();
						// A successful login saves the merged account. Only a real sign-in, not a
						// link, then removes the overlay, tracks new accounts, consumes leftover
						// IAB purchases, replays a purchase that waited for the login and starts
						// ad setup.
						if (result.isSuccess()) {
							User user = (User)object;
							dismissMainDialog();
							saveAccount(user.getOriginalJson());
							if (!isLinkAction) {
								RemoveWindowView();
								if (user.isNewUser()) {
									mAnalyticsManager.doTrack(AnalysisType.GALVABEX_AccountCreation);
								}
								ConsumeGoogleIABOwnedPurchases();
								doPendingBilling();
								mMonetizationManager.initAdColony();
							}
							removePendingAuth();
						} else {
							if (isCallback) {
								PopupAuthRetryDialog();
							}
							enablleAuthButton();
							if (isLinkAction) {
								removePendingAuth();
							}
						}
						if (isCallback) {
							callback.onAuthFinished(result,(User)object);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				case 183: { // share
					result = (Result) msg.obj;
					object = result.getObject();
					callback.onShareFinished(result,(String)object);
					break;
				}
				case 185: { // billing
					result = (Result) msg.obj;
					PassportLog.debug(TAG,"Constant.REQ_CODE_BILLING:result.getMessage:"+result.getMessage());
					object = result.getObject();
					// The pending bill is cleared on every billing result, success or not, so
					// doPendingBilling never replays a purchase already reported here.
					removePendingBill();
					if (result.isSuccess()) {
						try {
							Billing billing = (Billing) object;
							// getPayMoney must parse as a number; when it does not, the catch
							// below skips polling and tracking, but the game still receives
							// onBillingFinished.
							double payMoney = Double.parseDouble(billing.getPayMoney()); 
							PassportLog.debug(TAG,"billing.getStatus():"+billing.getStatus());
							// Only status 5 is tracked as a purchase. Any status other than 5 or 6
							// starts AsyncTaskOrderQuery with a copy of the billing, the
							// GetPayMain request and the arguments true, 5 and 5.
							if (billing.getStatus()!=5&&billing.getStatus()!=6) {
								// Poll the order until the server reports its final state.
								JSONObject callPara = new JSONObject();
								callPara.putOpt("payid", billing.getOrderId());
								String urlstr = mConfig.optString(Config.BILL_BASE_URI);
								String params = JsonUtils.getRequestJSON("GetPayMain", callPara).toString();
								// Each call creates a new cached thread pool for the task, as the
								// other network calls in this class do.
								new AsyncTaskOrderQuery(FireflyService.this).executeOnExecutor(
										Executors.newCachedThreadPool(), urlstr, params,
										true,5,5,new Billing(billing));
							} else if (billing.getStatus()==5) {
								mAnalyticsManager.doTrack(AnalysisType.GALVABEX_Purchase,payMoney);
							}
						} catch (Exception e) { }
					}
					callback.onBillingFinished(result,object!=null?(Billing)object:null);
					break;
				}
				case 184: { // billing query
					result = (Result) msg.obj;
					object = result.getObject();
					callback.onQueryingFinished(result,object!=null?(List<Billing>)object:null);
					break;
				}
				case 186: { // deposit
					result = (Result) msg.obj;
					object = result.getObject();
					callback.onDepositFinished(result,object!=null?(Deposit)object:null);
					break;
				}
				case 187: { // balance
					result = (Result) msg.obj;
					object = result.getObject();
					callback.onBalanceFinished(result,object!=null?(Balance)object:null);
					break;
				}
				case 1821: { // deauth
					result = (Result) msg.obj;
					object = result.getObject();
					// A successful deauth closes the account dialog and drops any pending auth
					// before the game is told.
					if (result.isSuccess()) {
						dismissMainDialog();
						removePendingAuth();
					}
					callback.onDeauthFinished(result,object);
					break;
				}
				case 1822: { // revoke
					result = (Result) msg.obj;
					object = result.getObject();
					if (result.isSuccess()) {
						removePendingAuth();
					}
					callback.onRevokeFinished(result,object);
					break;
				}
				case 1823: { // find binding account
					result = (Result) msg.obj;
					object = result.getObject();
					// The find result opens or refreshes the account dialog; the binding result
					// either reloads the bound types or shows a toast.
					OnFindBindingAccountFinished(result,object);
					break;
				}
				case 1824: { // binding account
					result = (Result) msg.obj;
					object = result.getObject();
					OnBindingAccountFinished(result);
					break;
				}
				case 197: { // version
					result = (Result) msg.obj;
					object = result.getObject();
					// Version and notice data only open a dialog on success; a failure is silent
					// and the game gets no callback for either.
					if (result.isSuccess()) {
						PopupVersionDialog((JSONObject)object);
					}
					break;
				}
				case 195: { // request
					result = (Result) msg.obj;
					// Senders of 195 put an Object[] of {RequestType, raw JSON string or null} in
					// the Result; these casts depend on that shape.
					Object[] objects = (Object[]) result.getObject();
					RequestType requestType = (RequestType) objects[0];
					String rawResponse = (String) objects[1];
					callback.onRequestFinished(result,requestType,rawResponse);
					break;
				}
				case 196: { // notice
					result = (Result) msg.obj;
					object = result.getObject();
					if (result.isSuccess()) {
						PopupNoticeDialog((JSONObject)object);
					}
					break;
				}
				default:
					break;
				}
			}
		};

		GamesConnCallback = new GoogleApiClient.ConnectionCallbacks() {
			@Override
			public void onConnected(Bundle connectionHint) {
				PassportLog.debug(TAG, "onConnected(): connected to Google APIs");
				// pendingDisplay is cleared before opening a screen so the next connection does
				// not open it again. Marking Games as enabled makes later starts connect
				// automatically through initGoogleApiClient_Games(true).
				PendingDisplay previousDisplay = pendingDisplay;
				pendingDisplay = PendingDisplay.NONE;
				mConfig.setGooglePlayGameEnabled(true);
				// Show what was requested before the connection was made.
				if (previousDisplay == PendingDisplay.GOOGLE_ACHIEVEMENTS) {
					doShowAchievements();
				} else if (previousDisplay == PendingDisplay.GOOGLE_LEADERBOARDS) {
					doShowLeaderboards();
				}
			}

			@Override
			public void onConnectionSuspended(int cause) {
				PassportLog.debug(TAG, "onC00onnectionSuspended(): attempting to connect");
				// Reconnects at once after a suspension, with no limit on the number of attempts.
				mGoogleApiClient_Games.connect();
			}
		};

		GamesOnConnFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
			@Override
			public void onConnectionFailed(ConnectionResult connectionResult) {
				PassportLog.debug(TAG, "onConnectionFailed(): attempting to resolve,connectionResult:" + connectionResult);
				// Failures without a resolution are dropped. With one, the user sees the
				// resolution screen and onActivityResult handles RC_SIGN_IN_GAMES; if that screen
				// cannot be launched, a plain connect is tried again.
				if (connectionResult.hasResolution()) {
					try {
						connectionResult.startResolutionForResult(mCurrActivity, RC_SIGN_IN_GAMES);
					} catch (IntentSender.SendIntentException e) {
						mGoogleApiClient_Games.connect();
					}
				}
			}
		};

		// Order matters: loadLocalConfig fills mConfig, which init reads for the Facebook app id,
		// login switches and billing key, and APP_ID must be loaded before syncRemotConfig sends
		// it.
		try {
			AndroidHelper.init_gpsad_id(activity);
			mCurrActivity = activity;
			mCurrContext = mCurrActivity;
			mAppContext = mCurrActivity.getApplicationContext();
			mConfig = FireflyPreferences.single(mCurrContext);
			mPrefer = mCurrActivity.getSharedPreferences("mPrefer", Context.MODE_PRIVATE);
			mSavedInstanceState = savedInstanceState;
			// The display metrics are only used for the log line below.
			DisplayMetrics dm = new DisplayMetrics();
			mCurrActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			PassportLog.debug(TAG, "landscape:" + AndroidHelper.isLandscape(activity) +
					" fullscren:" + AndroidHelper.isFullScreen(activity) + 
					" widthPixels:" + dm.widthPixels + " heightPixels:" + dm.heightPixels + 
					" scaledDensity:" + dm.scaledDensity);
			loadLocalConfig();
			init();
			syncRemotConfig(mConfig.optString(Config.APP_ID));
			syncNoticeConfig();
			syncVersionConfig();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// A missing asset leaves mTypeFace null, so views keep their default font.
			mTypeFace = Typeface.createFromAsset(mCurrContext.getAssets(), "galvabex/typeface.ttf");
		} catch (Exception e) { }
		// Both managers are fetched here even when the setup above threw, since message 182 and
		// doBilling use them.
		if (mAnalyticsManager == null) {
			getAnalyticsManager(mCurrActivity);
		} 
		if (mMonetizationManager == null) {
			getMonetizationManager(mCurrActivity);
		}
	}
	
	/**
	 * Only the action is cleared; pendingBundle keeps its values until the next doRequest or
	 * doShare clears it or FacebookShareDialog empties it.
	 */
	void ResetPendingAction() {
		PassportLog.debug(TAG,"ResetPendingAction>pendingBundle:" + pendingBundle);
		pendingAction = RequestType.NONE;
	}
	
	/**
	 * OPENING is skipped because the callback fires again with the outcome. A cancel or refused
	 * authorization while an action waits shows the permission dialog; every other change, success
	 * or closed, runs handlePendingAction, which reports a closed session as a failure.
	 */
	void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// Session opening, ignore.
		if (state == SessionState.OPENING) {
			return;
		}
		PassportLog.debug(TAG, "onSessionStateChange : " + session);
		if (pendingAction != RequestType.NONE &&
				(exception instanceof FacebookOperationCanceledException ||
						exception instanceof FacebookAuthorizationException)) {
			handlePermissionNotGranted();
		} else {
			handlePendingAction();
		}
	}

	/**
	 * The action is captured before the dialog shows so its title names it. setCancelable(false)
	 * leaves the single button as the only way out; it unlocks the sign-in buttons and clears
	 * pendingAction.
	 */
	void handlePermissionNotGranted() {
		final RequestType previouslyPendingAction = pendingAction;
		new AlertDialog.Builder(mCurrContext)
		.setTitle(getPGRDialogTitle(previouslyPendingAction))
		.setMessage("Permission not granted!")
		.setCancelable(false)
		.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				enablleAuthButton();
				ResetPendingAction();
			}
		})
		.show();
	}

	/**
	 * Any action without its own title, such as NONE or FACEBOOK_DEAUTH, gets "Warning".
	 */
	String getPGRDialogTitle(RequestType action){
		String title;
		switch (action) {
		case FACEBOOK_AUTH:
			title = "Auth Facebook";
			break;
		case FACEBOOK_SHARE_TO_TIMELINE:
			title = "Share To Facebook Timeline";
			break;
		case FACEBOOK_QUERY_APP_FRIENDS:
			title = "Query Facebook App Friends";
			break;
		case FACEBOOK_SEND_GAME_REQUESTS:
			title = "Send Facebook Game Requests";
			break;
		case FACEBOOK_QUERY_GAME_REQUESTS:
			title = "Query Facebook Game Requests";
			break;
		case FACEBOOK_DELETE_GAME_REQUESTS:
			title = "Delete Facebook Game Requests";
			break;
		default:
			title = "Warning";
			break;
		}
		return title;
	}

	/**
	 * Restarts the step that needs the missing permission for each Facebook action; other actions
	 * do nothing.
	 */
	void OnClickPGRetry(RequestType action) {
		switch (action) {
		case FACEBOOK_AUTH:
			FacebookAuth();
			break;
		case FACEBOOK_SHARE_TO_TIMELINE:
			RquestNewPublishFeedPermissions();
			break;
		case FACEBOOK_QUERY_APP_FRIENDS:
			RquestNewReadUserFriendsPermissions();
			break;
		case FACEBOOK_SEND_GAME_REQUESTS:
			SendFacebookGameRequests();
			break;
		case FACEBOOK_QUERY_GAME_REQUESTS:
			QueryFacebookGameRequests();
			break;
		case FACEBOOK_DELETE_GAME_REQUESTS:
			DeleteFacebookGameRequests();
			break;
		default:
			break;
		}	
	}

	/**
	 * Copies and resets pendingAction first, so the action runs once even if the session reports
	 * another state change. FACEBOOK_AUTH failures go to message 182, the others to 195 with their
	 * RequestType, and an open session runs the real Graph call or dialog.
	 */
	void handlePendingAction() {
		PassportLog.debug(TAG,"handlePendingAction>pendingAction:"+pendingAction);
		final RequestType previouslyPendingAction = pendingAction;
		ResetPendingAction();
		// isSessionStateClosed reads this session without a null check, so an active session must
		// exist when an action is pending.
		Session session = Session.getActiveSession();
		// One 195 message is prepared up front; only the failure branches fill and send it.
		Message errorMessage = uiHandler.obtainMessage(195);
		switch (previouslyPendingAction) {
		case FACEBOOK_AUTH:
			if (isSessionStateClosed(session)) {
				uiHandler.sendMessage(uiHandler.obtainMessage(182,
						new Result(Result.FAILURE,""+session,null)));			
			} else {
				NewMeRequest();
			}
			break;
		case FACEBOOK_SHARE_TO_TIMELINE:
			if (isSessionStateClosed(session)) {
				errorMessage.obj = new Result(Result.FAILURE, "" + session,
						new Object[]{RequestType.FACEBOOK_SHARE_TO_TIMELINE, null});
				uiHandler.sendMessage(errorMessage);
			} else {
				NewPublishFeedRequest();
			}
			break;			
		case FACEBOOK_QUERY_APP_FRIENDS:
			if (isSessionStateClosed(session)) {
				errorMessage.obj = new Result(Result.FAILURE, "" + session,
						new Object[]{RequestType.FACEBOOK_QUERY_APP_FRIENDS, null});
				uiHandler.sendMessage(errorMessage);
			} else {
				NewMyFriendsRequest();
			}
			break;
		case FACEBOOK_SEND_GAME_REQUESTS:
			if (isSessionStateClosed(session)) {
				errorMessage.obj = new Result(Result.FAILURE, "" + session,
						new Object[]{RequestType.FACEBOOK_SEND_GAME_REQUESTS, null});
				uiHandler.sendMessage(errorMessage);
			} else {
				SendFacebookGameRequests();
			}
			break;
		case FACEBOOK_QUERY_GAME_REQUESTS:
			if (isSessionStateClosed(session)) {
				errorMessage.obj = new Result(Result.FAILURE, "" + session,
						new Object[]{RequestType.FACEBOOK_QUERY_GAME_REQUESTS, null});
				uiHandler.sendMessage(errorMessage);
			} else {
				QueryFacebookGameRequests();
			}
			break;				
		case FACEBOOK_DELETE_GAME_REQUESTS:
			if (isSessionStateClosed(session)) {
				errorMessage.obj = new Result(Result.FAILURE, "" + session,
						new Object[]{RequestType.FACEBOOK_DELETE_GAME_REQUESTS, null});
				uiHandler.sendMessage(errorMessage);
			} else {
				DeleteFacebookGameRequests();
			}
			break;			
		default:
			break;
		}
	}

	/**
	 * True only for CLOSED_LOGIN_FAILED and CLOSED; a session that is created or still opening
	 * counts as not closed, so callers go on to open it or use it.
	 */
	boolean isSessionStateClosed(Session session){
		return session.getState() == SessionState.CLOSED_LOGIN_FAILED || session.getState() == SessionState.CLOSED;
	}

	/**
	 * Stores the type and a copy of the parameters in the shared pending fields before
	 * dispatching, because the session and permission callbacks finish the request later from
	 * those fields. Types without a case here, such as FACEBOOK_AUTH, are stored but not started.
	 */
	public void doRequest(RequestType requestType,Bundle requestBundle) {
		pendingBundle.clear();
		pendingAction = requestType;
		if (requestBundle!=null) {
			pendingBundle.putAll(requestBundle);
		}
		PassportLog.debug(TAG, "doRequest>requestType:"+requestType+",requestParams:"+requestBundle);
		switch (requestType) {
		// Sharing also needs the Facebook share switch in config. share_way defaults to "dialog",
		// and any value other than "api" or "dialog" starts nothing.
		case FACEBOOK_SHARE_TO_TIMELINE:
			if (mConfig.isFacebookShareEnabled()) {
				String share_way = pendingBundle.getString("share_way", "dialog");		
				if (share_way.equalsIgnoreCase("api")) {
					ShareToFacebookTimeline();
				} else if (share_way.equalsIgnoreCase("dialog")) {
					FacebookShareDialog();
				}
			}
			break;
		case FACEBOOK_QUERY_APP_FRIENDS:
			QueryFacebookAppFriends();
			break;
		case FACEBOOK_SEND_GAME_REQUESTS:
			SendFacebookGameRequests();
			break;
		case FACEBOOK_QUERY_GAME_REQUESTS:
			QueryFacebookGameRequests();
			break;				
		case FACEBOOK_DELETE_GAME_REQUESTS:
			DeleteFacebookGameRequests();
			break;					
		default:
			break;
		}		
	}
	
	/**
	 * With an open session the delete runs now. Otherwise the session opens for read and
	 * facebookCallback finishes it in handlePendingAction, which needs pendingAction to still be
	 * FACEBOOK_DELETE_GAME_REQUESTS; the query and send methods below follow the same pattern.
	 */
	void DeleteFacebookGameRequests() {
		PassportLog.debug(TAG,"DeleteFacebookGameRequests:");
		Session session = ObtainFacebookActiveSession();
		if (session.isOpened()) {
			NewDeleteGameRequests();			
		} else {
			OpenFacebookSessionForRead();
		}
	}
	
	void QueryFacebookGameRequests() {
		PassportLog.debug(TAG,"QueryFacebookGameRequests:");
		Session session = ObtainFacebookActiveSession();
		if (session.isOpened()) {
			NewQueryGameRequests();			
		} else {
			OpenFacebookSessionForRead();
		}
	}

	void SendFacebookGameRequests() {
		PassportLog.debug(TAG,"SendFacebookGameRequests:");
		Session session = ObtainFacebookActiveSession();
		if (session.isOpened()) {
			NewSendGameRequests();			
		} else {
			OpenFacebookSessionForRead();
		}
	}
	
	/**
	 * Three paths: an open session with publish_actions posts now, an open session without it asks
	 * for that permission, and a closed one opens for publish with publish_actions. The last two
	 * finish in handlePendingAction once facebookCallback fires.
	 */
	void ShareToFacebookTimeline() {
		PassportLog.debug(TAG,"ShareToFacebookTimeline:");
		Session session = ObtainFacebookActiveSession();
		PassportLog.debug(TAG, "session.isOpened:"+session.isOpened()
				+", hasPublishPermission:"+hasPublishPermission(session)); 
		if (session.isOpened()) {
			if (hasPublishPermission(session)) {
				NewPublishFeedRequest();
			} else {
				RquestNewPublishFeedPermissions();
			}
		} else {
			OpenFacebookSessionForPublish(publish_actions);
		}
	}

	/**
	 * Mirrors ShareToFacebookTimeline with the read permission user_friends, ending in
	 * NewMyFriendsRequest.
	 */
	void QueryFacebookAppFriends() {
		PassportLog.debug(TAG,"QueryFacebookAppFriends:");
		Session session = ObtainFacebookActiveSession();
		PassportLog.debug(TAG, "session.isOpened:"+session.isOpened()
				+", hasQueryAppFriendsPermission:"+hasQueryAppFriendsPermission(session)); 
		if (session.isOpened()) {
			if (hasQueryAppFriendsPermission(session)) {
				NewMyFriendsRequest();
			} else {
				RquestNewReadUserFriendsPermissions();
			}
		} else {
			OpenFacebookSessionForRead(user_friends);
		}
	}
	
	/**
	 * Sends DELETE to the Graph root with pendingBundle as parameters, so everything the delete
	 * needs must be in that bundle. Success means the raw response parsed as a JSON object;
	 * anything else, including a null raw response after an error, reports failure with the parse
	 * message.
	 */
	void NewDeleteGameRequests() {
		PassportLog.debug(TAG,"NewDeleteGameRequests>pendingBundle:" + pendingBundle);
		new Request(Session.getActiveSession(), "/", pendingBundle, HttpMethod.DELETE, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				PassportLog.debug(TAG, "onCompleted.response:" + response);	
				PassportLog.debug(TAG,"NewDeleteGameRequests onCompleted response.getRawResponse:" + response.getRawResponse());
				RequestType requestType = RequestType.FACEBOOK_DELETE_GAME_REQUESTS;
				try {					
					JSONObject ret = new JSONObject(response.getRawResponse());
					uiHandler.sendMessage(uiHandler.obtainMessage(195,
							new Result(Result.SUCCESS,"Success!",new Object[]{requestType,ret.toString()})));
				} catch (Exception e) {
					uiHandler.sendMessage(uiHandler.obtainMessage(195,
							new Result(Result.FAILURE,e.getMessage(),new Object[]{requestType,null})));
				}
			}
		}).executeAsync();
	}
	
	/**
	 * Reads the user's app requests with the listed fields and passes the parsed JSON to the game
	 * as a string on message 195.
	 */
	void NewQueryGameRequests() {
		PassportLog.debug(TAG,"NewQueryGameRequests:");
		Bundle parameters = new Bundle();
		parameters.putString("fields", "action_type,message,object,from,data");
		new Request(Session.getActiveSession(), "/me/apprequests", parameters, HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				PassportLog.debug(TAG,"NewQueryGameRequests onCompleted response.getRawResponse:" + response.getRawResponse());
				RequestType requestType = RequestType.FACEBOOK_QUERY_GAME_REQUESTS;
				try {					
					JSONObject ret = new JSONObject(response.getRawResponse());
					uiHandler.sendMessage(uiHandler.obtainMessage(195,
							new Result(Result.SUCCESS,"Success!",new Object[]{requestType,ret.toString()})));
				} catch (Exception e) {
					uiHandler.sendMessage(uiHandler.obtainMessage(195,
							new Result(Result.FAILURE,e.getMessage(),new Object[]{requestType,null})));
				}
			}
		}).executeAsync();
	}
	
	/**
	 * Opens the requests dialog with pendingBundle as its parameters. A cancel error gives
	 * CANCELED, any other error FAILURE with a fixed network message, a result without a "request"
	 * value CANCELED, and otherwise SUCCESS with every returned key copied into JSON.
	 */
	void NewSendGameRequests() {
		PassportLog.debug(TAG,"NewSendGameRequests>pendingBundle:" + pendingBundle);
		WebDialog requestsDialog = new WebDialog.RequestsDialogBuilder(mCurrActivity, Session.getActiveSession(),pendingBundle)
        .setOnCompleteListener(new WebDialog.OnCompleteListener() {
            @Override
            public void onComplete(Bundle values, FacebookException error) {
    			PassportLog.debug(TAG, "NewSendGameRequests>onComplete>values:"+values);
       			Message message = uiHandler.obtainMessage(195);
    			RequestType requestType = RequestType.FACEBOOK_SEND_GAME_REQUESTS;
    			if (error != null) {
    				if (error instanceof FacebookOperationCanceledException) {
    					message.obj = new Result(Result.CANCELED,"Request canceled",new Object[]{requestType,null});
    				} else {
    					message.obj = new Result(Result.FAILURE,"Network Error",new Object[]{requestType,null});
    				}
    			} else {
    				final String requestId = values.getString("request");
    				if (requestId != null) {
    					JSONObject response = new JSONObject();
    					for (String key : values.keySet()) {
    						try {
    							response.put(key, values.get(key));
    						} catch (JSONException e) {  }
    					}
    					message.obj = new Result(Result.SUCCESS,"Request sent",new Object[]{requestType,response.toString()});
    				} else {
    					message.obj = new Result(Result.CANCELED,"Request canceled",new Object[]{requestType,null});					
    				}
    			}
    			uiHandler.sendMessage(message);
            }
        })
        .build();
		requestsDialog.show();
	}

	public void doAnything(String anything) { }

	void RquestNewReadUserFriendsPermissions() {
		// We need to get new permissions, then complete the action when we get called back.
		Session.getActiveSession().requestNewReadPermissions(new Session.NewPermissionsRequest(mCurrActivity, user_friends)
		.setCallback(facebookCallback));
	}

	void RquestNewPublishFeedPermissions() {
		// We need to get new permissions, then complete the action when we get called back.
		Session.getActiveSession().requestNewPublishPermissions(new Session.NewPermissionsRequest(mCurrActivity, publish_actions)
		.setCallback(facebookCallback));
	}

	public void doAuth(JSONObject authjson){
	}

	/**
	 * Calls within 300 ms of the last allowed one are ignored. The request is stored in
	 * mPendingAuth before it starts, so later steps such as the Facebook or Google callbacks and
	 * the retry dialog can reach it.
	 */
	public void doAuth(String username,String password,String thirdUserId,String thirdAccessToken,AuthType authType){
		if (checkAllowRequest()) {
			mPendingAuth = new Auth(true, false, username, password, thirdUserId, thirdAccessToken, authType);
			doAuth(mPendingAuth);
		}
	}

	/**
	 * Needs a signed-in User.current; the server's list of bound login types comes back to
	 * OnFindBindingAccountFinished through message 1823.
	 */
	public void doAccount(){
		currentLoginType = User.current.getLoginType();
		findBindingAccount(User.current.getPpid());
	}

	/**
	 * Clears the saved account and both third-party sessions at once, then waits 2000 ms behind a
	 * progress dialog before posting 1821. The result posted is success in every case, since none
	 * of the steps above reports an error.
	 */
	public void doDeauth() {
		// handlePendingAction has no case for FACEBOOK_DEAUTH, so if facebookCallback fires while
		// the session closes, the action is only reset.
		pendingAction = RequestType.FACEBOOK_DEAUTH;
		PassportLog.debug(TAG,"doDeauth("+pendingAction+")");
		clearAccount();
		doDeauth(AuthType.Facebook);
		doDeauth(AuthType.Google);
		AndroidHelper.showProgressDialog(mCurrContext, "Logging out...");
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AndroidHelper.dismissProgressDialog();
				uiHandler.sendMessage(uiHandler.obtainMessage(1821,
						new Result(Result.SUCCESS,"Deauth Success!",null)));	
			}
		}, 2000);
	}

	public void doDeauth(AuthType authType) {
		switch (authType) {
		case Facebook: {
			final Session session = Session.getActiveSession();
			// With no active session, a new one is made active and closed so that its stored token
			// information is cleared as well.
			if (session != null) {				
				if (!session.isClosed()) {
					session.closeAndClearTokenInformation();
				}
			} else {
				Session newSession = new Session(mCurrContext);
				Session.setActiveSession(newSession);
				newSession.closeAndClearTokenInformation();
			}
			break;
		}
		case Google: {
			// Google is only signed out when the Plus client exists and is connected.
			if (mGoogleApiClient_Plus != null&&mGoogleApiClient_Plus.isConnected()) {
				Plus.AccountApi.clearDefaultAccount(mGoogleApiClient_Plus);
				mGoogleApiClient_Plus.disconnect();
			}
			break;
		}
		default:
			break;
		}
		// Reached for every type, including ones without a case, so the pending auth is always
		// dropped.
		removePendingAuth();
	}

	public void doRevoke(AuthType authType) {
		if (checkAllowRequest()) {
			switch (authType) {
			case Google:
				break;
			default:
				break;
			}
		}
	}

	public void set(Bundle property){		
	}

	public void set(JSONObject propertyjson){		
	}

	/**
	 * A null or empty id is only logged; a valid one is stored under CP_ID and committed at once.
	 */
	public void setUserId(String userId) {
		if (!StringUtils.isEmpty(userId)) {
			try {
				mConfig.put(Config.CP_ID, userId);
				mConfig.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}						
		} else {
			PassportLog.debug(TAG,"Failure set User ID!");
		}
	}

	/**
	 * mPendingBill is set before the gate, so a call made while signed out is kept:
	 * checkAllowBilling starts the pending auth, and message 182 replays the bill through
	 * doPendingBilling after login. A call refused by the 300 ms rule still replaces mPendingBill.
	 */
	public void doBilling(String serverId, String gameRoleId, String productId, String extraData, BillType billType) {
		mPendingBill = new Billing(serverId, gameRoleId, productId, extraData, billType);
		if (checkAllowBilling()) {
			mAnalyticsManager.doTrack(AnalysisType.GALVABEX_PlaceOrder);
			switch (billType) {
			case GoogleIAB: //Google IAB
				billGoogleIAB(serverId, gameRoleId, productId, extraData);
				break;
			case BillCenter: //BillingCenter
				billBillCenter(serverId, gameRoleId, productId, extraData);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * serverId, gameRoleId, productId and extraData are required and throw JSONException when
	 * absent; billType defaults to "BillCenter". Matching ignores case: "SMS" does nothing,
	 * "GoogleIAB" uses Google billing, and any other value falls back to BillCenter.
	 */
	public void doBilling(JSONObject source) throws Exception {
		String serverId = source.getString("serverId");
		String gameRoleId = source.getString("gameRoleId");
		String productId = source.getString("productId");
		String extraData = source.getString("extraData");
		String paymentMethod = source.optString("billType", "BillCenter");
		if ("SMS".equalsIgnoreCase(paymentMethod)) {
			// SMS billing is ignored.
		} else if ("GoogleIAB".equalsIgnoreCase(paymentMethod)) {
			doBilling(serverId, gameRoleId, productId, extraData, BillType.GoogleIAB);
		} else {
			doBilling(serverId, gameRoleId, productId, extraData, BillType.BillCenter);
		}
	}

	public void doDeposit(String serverId, String gameRoleId, String productId, String extraData, BillType billType) {
		switch (billType) {
		default:
			break;
		}
	}

	public void doBalance(String serverId, String gameRoleId, String productId, String extraData, BillType billType) {
		switch (billType) {
		default:
			break;
		}
	}

	public void QueryGoogleIABOwnedPurchases() {
		PassportLog.debug(TAG, "QueryGoogleIABOwnedPurchases()...");
		if (mIabHelperIsEnabled) {
			try {
				// flagEndAsync clears the helper's busy flag so an async operation left open
				// earlier does not block this query. Only whether the query worked is reported, as
				// message 185 with no billing object.
				mHelper.flagEndAsync();
				mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
					public void onQueryInventoryFinished(IabResult result, Inventory inv) {
						PassportLog.debug(TAG, result.toString());
						if (result.isFailure()) {
							uiHandler.sendMessage(uiHandler.obtainMessage(185,
									new Result(Result.FAILURE,result.getMessage(),null)));
						} else {
							uiHandler.sendMessage(uiHandler.obtainMessage(185,
									new Result(Result.SUCCESS,result.getMessage(),null)));
						}
					}
				});			
			} catch (Exception e) { }
		} else {
			// Without a ready helper, setup runs with action 1884, which calls this method again
			// once setup succeeds.
			setupGoogleIAB(1884,false);
		}
	}

	/**
	 * Consumes one purchase directly with Google without a server commit and reports the outcome
	 * on 185 without a billing object. Before setup, action 1881 carries the purchase as params[0]
	 * and replays this call.
	 */
	public void ConsumeGoogleIABOwnedPurchase(final Purchase purchase) {
		PassportLog.debug(TAG, "ConsumeGoogleIABOwnedPurchase("+purchase+")...");
		if (mIabHelperIsEnabled) {
			try {
				mHelper.flagEndAsync();
				mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
					public void onConsumeFinished(Purchase purchase, IabResult result) {
						PassportLog.debug(TAG, result.toString());
						if (result.isFailure()) {
							uiHandler.sendMessage(uiHandler.obtainMessage(185,
									new Result(Result.FAILURE,result.getMessage(),null)));
						} else {
							uiHandler.sendMessage(uiHandler.obtainMessage(185,
									new Result(Result.SUCCESS,result.getMessage(),null)));
						}
					}
				});			
			} catch (Exception e) { }		
		} else {
			setupGoogleIAB(1881,false,purchase);
		}
	}

	/**
	 * Called after each successful login. Queries every owned purchase and hands the whole list to
	 * AsyncTaskIABMultiConsume; a failed query stops there. Before setup, action 1882 replays this
	 * call.
	 */
	public void ConsumeGoogleIABOwnedPurchases() {
		PassportLog.debug(TAG, "ConsumeGoogleIABOwnedPurchases()...");
		if (mIabHelperIsEnabled) {
			try {
				mConsumeErrorList.clear();
				mHelper.flagEndAsync();
				mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
					public void onQueryInventoryFinished(IabResult result, Inventory inv) {
						PassportLog.debug(TAG, "onQueryInventoryFinished()"
								+",result:"+result+",Owned.size:"+inv.getAllOwnedSkus().size());
						if (result.isSuccess()) {
							launchConsumeMultiFlow(inv.getAllPurchases());
						}
					}
				});			
			} catch (Exception e) { }
		} else {
			setupGoogleIAB(1882,false);
		}
	}

	/**
	 * The whole list goes to one background task, which gets this service and the billing server
	 * address.
	 */
	void launchConsumeMultiFlow(List<Purchase> ownedPurchases) {
		try {
			String urlStr = mConfig.optString(Config.BILL_BASE_URI);
			new AsyncTaskIABMultiConsume(this).executeOnExecutor(Executors.newCachedThreadPool(), urlStr, ownedPurchases);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes null as currency so getCurrency picks it from config.
	 */
	public void billGoogleIAB(String gameServerId, String gameRoleId,String productId,String extraData) {
		billGoogleIAB(gameServerId, gameRoleId, productId, null, extraData);
	}

	/**
	 * Also stores the instance in the field that message 182 and doBilling use.
	 */
	public AnalyticsManager getAnalyticsManager(Activity activity) {
		mAnalyticsManager = AnalyticsManager.getInstance(activity);
		return mAnalyticsManager;
	}

	public MonetizationManager getMonetizationManager(Activity activity) {
		mMonetizationManager = MonetizationManager.getInstance(activity);
		return mMonetizationManager;
	}

	/**
	 * The Facebook session and uiHelper get every result first, whatever the request code; the
	 * switch then handles the codes of this class. 188 is the request code launchPurchaseFlow
	 * uses, and for 191 any OK result counts as a successful share.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
		PassportLog.debug(TAG,"onActivityResult:"+requestCode+","+resultCode+","+intent);
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(activity, requestCode, resultCode, intent);
		}
		uiHelper.onActivityResult(requestCode, resultCode, intent, dialogCallback);
		switch (requestCode) {
		case 188:
			// Pass on the activity result to the helper for handling
			if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, intent)) {
				PassportLog.debug(TAG,"onActivityResult mHelper not handled.");
			} else {
				PassportLog.debug(TAG,"onActivityResult handled by IABUtil.");
			}
			break;
		// On OK the resolution is done, so mIsResolving is cleared and connect is called again,
		// after which onConnected or onConnectionFailed follows. Any other result reports the
		// Google login as canceled on 182.
		case RC_SIGN_IN_PLUS:
			if (resultCode == Activity.RESULT_OK) {
				PassportLog.debug(TAG, "mConnectionResult4:" + mConnectionResult);
				if (resultCode != Activity.RESULT_OK) {
					mShouldResolve = false;
				}
				mIsResolving = false;
				mGoogleApiClient_Plus.connect();
			} else {
				PassportLog.debug(TAG, "mConnectionResult5:" + mConnectionResult);
				uiHandler.sendMessage(uiHandler.obtainMessage(182,
						new Result(Result.CANCELED,"Google+ Auth Canceled!",null)));
			}
			break;
		case 191:
			if (resultCode == Activity.RESULT_OK) {
				uiHandler.sendMessage(uiHandler.obtainMessage(183,
						new Result(Result.SUCCESS,"Success!",null)));
			}
			dismissMainDialog();
			break;
		case RC_UNUSED_GAMES:
			// Reconnect required: drop the games client.
			if (resultCode == 10001) {
				mGoogleApiClient_Games = null;
				mConfig.setGooglePlayGameEnabled(false);
			}
			break;
		case RC_SIGN_IN_GAMES:
			// OK reconnects the Games client; any other result turns Games off in config, so later
			// starts skip the automatic connect.
			if (resultCode == Activity.RESULT_OK) {
				mGoogleApiClient_Games.connect();
			} else {
				mConfig.setGooglePlayGameEnabled(false);
			}
			break;
		default:
			break;
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		PassportLog.debug(TAG, "newConfig=" + newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (mAccountDialog != null && mAccountDialog.isShowing()) {
			}		
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mAccountDialog != null && mAccountDialog.isShowing()) {
			}
		}		
	}

	/**
	 * These three must be called from the matching activity lifecycle methods; they only forward
	 * to the Facebook helper.
	 */
	public void onResume() {
		uiHelper.onResume();
	}

	public void onPause() {
		uiHelper.onPause();
	}

	public void onSaveInstanceState(Bundle outState) {
		uiHelper.onSaveInstanceState(outState);
	}

	/**
	 * Hides the overlay without detaching it; doAuth(Auth) shows it again because the views still
	 * have a window token.
	 */
	public void onBackPressed() {
		setAuthUIVisibility(View.INVISIBLE);
	}

	/**
	 * Removes the overlay views that doAuth added to the WindowManager first, then ends Facebook,
	 * closes the account dialog, forgets pending work and the user, signs out of Games, and
	 * disposes the billing helper and log writer, the last two each in its own try.
	 */
	public void onDestroy() {
		PassportLog.debug(TAG, "Destroying helper.");
		RemoveWindowView();
		uiHelper.onDestroy();
		dismissMainDialog();
		removePendingAuth();
		removePendingBill();
		resetCurrentUser();
		onSignOutButtonClicked();
		try {
			mHelper.dispose();
		} catch (Exception e) { }
		try {
			PassportLog.logWriter.close();
		} catch (Exception e) { }
	}

	/**
	 * Later dialogs and flows use the new activity, but the Google clients, uiHelper and IabHelper
	 * keep the context they were built with.
	 */
	public void setCallback(Activity contextActivity, Callback callback) {
		this.callback = callback;
		mCurrActivity = contextActivity;
		mCurrContext = mCurrActivity;
		mAppContext = mCurrActivity.getApplicationContext();
	}

	/**
	 * Uses the first announcement whose game_id matches APP_ID, ignoring case, and shows it only
	 * if active is "1" and now falls between start_date and the end of end_date. A matching entry
	 * that is inactive or out of range ends the method without looking at later ones; no match or
	 * any parse error shows nothing.
	 */
	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	void PopupNoticeDialog(JSONObject noticeJson) {
		PassportLog.debug(TAG, "PopupNoticeDialog() User.isAuthSuccess="+User.isAuthSuccess());
		String announcement_url = null, server_time = null;
		try {
			JSONArray announcement = noticeJson.getJSONArray("announcement");
			for (int i = 0; i < announcement.length(); i++) {
				JSONObject item = announcement.getJSONObject(i);
				String game_id = item.getString("game_id");
				if (!mConfig.optString(Config.APP_ID).equalsIgnoreCase(game_id)) {
					continue;
				}
				announcement_url = item.getString("announcement_url");			
				String active = item.getString("active");
				DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// An empty time_zone falls back to America/Los_Angeles; TimeZone.getTimeZone
				// returns GMT for an id it does not know.
				String time_zone = item.getString("time_zone").trim();
				if (StringUtils.isEmpty(time_zone)) {
					time_zone = "America/Los_Angeles";
				}
				TimeZone timeZone = TimeZone.getTimeZone(time_zone);
				sdf.setTimeZone(timeZone);
				long start_date = sdf.parse(item.getString("start_date")).getTime();
				// One day, 24 × 3600 × 1000 = 86,400,000 ms, is added so the end date is
				// inclusive: a notice whose start and end date are the same day stays visible for
				// that whole day in the entry's zone.
				long end_date = sdf.parse(item.getString("end_date")).getTime() + 24*3600*1000L;
				// Milliseconds since the epoch do not depend on the zone, so the zone only matters
				// for parsing the two dates above.
				long now_date = Calendar.getInstance(timeZone).getTimeInMillis();
				// Formatted with the locale's default pattern in the entry's zone and shown above
				// the page as the server time.
				DateFormat servertimesdf = new SimpleDateFormat();
				servertimesdf.setTimeZone(timeZone);
				server_time = servertimesdf.format(Calendar.getInstance(timeZone).getTime());
				PassportLog.debug(TAG, "time_zone:"+time_zone+",start_date:"+start_date+",end_date:"+end_date+",now_date:"+now_date);
				if (!"1".equals(active)) { 
					return;
				} 			
				if (now_date < start_date || now_date > end_date) {
					return;
				}
				break;
			}
			if (announcement_url == null) {
				return;
			}
		} catch (Exception e) {
			PassportLog.debug(TAG, "error");
			e.printStackTrace();
			return;
		}
		View textEntryView = LayoutInflater.from(mAppContext).inflate(R.layout.com_galvabex_dialog_notice, null);
		ImageView imageClose = (ImageView) textEntryView.findViewById(R.id.com_galvabex_image_close);
		WebView webView = (WebView) textEntryView.findViewById(R.id.com_galvabex_webview);
		TextView serverTime = (TextView) textEntryView.findViewById(R.id.com_galvabex_server_time);
		serverTime.setText("Server Time:\r\n" + server_time);
		ProgressBar progressBar = new ProgressBar(mCurrContext);
		progressBar.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(params);
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				PassportLog.debug(TAG, "announcement:onPageFinished()");
			}
		});
		webView.loadUrl(announcement_url);
		Button ok = (Button) textEntryView.findViewById(R.id.com_galvabex_ok);
		setTypeface(ok, mTypeFace);
		imageClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissNoticeDialog();
			}
		});
		// The dialog object is reused; its content view and key listener are replaced on every
		// call.
		if (mNoticeDialog == null) {
			mNoticeDialog = new Dialog(mCurrActivity, R.style.com_galvabex_dialog4);
		}
		// Back dismisses the dialog; returning true consumes every key, so no other key reaches
		// it.
		mNoticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK 
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					dismissNoticeDialog();
				}
				return true;
			}
		});
		mNoticeDialog.setContentView(textEntryView);
		mNoticeDialog.setCanceledOnTouchOutside(false);
		mNoticeDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mNoticeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mNoticeDialog.show();
	}

	/**
	 * Reuses the notice layout as a guest warning with the web view hidden and the text and close
	 * icon shown. Continue as Guest dismisses and signs in as guest with the given Auth; the close
	 * icon only dismisses and leaves the login overlay for another choice.
	 */
	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	void PopupAuthNoticeDialog(final Auth auth) {
		PassportLog.debug(TAG, "PopupAuthNoticeDialog()");
		View textEntryView = LayoutInflater.from(mAppContext).inflate(R.layout.com_galvabex_dialog_notice, null);
		textEntryView.findViewById(R.id.com_galvabex_notice_content).setVisibility(View.VISIBLE);
		ImageView imageClose = (ImageView) textEntryView.findViewById(R.id.com_galvabex_image_close);
		imageClose.setVisibility(View.VISIBLE);
		WebView webView = (WebView) textEntryView.findViewById(R.id.com_galvabex_webview);
		webView.setVisibility(View.GONE);
		Button ok = (Button) textEntryView.findViewById(R.id.com_galvabex_ok);
		ok.setText("Continue as Guest");
		imageClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAuthNoticeDialog();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAuthNoticeDialog();
				GuestAuth(auth);
			}
		});
		if (mAuthNoticeDialog == null) {
			mAuthNoticeDialog = new Dialog(mCurrActivity, R.style.com_galvabex_dialog4);
		}
		mAuthNoticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK 
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					dismissAuthNoticeDialog();
				}
				return true;
			}
		});
		mAuthNoticeDialog.setContentView(textEntryView);
		mAuthNoticeDialog.setCanceledOnTouchOutside(false);
		mAuthNoticeDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mAuthNoticeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mAuthNoticeDialog.show();
	}

	/**
	 * Shows the update dialog when the first entry matching APP_ID is active and its valid list
	 * does not hold the running version name. The check searches the array's JSON text for the
	 * quoted name, so "1.0" does not match an entry "1.0.1".
	 */
	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	void PopupVersionDialog(JSONObject versionJson) {
		PassportLog.debug(TAG, "PopupVersionDialog() User.isAuthSuccess="+User.isAuthSuccess());
		String announcement_url = null, store_url = null;
		try {
			JSONArray versions = versionJson.getJSONArray("versions");
			for (int i = 0; i < versions.length(); i++) {
				JSONObject item = versions.getJSONObject(i);
				String game_id = item.getString("game_id");
				if (!mConfig.optString(Config.APP_ID).equalsIgnoreCase(game_id)) {
					continue;
				}
				announcement_url = item.getString("announcement_url");
				store_url = item.getString("store_url");
				String active = item.getString("active");
				String valids = item.getJSONArray("valid").toString();				
				String verName = AndroidHelper.getVersionName(mAppContext); //当前版本
				PassportLog.debug(TAG, "active:"+active+",valids:"+valids);
				if (!"1".equals(active)) { 
					return;
				} 			
				if (valids.contains("\"" + verName + "\"")) {
					return;
				}
				break;
			}
			if (announcement_url == null) {
				return;
			}
		} catch (Exception e) {
			PassportLog.debug(TAG, "error");
			e.printStackTrace();
			return;
		}
		View textEntryView = LayoutInflater.from(mAppContext).inflate(R.layout.com_galvabex_dialog_notice, null);
		ImageView imageClose = (ImageView) textEntryView.findViewById(R.id.com_galvabex_image_close);
		WebView webView = (WebView) textEntryView.findViewById(R.id.com_galvabex_webview);
		TextView titleView = (TextView) textEntryView.findViewById(R.id.com_galvabex_account_title);
		titleView.setText(R.string.com_galvabex_new_version_available);
		ProgressBar progressBar = new ProgressBar(mCurrContext);
		progressBar.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(params);
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				PassportLog.debug(TAG, "versions:onPageFinished()");
			}
		});
		webView.loadUrl(announcement_url);
		Button ok = (Button) textEntryView.findViewById(R.id.com_galvabex_ok);
		setTypeface(ok, mTypeFace);
		imageClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// OK opens the store link and leaves the dialog on screen.
		final String version_url = store_url;
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(version_url));
				mCurrContext.startActivity(browserIntent);
			}
		});
		Dialog versionDialog = new Dialog(mCurrActivity, R.style.com_galvabex_dialog4);
		// Back and every other key are consumed without closing the dialog, and touches outside do
		// not close it either.
		versionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK 
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
				}
				return true;
			}
		});
		versionDialog.setContentView(textEntryView);
		versionDialog.setCanceledOnTouchOutside(false);
		versionDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		versionDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		versionDialog.show();
	}

	/**
	 * Each radio button stores its own label as USER_AGE and unchecks the other three, so the four
	 * act as one group. The value is committed only when OK is pressed, and OK then re-applies the
	 * sign-in button rules, which depend on the chosen age.
	 */
	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	void PopupAgeConfirmDialog(final Auth auth) {
		PassportLog.debug(TAG, "PopupAgeConfirmDialog()");
		View textEntryView = LayoutInflater.from(mAppContext).inflate(R.layout.com_galvabex_dialog_ageconfirm, null);
		final RadioButton age1 = (RadioButton) textEntryView.findViewById(R.id.com_galvabex_age1);
		final RadioButton age2 = (RadioButton) textEntryView.findViewById(R.id.com_galvabex_age2);
		final RadioButton age3 = (RadioButton) textEntryView.findViewById(R.id.com_galvabex_age3);
		final RadioButton age4 = (RadioButton) textEntryView.findViewById(R.id.com_galvabex_age4);
		final Button ok = (Button) textEntryView.findViewById(R.id.com_galvabex_ok);
		setTypeface(ok, mTypeFace);
		age1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					mConfig.put(Config.USER_AGE,age1.getText());
				} catch (Exception e) { }
				ok.setEnabled(true);
				age2.setChecked(false);
				age3.setChecked(false);
				age4.setChecked(false);
			}
		});	
		age2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					mConfig.put(Config.USER_AGE,age2.getText());
				} catch (Exception e) { }
				ok.setEnabled(true);
				age1.setChecked(false);
				age3.setChecked(false);
				age4.setChecked(false);
			}
		});	
		age3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					mConfig.put(Config.USER_AGE,age3.getText());
				} catch (Exception e) { }
				ok.setEnabled(true);
				age1.setChecked(false);
				age2.setChecked(false);
				age4.setChecked(false);
			}
		});	
		age4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					mConfig.put(Config.USER_AGE,age4.getText());
				} catch (Exception e) { }
				ok.setEnabled(true);
				age1.setChecked(false);
				age2.setChecked(false);
				age3.setChecked(false);
			}
		});	
		// The commit happens here, so an age picked but never confirmed with OK is not written to
		// storage.
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAgeConfirmDialog();
				try {
					mConfig.commit();
				} catch (Exception e) { }
				enablleAuthButton();
			}
		});
		if (mAgeConfirmDialog == null) {
			mAgeConfirmDialog = new Dialog(mCurrActivity, R.style.com_galvabex_dialog4);
		}
		// Every key, back included, is consumed, so the dialog can only be left through OK.
		mAgeConfirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK 
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
				}
				return true;
			}
		});
		mAgeConfirmDialog.setContentView(textEntryView);
		mAgeConfirmDialog.setCanceledOnTouchOutside(false);
		mAgeConfirmDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mAgeConfirmDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mAgeConfirmDialog.show();
	}

	/**
	 * Shown after a failed login when the game expects a callback. TRY AGAIN resends mPendingAuth
	 * through doAuth(Auth), which does nothing if the pending auth was cleared meanwhile.
	 */
	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	void PopupAuthRetryDialog() {
		PassportLog.debug(TAG, "PopupVersion() User.isAuthSuccess="+User.isAuthSuccess());
		View textEntryView = LayoutInflater.from(mAppContext).inflate(R.layout.com_galvabex_dialog_notice, null);
		textEntryView.findViewById(R.id.com_galvabex_notice_content).setVisibility(View.VISIBLE);
		TextView titleView = (TextView) textEntryView.findViewById(R.id.com_galvabex_account_title);
		titleView.setText("Sample Studio");
		ImageView imageClose = (ImageView) textEntryView.findViewById(R.id.com_galvabex_image_close);
		imageClose.setVisibility(View.VISIBLE);
		WebView webView = (WebView) textEntryView.findViewById(R.id.com_galvabex_webview);
		webView.setVisibility(View.GONE);
		Button ok = (Button) textEntryView.findViewById(R.id.com_galvabex_ok);
		ok.setText("TRY AGAIN");
		TextView content = (TextView) textEntryView.findViewById(R.id.com_galvabex_notice_content);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		content.setText("\r\n" + mCurrContext.getString(R.string.com_galvabex_authretry_content) + "\r\n\r\n");
		content.setTextColor(0xFFFF8000);
		imageClose.setVisibility(View.GONE);
		imageClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAuthRetryDialog();
				doAuth(mPendingAuth);
			}
		});
		if (mAuthRetryDialog == null) {
			mAuthRetryDialog = new Dialog(mCurrActivity, R.style.com_galvabex_dialog4);
		}
		// Back dismisses the dialog; returning false also lets the dialog's own key handling see
		// the event.
		mAuthRetryDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK 
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					dismissAuthRetryDialog();
				}
				return false;
			}
		});
		mAuthRetryDialog.setContentView(textEntryView);
		mAuthRetryDialog.setCanceledOnTouchOutside(false);
		mAuthRetryDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mAuthRetryDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mAuthRetryDialog.show();
	}
	
	/**
	 * Shares mAuthRetryDialog with the retry prompt, so showing one replaces the other's content.
	 * OK dismisses and connects the Games client; the close icon and back only dismiss, leaving
	 * pendingDisplay set until a later connection opens that screen.
	 */
	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	void PopupGamesSignInDialog() {
		PassportLog.debug(TAG, "PopupVersion() User.isAuthSuccess="+User.isAuthSuccess());
		View textEntryView = LayoutInflater.from(mAppContext).inflate(R.layout.com_galvabex_dialog_notice, null);
		textEntryView.findViewById(R.id.com_galvabex_notice_content).setVisibility(View.VISIBLE);
		TextView titleView = (TextView) textEntryView.findViewById(R.id.com_galvabex_account_title);
		titleView.setText("Sample Studio");
		ImageView imageClose = (ImageView) textEntryView.findViewById(R.id.com_galvabex_image_close);
		imageClose.setVisibility(View.VISIBLE);
		WebView webView = (WebView) textEntryView.findViewById(R.id.com_galvabex_webview);
		webView.setVisibility(View.GONE);
		Button ok = (Button) textEntryView.findViewById(R.id.com_galvabex_ok);
		TextView content = (TextView) textEntryView.findViewById(R.id.com_galvabex_notice_content);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		content.setText("\r\n" + mCurrContext.getString(R.string.com_galvabex_login_googlegames) + "\r\n\r\n");
		content.setTextColor(0xFFFF8000);
		imageClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAuthRetryDialog();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAuthRetryDialog();
				ConnGames();
			}
		});
		if (mAuthRetryDialog == null) {
			mAuthRetryDialog = new Dialog(mCurrActivity, R.style.com_galvabex_dialog4);
		}
		mAuthRetryDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK 
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					dismissAuthRetryDialog();
				}
				return false;
			}
		});
		mAuthRetryDialog.setContentView(textEntryView);
		mAuthRetryDialog.setCanceledOnTouchOutside(false);
		mAuthRetryDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mAuthRetryDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mAuthRetryDialog.show();
	}

	/**
	 * Only id 1 is handled, and only when Play services is not available: a recoverable problem
	 * shows Google's own error dialog with request code 193, any other problem a generic message.
	 */
	protected void showDialog(int id) {
		if (id == 1) {
			int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mCurrContext);
			if (available != ConnectionResult.SUCCESS) {
				if (GooglePlayServicesUtil.isUserRecoverableError(available)) {
					GooglePlayServicesUtil.getErrorDialog(available, mCurrActivity,193).show();
				} else {
					(new AlertDialog.Builder(mCurrContext))
					.setMessage(R.string.com_galvabex_plus_generic_error)
					.setCancelable(true)
					.create()
					.show();
				}
			}
		}
	}

	/**
	 * Runs when the Google+ client connects. A null hint re-enables the sign-in buttons; in every
	 * case updateButtons(true) reads the profile and continues the pending sign-in or link.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		PassportLog.debug(TAG, "mConnectionResultX:onConnected:" + connectionHint);
		AndroidHelper.dismissProgressDialog();
		if (connectionHint == null) {
			enablleAuthButton();
		}
		mShouldResolve = false;
		updateButtons(true);
	}

	@Override
	public void onConnectionSuspended(int arg0) { }

	/**
	 * A resolution is only tried while the progress dialog that GoogleAuth opens is showing; a
	 * failure at another time, or one without a resolution, is only logged.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		PassportLog.debug(TAG, "mConnectionResult7:onConnectionFailed:" + connectionResult);
		Log.d(TAG, "onConnectionFailed:" + connectionResult);
		if (AndroidHelper.isProgressDialogShowing() && connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(mCurrActivity, RC_SIGN_IN_PLUS);
				mIsResolving = true;
			} catch (IntentSender.SendIntentException e) {
				Log.e(TAG, "Could not resolve ConnectionResult.", e);
				mIsResolving = false;
				mGoogleApiClient_Plus.connect();
			}
		}
	}

	/**
	 * Turns an Auth into the server login call: login type "1" when a username is given, otherwise
	 * "2" with the device UDID as name, plus "3" or "4" and the third-party id for Facebook or
	 * Google. Facebook and Google return without a request until their profile is known, because
	 * NewMeRequest and updateButtons call this again once it is. AuthCenter either repeats the
	 * saved account's login or shows the login overlay.
	 */
	@SuppressLint("InflateParams")
	void doAuth(Auth auth) {
		if (auth != null) {
			AuthType authType = auth.getAuthType();
			String username = auth.getUsername(), thirdUserId = auth.getThirdUserId(),
					thirdAccessToken = auth.getThirdAccessToken();
			String loginType;
			switch (authType) {
			case Guest:
				loginType = "2";
				username = mConfig.optString(Config.UDID);
				doAuth(loginType, username, null, null, null, null);
				break;
			case ContentProvider:
				loginType = "1";
				doAuth(loginType, username, null, null, null, null);
				break;
			case Facebook:
				// Example: no username and no third-party id, with an open session and a loaded
				// graph user, sends login type "2", the UDID, "3", the graph user's id and the
				// session token.
				if (StringUtils.isEmpty(username)) {
					loginType = "2";
					username = mConfig.optString(Config.UDID);
				} else {
					loginType = "1";
				}
				if (StringUtils.isEmpty(thirdUserId)) {
					Session session = Session.getActiveSession();
					if (session != null && session.isOpened()) {
						if (mFacebookGraphUser != null) {
							thirdUserId = mFacebookGraphUser.getId();
							thirdAccessToken = session.getAccessToken();
						} else {
							return;
						}
					} else {
						return;
					}
				}
				doAuth(loginType, username, null, "3", thirdUserId, thirdAccessToken);
				break;
			case Google:
				if (StringUtils.isEmpty(username)) {
					loginType = "2";
					username = mConfig.optString(Config.UDID);
				} else {
					loginType = "1";
				}
				// The access token stays whatever the Auth held, which is null when the caller
				// gave none.
				if (StringUtils.isEmpty(thirdUserId)) {
					if (mGooglePerson_Plus != null) {
						thirdUserId = mGooglePerson_Plus.getId();
					} else {
						return;
					}
				}
				doAuth(loginType, username, null, "4", thirdUserId, thirdAccessToken);
				break;
			// A saved account of type "2", "3" or "4" signs in again that way without showing any
			// UI; a saved account of any other type ends here with nothing done.
			case AuthCenter:
				User user = loadAccount();
				if (user != null) {	
					PassportLog.debug(TAG, user.toString().replaceAll("\r|\n", ""));
					if (user.getLoginType().equals("2")) {
						GuestAuth(auth);
					} else if (user.getLoginType().equals("3")) {
						FacebookAuth();
					} else if (user.getLoginType().equals("4")) {
						GoogleAuth();
					}	
					break;
				}
				// With no stored age the age dialog opens over the overlay; until an age is
				// confirmed, isOnlyGuestAuthForUserAge keeps Google and Facebook sign-in hidden.
				String userAge = mConfig.optString(Config.USER_AGE);
				if (StringUtils.isEmpty(userAge)) {
					PopupAgeConfirmDialog(auth);
				} 				
				// The login view is inflated once and reused, so the buttons are looked up and
				// their listeners replaced on every call.
				if (loginEntryView == null) {
					loginEntryView = LayoutInflater.from(mAppContext).inflate(R.layout.com_galvabex_dialog_login, null);
				} else {
					PassportLog.debug(TAG, "loginEntryView=" + loginEntryView);
				}
				mSignInGoogle = (Button) loginEntryView.findViewById(R.id.com_galvabex_signin_with_google);				
				mSignInFacebook = (Button) loginEntryView.findViewById(R.id.com_galvabex_signin_with_facebook);
				mSignInGuest = (Button) loginEntryView.findViewById(R.id.com_galvabex_signin_with_guest);
				setTypeface(mSignInGoogle, mTypeFace);
				setTypeface(mSignInFacebook, mTypeFace);
				setTypeface(mSignInGuest, mTypeFace);
				mSignInGoogle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each tap clears the request timer, so the next public doAuth or doRevoke
						// is not refused by the 300 ms rule.
						resetAllowRequest();
						GoogleAuth();
					}
				});
				mSignInFacebook.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						resetAllowRequest();
						FacebookAuth();
					}
				});
				mSignInGuest.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						resetAllowRequest();
						// A user old enough for other logins is warned first; when guest is the
						// only choice the warning is skipped.
						if (!isOnlyGuestAuthForUserAge()) {
							PopupAuthNoticeDialog(auth);
						} else {
							GuestAuth(auth); //跳过警告窗口，直接访客模式
						}				
					}
				});		
				// Both views are application panels that do not take focus, so key events still go
				// to the activity.
				WindowManager.LayoutParams logoParams	= new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT);
				logoParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				logoParams.x = 0;
				logoParams.y = 0;
				final WindowManager windowManager = (WindowManager) mCurrContext.getSystemService(Context.WINDOW_SERVICE);
				if (fireflyLogo == null) {
					fireflyLogo = new ImageView(mCurrContext);
					fireflyLogo.setImageResource(R.drawable.com_galvabex_logo_logo);
				} else {
					PassportLog.debug(TAG, "fireflyLogo=" + fireflyLogo);
				}
				final WindowManager.LayoutParams loginParams	= new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT);
				loginParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				loginParams.x = 0;			
				DisplayMetrics dm = new DisplayMetrics();
				mCurrActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Places the login panel 0.618 of the way down the screen: on a display 1920
				// pixels high, y = round(1920 × 0.618) = round(1186.56) = 1187.
				loginParams.y = Math.round((float)(dm.heightPixels * 0.618));			
				enablleAuthButton();
				// A view that still has a window token is only made visible again, since adding a
				// view that is already attached throws.
				if (fireflyLogo.getWindowToken() == null) {
					windowManager.addView(fireflyLogo, logoParams);
				} else {					
					fireflyLogo.setVisibility(View.VISIBLE);
				}
				if (loginEntryView.getWindowToken() == null) {
					windowManager.addView(loginEntryView, loginParams);
				} else {					
					loginEntryView.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows or hides both overlay views without detaching them.
	 */
	public void setAuthUIVisibility(int visibility) {
		if (fireflyLogo != null) {			
			fireflyLogo.setVisibility(visibility);
		}
		if (loginEntryView != null) {
			loginEntryView.setVisibility(visibility);
		}
	}

	/**
	 * Each removal has its own try because removeView throws for a view that is null or not
	 * attached, and the second view must still be removed when the first fails.
	 */
	void RemoveWindowView() {
		WindowManager windowManager = (WindowManager) mAppContext.getSystemService(Context.WINDOW_SERVICE);
		try {
			windowManager.removeView(fireflyLogo);
			PassportLog.debug(TAG, "RemoveWindowView() Called.fireflyLogo=" + fireflyLogo);
		} catch (Exception e) { }
		try {
			windowManager.removeView(loginEntryView);
			PassportLog.debug(TAG, "RemoveWindowView() Called.loginEntryView=" + loginEntryView);
		} catch (Exception e) { }
	}

	/**
	 * When Play services is missing or unusable only the error is shown. Otherwise it locks the
	 * buttons, opens the progress dialog that onConnectionFailed checks for, notes that a
	 * resolution is wanted and connects; the Plus client must already exist, which needs Google
	 * login enabled in config.
	 */
	void GoogleAuth() {
		int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mCurrContext);
		if (available != ConnectionResult.SUCCESS) {
			showDialog(1);
		} else {
			disableAuthButton();
			PassportLog.debug(TAG, "mConnectionResult1:" + mConnectionResult);
			AndroidHelper.showProgressDialog(mCurrContext, mCurrContext.getString(R.string.com_galvabex_signing_in));
			mShouldResolve = true;
			mGoogleApiClient_Plus.connect();
		}
	}

	/**
	 * Returns the active session unless it is missing or closed, in which case a new one with the
	 * configured app id takes its place; the result is never null but may not be open yet.
	 */
	Session ObtainFacebookActiveSession() {
		Session session = Session.getActiveSession();
		if (session == null || isSessionStateClosed(session)) {
			session = new Session.Builder(mCurrContext).setApplicationId(mConfig.getFacebookAppId()).build();
			Session.setActiveSession(session);
		}
		PassportLog.debug(TAG, "ObtainFacebookActiveSession.session:"+session);
		return session;
	}

	/**
	 * pendingAction is set so that, when the session opens, handlePendingAction runs NewMeRequest;
	 * a session that is already open goes straight there.
	 */
	void FacebookAuth() {
		pendingAction = RequestType.FACEBOOK_AUTH;
		disableAuthButton();
		AndroidHelper.showProgressDialog(mCurrContext, mCurrContext.getString(R.string.com_galvabex_signing_in));
		Session session = ObtainFacebookActiveSession();
		if (session.isOpened()) {
			NewMeRequest();
		} else {
			OpenFacebookSessionForRead();
		}
	}

	/**
	 * Works on the active session, so ObtainFacebookActiveSession must have run first; the outcome
	 * arrives through facebookCallback.
	 */
	void OpenFacebookSessionForRead(String... permissions) {
		Session.getActiveSession().openForRead(new Session.OpenRequest(mCurrActivity).
				setPermissions(permissions).setCallback(facebookCallback));
	}
				
	void OpenFacebookSessionForPublish(String... permissions) {
		Session.getActiveSession().openForPublish(new Session.OpenRequest(mCurrActivity).
				setPermissions(permissions).setCallback(facebookCallback));
	}

	/**
	 * Locks the sign-in buttons and sends a guest login built from the given Auth.
	 */
	void GuestAuth(Auth pendingAuth) {
		disableAuthButton();
		doAuth(pendingAuth.setAuthType(AuthType.Guest));
	}

	/**
	 * checkAllowBilling passes false; message 182 reads the flag through isCallback to decide on
	 * the retry dialog and onAuthFinished.
	 */
	void doPendingAuth(boolean isCallback) {
		if (mPendingAuth!=null) {		
			doAuth(mPendingAuth.setCallback(isCallback));
		}
	}

	/**
	 * Sends a findBindingAccount request for this ppid to the auth server on a new thread pool; an
	 * error while building the request is only printed.
	 */
	void findBindingAccount(String ppid) {
		PassportLog.debug(TAG, "findBindingAccount ppid:" + ppid);
		try {
			JSONObject callPara = new JSONObject();
			callPara.putOpt("ppid", ppid);		
			String urlstr = mConfig.optString(Config.AUTH_BASE_URI);
			String params = JsonUtils.getRequestJSON("findBindingAccount", callPara).toString();
			new AsyncTaskAccountBindingFind(this).executeOnExecutor(Executors.newCachedThreadPool(), urlstr, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects the list of bound login type numbers. If no account dialog is showing, a new one is
	 * built; otherwise only the link buttons and title are refreshed. A failed result does
	 * nothing.
	 */
	@SuppressLint("InflateParams")
	void OnFindBindingAccountFinished(Result result,Object object) {
		if (result.isSuccess()) {
			@SuppressWarnings("unchecked")
			List<Integer> login_types = (List<Integer>) object;
			PassportLog.debug(TAG, "" + login_types);
			if (mAccountDialog == null || !mAccountDialog.isShowing()) {
				View textEntryView = LayoutInflater.from(mAppContext).inflate(R.layout.com_galvabex_dialog_account, null);
				mAccountStatus = (TextView) textEntryView.findViewById(R.id.com_galvabex_title_text);
				ImageView imageClose = (ImageView) textEntryView.findViewById(R.id.com_galvabex_image_close);
				RelativeLayout facebookLayout = (RelativeLayout) textEntryView.findViewById(R.id.com_galvabex_account_facebook);
				RelativeLayout googleLayout = (RelativeLayout) textEntryView.findViewById(R.id.com_galvabex_account_google);
				TextView facebookLabel = (TextView) textEntryView.findViewById(R.id.com_galvabex_link_facebook_label);
				TextView googleLabel = (TextView) textEntryView.findViewById(R.id.com_galvabex_link_google_label);
				mLinkToFacebook = (Button) textEntryView.findViewById(R.id.com_galvabex_link_facebook);
				mLinkToGoogle = (Button) textEntryView.findViewById(R.id.com_galvabex_link_google);
				Button deauth = (Button) textEntryView.findViewById(R.id.com_galvabex_deauth);
				setTypeface(mAccountStatus, mTypeFace);
				setTypeface(facebookLabel, mTypeFace);
				setTypeface(googleLabel, mTypeFace);
				setTypeface(mLinkToFacebook, mTypeFace);
				setTypeface(mLinkToGoogle, mTypeFace);
				setTypeface(deauth, mTypeFace);
				// Rows for providers switched off in config are hidden, but updateLinkState still
				// sets their buttons.
				if (mConfig.isFacebookLoginEnabled()) {
					facebookLayout.setVisibility(View.VISIBLE);
				} else {
					facebookLayout.setVisibility(View.GONE);
				}
				if (mConfig.isGoogleLoginEnabled()) {
					googleLayout.setVisibility(View.VISIBLE);
				} else {
					googleLayout.setVisibility(View.GONE);
				}
				updateLinkState(login_types);
				imageClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissMainDialog();
					}
				});
				// Linking first signs the provider out, then after 2000 ms starts its login with a
				// new pending Auth. When that Auth reports isLinkAction, NewMeRequest (or
				// updateButtons for Google) binds the new id to the current account instead of
				// logging in.
				mLinkToFacebook.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doDeauth(AuthType.Facebook);
						AndroidHelper.showProgressDialog(mCurrContext, "loading...");
						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								AndroidHelper.dismissProgressDialog();
								mPendingAuth = new Auth(false, true, null, null, null, null, AuthType.AuthCenter);
								FacebookAuth();
							}
						}, 2000);
					}
				});
				mLinkToGoogle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doDeauth(AuthType.Google);
						AndroidHelper.showProgressDialog(mCurrContext, "loading...");
						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								AndroidHelper.dismissProgressDialog();
								mPendingAuth = new Auth(false, true, null, null, null, null, AuthType.AuthCenter);
								GoogleAuth();
							}
						}, 2000);
					}
				});
				deauth.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doDeauth();
					}
				});
				mAccountDialog = new Dialog(mCurrActivity, R.style.com_galvabex_dialog4);
				mAccountDialog.setContentView(textEntryView);
				mAccountDialog.setCanceledOnTouchOutside(false);
				mAccountDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				mAccountDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				mAccountDialog.show();
			} else {
				updateLinkState(login_types);
			}
		}
	}

	/**
	 * Only affects views styled after this call.
	 */
	public void setTypeface(Typeface typeFace) {
		this.mTypeFace = typeFace;
	}

	/**
	 * A null view or null font leaves the view unchanged.
	 */
	void setTypeface(View view, Typeface typeFace) {
		if (view != null && typeFace != null) {
			if (view instanceof Button) {
				((Button)view).setTypeface(typeFace);
			}
			if (view instanceof TextView) {
				((TextView)view).setTypeface(typeFace);
			}
			if (view instanceof EditText) {
				((EditText)view).setTypeface(typeFace);
			}
		}
	}

	/**
	 * Marks a provider as linked when the list holds 3 (Facebook) or 4 (Google) and disables its
	 * button; buttons are not re-enabled here. For example [2, 3] marks Facebook linked and leaves
	 * Google linkable. The title names the current login type, adding the cached profile name when
	 * there is one.
	 */
	void updateLinkState(List<Integer> login_types) {
		if (login_types.contains(3)) {
			mLinkToFacebook.setText(mCurrContext.getString(R.string.com_galvabex_linked));
			mLinkToFacebook.setEnabled(false);
		}
		if (login_types.contains(4)) {
			mLinkToGoogle.setText(mCurrContext.getString(R.string.com_galvabex_linked));
			mLinkToGoogle.setEnabled(false);
		}
		if (User.current.getLoginType().equals("2")) {
			mAccountStatus.setText(mCurrContext.getString(R.string.com_galvabex_currently_logged_in_as_guest));
		}  else if (User.current.getLoginType().equals("3")) {
			mAccountStatus.setText(mCurrContext.getString(R.string.com_galvabex_currently_logged_in_with_facebook)
					+ (mFacebookGraphUser==null?"":(" "+mFacebookGraphUser.getName())));
		} else if (User.current.getLoginType().equals("4")) {
			mAccountStatus.setText(mCurrContext.getString(R.string.com_galvabex_currently_logged_in_with_google)
					+ (mGooglePerson_Plus==null?"":(" "+mGooglePerson_Plus.getDisplayName())));
		}
	}

	/**
	 * Records the type as currentLoginType before sending, and sends the third-party id as
	 * login_name.
	 */
	void bindingAccount(String ppid, String type,String cpid) {
		PassportLog.debug(TAG, "bindingAccount ppid:" + ppid+" type:"+type+" cpid:"+cpid);
		try {
			JSONObject callPara = new JSONObject();
			callPara.putOpt("ppid", ppid);
			callPara.putOpt("type", type);
			currentLoginType = type;
			callPara.putOpt("login_name", cpid);
			String urlstr = mConfig.optString(Config.AUTH_BASE_URI);
			String params = JsonUtils.getRequestJSON("bindingAccount", callPara).toString();
			new AsyncTaskAccountBinding(this).executeOnExecutor(Executors.newCachedThreadPool(), urlstr, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Success reloads the bound types, which refreshes the open account dialog; failure shows the
	 * server message as a toast.
	 */
	void OnBindingAccountFinished(Result result) {
		if (result.isSuccess()) {
			findBindingAccount(User.current.getPpid());
		} else {
			Toast.makeText(mCurrContext, result.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Closes the progress dialog and unlocks the buttons. Visibility is set from the config
	 * switches first and then set again by the age rule, so the age rule decides the final state
	 * of both buttons; guest is enabled in every case.
	 */
	void enablleAuthButton() {
		AndroidHelper.dismissProgressDialog();
		if (mSignInFacebook != null) {
			mSignInFacebook.setVisibility(mConfig.isFacebookLoginEnabled()?View.VISIBLE:View.GONE);
		}
		if (mSignInGoogle != null) {
			mSignInGoogle.setVisibility(mConfig.isGoogleLoginEnabled()?View.VISIBLE:View.GONE);
		}		
		if (mSignInGoogle != null) {
			mSignInGoogle.setVisibility(isOnlyGuestAuthForUserAge()?View.GONE:View.VISIBLE);
		}
		if (mSignInFacebook != null) {
			mSignInFacebook.setVisibility(isOnlyGuestAuthForUserAge()?View.GONE:View.VISIBLE);
		}
		if (mSignInGoogle != null) {
			mSignInGoogle.setEnabled(!isOnlyGuestAuthForUserAge());
		}
		if (mSignInGuest != null) {
			mSignInGuest.setEnabled(true);
		}
		if (mSignInFacebook != null) {
			mSignInFacebook.setEnabled(!isOnlyGuestAuthForUserAge());
		}
		if (mShareToFacebook != null) {
			mShareToFacebook.setEnabled(ShareUtils.hasFacebook(mCurrActivity)&&!isOnlyGuestAuthForUserAge());
		}
	}

	/**
	 * Leaves visibility untouched; enablleAuthButton reverses this.
	 */
	void disableAuthButton() {
		if (mSignInGoogle != null) {
			mSignInGoogle.setEnabled(false);
		}
		if (mSignInGuest != null) {
			mSignInGuest.setEnabled(false);
		}
		if (mSignInFacebook != null) {
			mSignInFacebook.setEnabled(false);
		}
	}

	/**
	 * True when no age is stored or the stored age is exactly "2-12".
	 */
	boolean isOnlyGuestAuthForUserAge() {
		String userAge = mConfig.optString(Config.USER_AGE);
		return StringUtils.isEmpty(userAge) || userAge.equals("2-12");
	}

	/**
	 * Needs mPendingAuth to be set when the response arrives. On success, a pending sign-in calls
	 * doAuth(Auth) as Facebook, which now finds the id, and a pending link binds the Facebook id
	 * to the current ppid; a null user reports a failed auth on 182.
	 */
	void NewMeRequest() {
		Session session = Session.getActiveSession();
		PassportLog.debug(TAG, "newMeRequest session:"+session+" cachedFacebookGraphUser:"+mFacebookGraphUser);
		Request.newMeRequest(session, new Request.GraphUserCallback() {
			// callback after Graph API response with user object
			@Override
			public void onCompleted(GraphUser user, Response response) {
				AndroidHelper.dismissProgressDialog();
				PassportLog.debug(TAG,"Request.newMeRequest onCompleted user:"+user+" response:"+response);
				// Stored even when null, so a failed request also clears the earlier profile.
				mFacebookGraphUser = user;			
				if (user == null) {
					uiHandler.sendMessage(uiHandler.obtainMessage(182,
							new Result(Result.FAILURE,"response.getError:"+response.getError(),AuthType.Facebook)));
				} else {
					if (!mPendingAuth.isLinkAction()) {
						doAuth(mPendingAuth.setAuthType(AuthType.Facebook));
					} else {
						bindingAccount(User.current.getPpid(), "3", mFacebookGraphUser.getId());
					}
				}
			}
		}).executeAsync();
	}

	/**
	 * Rewrites a relative picture into a full address by prefixing the app CDN path, so
	 * "share.png" becomes that path followed by share.png, while a value containing "http" in any
	 * case is kept. Then share_way decides between a direct feed post and the feed dialog; any
	 * other value does nothing.
	 */
	@SuppressLint("DefaultLocale")
	void NewPublishFeedRequest() {
		Session session = Session.getActiveSession();
		PassportLog.debug(TAG,"NewPublishFeedRequest.session:"+session+" pendingBundle:"+pendingBundle);
		if (pendingBundle.containsKey("picture")) {
			String picture = pendingBundle.getString("picture");
			if (!picture.toLowerCase().contains("http")) {
				pendingBundle.putString("picture",mConfig.getAppCDNPath()+picture);
			}
		} else {
			PassportLog.debug(TAG,"Error when share: 'picture' parameter not found!");
		}			
		PassportLog.debug(TAG,"NewPublishFeedRequest.pendingBundle:"+pendingBundle);
		String share_way = pendingBundle.getString("share_way", "dialog");
		if (share_way.equalsIgnoreCase("api")) {
			new Request(session, "/me/feed", pendingBundle, HttpMethod.POST, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					PassportLog.debug(TAG,"NewPublishFeedRequest onCompleted response.getRawResponse:" + response.getRawResponse());
					try {					
						JSONObject ret = new JSONObject(response.getRawResponse());
						uiHandler.sendMessage(uiHandler.obtainMessage(183,
								new Result(Result.SUCCESS,"Success!",ret.toString())));
					} catch (Exception e) {
						uiHandler.sendMessage(uiHandler.obtainMessage(183,
								new Result(Result.FAILURE,e.getMessage(),null)));
					}
				}
			}).executeAsync();
		} else if (share_way.equalsIgnoreCase("dialog")) {
	        WebDialog feedDialog = (
	    			new WebDialog.FeedDialogBuilder(mCurrContext, session,pendingBundle)).setOnCompleteListener(
	    				new WebDialog.OnCompleteListener() {
	                @Override
	                public void onComplete(Bundle values, FacebookException error) {
	        			PassportLog.debug(TAG, "NewPublishFeedRequest>onComplete>values:"+values);
	        			if (error == null) {
	        				// When the story is posted, echo the success
	        				// and the post Id.
	        				final String postId = values.getString("post_id");
	        				if (postId != null) {
	        					JSONObject ret = new JSONObject();
	        					try {
	        						ret.put("post_id", postId);
	        					} catch (JSONException e) {  }
				    			uiHandler.sendMessage(uiHandler.obtainMessage(183,
				    					new Result(Result.SUCCESS,"Posted Successfully!",ret.toString())));
	        				} else {
	        					uiHandler.sendMessage(uiHandler.obtainMessage(183,
								new Result(Result.CANCELED,"Post canceled",null)));
	        				}
	        			} else if (error instanceof FacebookOperationCanceledException) {
	        				uiHandler.sendMessage(uiHandler.obtainMessage(183,
								new Result(Result.CANCELED,error.getMessage(),null)));
	        			} else {
	        				// Generic, ex: network error
	        				uiHandler.sendMessage(uiHandler.obtainMessage(183,
	        						new Result(Result.FAILURE,error.getMessage(),null)));
	        			}
	                }
	            }).build();
	        feedDialog.show();
		}
	}

	/**
	 * Same share path as doRequest with FACEBOOK_SHARE_TO_TIMELINE; with sharing switched off
	 * nothing is stored and nothing is reported.
	 */
	public void doShare(Bundle b) {
		if (mConfig.isFacebookShareEnabled()) {
			pendingAction = RequestType.FACEBOOK_SHARE_TO_TIMELINE;
			pendingBundle.clear();
			if (b!=null) {
				pendingBundle.putAll(b);
			}
			PassportLog.debug(TAG, "doRequest>requestType:"+RequestType.FACEBOOK_SHARE_TO_TIMELINE+",requestParams:"+b);
			String share_way = pendingBundle.getString("share_way", "dialog");		
			if (share_way.equalsIgnoreCase("api")) {
				ShareToFacebookTimeline();
			} else if (share_way.equalsIgnoreCase("dialog")) {
				FacebookShareDialog();
			}
		}
	}

	/**
	 * Builds from a copy of pendingBundle. With no picture the builder is null and build() throws,
	 * which lands in the catch below like any other failure and shares through
	 * ShareToFacebookTimeline instead. After presenting, the pending action and parameters are
	 * cleared because the result returns through dialogCallback, not facebookCallback.
	 */
	void FacebookShareDialog() {
		try {
			PassportLog.debug(TAG, "canPresentShareDialog:"+FacebookDialog.canPresentShareDialog(mAppContext, FacebookDialog.ShareDialogFeature.SHARE_DIALOG));	
			FacebookDialog shareDialog = createShareDialogBuilderForLink(new Bundle(pendingBundle)).build();
			if (shareDialog != null) {
				uiHelper.trackPendingDialogCall(shareDialog.present());
			}
			ResetPendingAction();
			pendingBundle.clear();
		} catch (Exception e) {
			// The share dialog could not be built or presented: post through the Graph API instead.
			ShareToFacebookTimeline();	
		}
	}

	/**
	 * Copies name, caption and description when present and always links to the configured app
	 * link. A picture is required, otherwise null is returned; it is lower-cased before use and
	 * gets the CDN prefix unless it contains "http".
	 */
	@SuppressLint("DefaultLocale")
	FacebookDialog.ShareDialogBuilder createShareDialogBuilderForLink(Bundle params) {
		PassportLog.debug(TAG,"params:"+params);
		if (params == null) {
	        return null;
	    }
		FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(mCurrActivity);
		if (params.containsKey("name")) {
			builder.setName(params.getString("name"));
		}		
		if (params.containsKey("caption")) {
			builder.setCaption(params.getString("caption"));
		}
		if (params.containsKey("description")) {
			builder.setDescription(params.getString("description"));
		}	
		builder.setLink(mConfig.getFacebookAppLink());
		if (params.containsKey("picture")) {
			final String picture = params.getString("picture").toLowerCase();
			if (picture.contains("http")) {
				builder.setPicture(picture);
				PassportLog.debug(TAG,"picture:"+picture);
			} else {
				builder.setPicture(mConfig.getAppCDNPath()+picture);
				PassportLog.debug(TAG,"picture:"+mConfig.getAppCDNPath()+picture);
			}
		} else {
			PassportLog.debug(TAG,"Error when share: 'picture' parameter not found!");
			return null;
		}					
		return builder;
	}

	/**
	 * Reads the user's friends with name and picture fields and posts the parsed JSON on 195 as
	 * FACEBOOK_QUERY_APP_FRIENDS, or a failure when the response does not parse.
	 */
	void NewMyFriendsRequest() {
		Session session = Session.getActiveSession();
		PassportLog.debug(TAG, "NewMyFriendsRequest.session:"+session+" cachedFacebookGraphUser:"+mFacebookGraphUser);
		Bundle parameters = new Bundle();
		parameters.putString("fields", "picture{height,is_silhouette,url,width},name");
		new Request(session, "/me/friends", parameters, HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				PassportLog.debug(TAG,"NewMyFriendsRequest onCompleted response.getRawResponse:" + response.getRawResponse());
				RequestType requestType = RequestType.FACEBOOK_QUERY_APP_FRIENDS;
				try {					
					JSONObject ret = new JSONObject(response.getRawResponse());
					uiHandler.sendMessage(uiHandler.obtainMessage(195,
							new Result(Result.SUCCESS,"Success!",new Object[]{requestType,ret.toString()})));
				} catch (Exception e) {
					uiHandler.sendMessage(uiHandler.obtainMessage(195,
							new Result(Result.FAILURE,e.getMessage(),new Object[]{requestType,null})));
				}
			}
		}).executeAsync();
	}

	/**
	 * Builds the startGameJson request from the given login fields plus device, channel, game,
	 * locale, client and age values from config. putOpt skips null values, so a guest login sends
	 * no password, third-party type, user id or token. The log masks the password and token, and
	 * an error while building is only printed.
	 */
	void doAuth(String loginType, String loginName, String loginPassword,
			String userloginType, String userId, String accessToken) {
		PassportLog.debug(TAG, "doAuth(loginType:"+loginType+",gameRoleId:"+loginName
				+",loginPassword:"+(loginPassword==null?null:"***")
				+",thirdLoginType:"+userloginType+",thirdUserId:"+userId
				+",thirdAccessToken:"+(accessToken==null?null:"***")+")");
		try {
			JSONObject callPara = new JSONObject();
			callPara.putOpt("login_type", loginType);		
			callPara.putOpt("login_name", loginName);		
			callPara.putOpt("u_deviceid", mConfig.optString(Config.IMEI));			
			callPara.putOpt("u_releaseChannel", mConfig.optString(Config.APP_RELEASE_CHANNEL));	
			callPara.putOpt("gameId", mConfig.optString(Config.APP_ID));	
			callPara.putOpt("locale", mConfig.optString(Config.LOCALE));	
			callPara.putOpt("clientType", mConfig.optString(Config.CLIENT));	
			callPara.putOpt("login_password", loginPassword);		
			callPara.putOpt("userloginType", userloginType);		
			callPara.putOpt("userId", userId);		
			callPara.putOpt("accessToken", accessToken);			
			callPara.putOpt("gpsad_id", AndroidHelper.getGoogleAdvertisingID(mCurrContext)); // Android Advertising ID
			callPara.putOpt("android_id", AndroidHelper.getAndroidID(mCurrContext)); // Android ID
			callPara.putOpt("Client_Type", "android");
			callPara.putOpt("u_age", mConfig.optString(Config.USER_AGE));
			String urlstr = mConfig.optString(Config.AUTH_BASE_URI);
			String params = JsonUtils.getRequestJSON("startGameJson", callPara).toString();
			new AsyncTaskAuthentication(this).executeOnExecutor(Executors.newCachedThreadPool(), urlstr, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A session still opening returns at once and leaves actionView as it is. A null or unopened
	 * session re-enables the view and reports a failed share on 183.
	 */
	void newStatusUpdateRequest(Session session,final String message,final View actionView) {
		if (session != null && session.getState().equals(SessionState.OPENING)) { // working Sessions...
			return;
		} else if (session == null || !session.isOpened()) { // Oops sessions null or closed...
			actionView.setEnabled(true);
			uiHandler.sendMessage(uiHandler.obtainMessage(183,
					new Result(Result.FAILURE,"newStatusUpdateRequest() session = "+session,null)));
			return;
		}
		PassportLog.debug(TAG,"newStatusUpdateRequest session:"+session);
		// On success the account dialog closes; the view is re-enabled in both outcomes.
		Request request = Request.newStatusUpdateRequest(session, message, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				PassportLog.debug(TAG,"Request .newStatusUpdateRequest onCompleted response:" + response);
				if (response.getError() == null) {
					dismissMainDialog();
					uiHandler.sendMessage(uiHandler.obtainMessage(183,
							new Result(Result.SUCCESS,"Success!",null)));
				} else {
					PassportLog.debug(TAG, ""+response.getError());
					uiHandler.sendMessage(uiHandler.obtainMessage(183,
							new Result(Result.FAILURE,"response.getError():"+response.getError(),null)));
				}
				actionView.setEnabled(true);
			}
		});

		request.executeAsync();
	}

	/**
	 * Facebook comes first so uiHelper exists before the lifecycle calls; the Google+ client is
	 * built only when enabled, Games connects only if enabled earlier, and IAB setup reuses any
	 * existing helper.
	 */
	void init() throws Exception {
		PassportLog.debug(TAG, "init()");
		initFacebook();
		initGoogleApiClient_Plus();
		initGoogleApiClient_Games(true);
		initGoogleIAB(false);
	}

	void initGoogleApiClient_Plus() {
		if (mConfig.isGoogleLoginEnabled() && mGoogleApiClient_Plus == null) {
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mCurrContext);
			builder.addConnectionCallbacks(this);
			builder.addOnConnectionFailedListener(this);
			builder.addApi(Plus.API).addScope(new Scope("profile"));
			mGoogleApiClient_Plus = builder.build();
		}
	}

	/**
	 * Builds the Games client on first use with the Games listeners, then connects it on every
	 * call.
	 */
	void ConnGames() {
		if (mGoogleApiClient_Games == null) {
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mCurrContext);
			builder.addConnectionCallbacks(GamesConnCallback);
			builder.addOnConnectionFailedListener(GamesOnConnFailedListener);
			builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
			mGoogleApiClient_Games = builder.build();
		}
		mGoogleApiClient_Games.connect();
	}
	
	/**
	 * true is the start-up path and connects only when Games was enabled before; false means the
	 * user asked for a Games screen, so a sign-in prompt comes first.
	 */
	void initGoogleApiClient_Games(boolean isFirst) {
		if (isFirst) {
			if (mConfig.isGooglePlayGameEnabled()) {
				ConnGames();
			}
		} else {
			PopupGamesSignInDialog();
		}
	}

	/**
	 * After remote config, Facebook gets a new session and lifecycle helper with the new app id,
	 * and billing gets a new IabHelper with the new key; the Google clients are kept.
	 */
	void reInit() throws Exception {
		PassportLog.debug(TAG, "reinit()");
		initFacebook();
		initGoogleIAB(true);
	}

	/**
	 * Asks the config server for this game's settings by app id on a new thread pool; an error
	 * while building the request is only printed.
	 */
	void syncRemotConfig(String appId) {
		PassportLog.debug(TAG, "syncing remot config(appId:"+appId+")");
		try {
			JSONObject callPara = new JSONObject();
			callPara.putOpt("gName", appId);
			String urlStr = mConfig.optString(Config.BASE_URI);
			String params = JsonUtils.getRequestJSON("GetGameConfigBySName", callPara).toString();
			new AsyncTaskConfig(this).executeOnExecutor(Executors.newCachedThreadPool(), urlStr, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Falls back to a built-in address when NOTICE_URI is empty; syncVersionConfig does the same
	 * with VERSION_URI.
	 */
	void syncNoticeConfig() {
		PassportLog.debug(TAG, "syncing notice config()");
		try {
			String urlStr = mConfig.optString(Config.NOTICE_URI);
			if (StringUtils.isEmpty(urlStr)) {
				urlStr = "http://203.0.113.10/order/exportfile/announcement.txt";
			}
			new AsyncTaskNoticeConfig(this).executeOnExecutor(Executors.newCachedThreadPool(), urlStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void syncVersionConfig() {
		PassportLog.debug(TAG, "syncing version config()");
		try {
			String urlStr = mConfig.optString(Config.VERSION_URI);
			if (StringUtils.isEmpty(urlStr)) {
				urlStr = "http://203.0.113.10/order/exportfile/versions.txt";
			}
			new AsyncTaskVersionConfig(this).executeOnExecutor(Executors.newCachedThreadPool(), urlStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing or unreadable file is only logged, leaving mConfig with whatever it already held.
	 */
	void loadLocalConfig() {
		PassportLog.debug(TAG, "local config loading...");
		try {
			updateLocalConfig(Config.read_config(mCurrContext));
		} catch (Exception e) {
			PassportLog.debug(TAG, "Error when read local config file: "+e.getMessage());
		}
	}

	/**
	 * Copies each Config key found in the JSON into mConfig; null or empty values are skipped and
	 * leave the stored value. A value that parses as a JSON array is stored as an array, so
	 * "[\"USD\",\"EUR\"]" becomes a two-element array getCurrency can index. UDID, IMEI and IMSI
	 * are then refreshed, the last two falling back to the UDID, and everything is committed once.
	 */
	void updateLocalConfig(JSONObject config) throws Exception {
		PassportLog.debug(TAG, "local config updating...");
		for(Config item : Config.values()) {
			// Keys in the JSON must match the enum constant names exactly.
			Object value = config.opt(item.name());
			if (value == null || StringUtils.isEmpty(value.toString())) {
				continue;
			}
			switch (item) {
			case APP_RELEASE_CHANNEL:
				mConfig.put(item, value.toString());
				break;
			case VERSION:
				// The configured version is always replaced by a fixed one.
				mConfig.put(item, "1.0.0");
				break;
			default:
				// Values that fail to parse as an array keep their original type.
				JSONArray array = null;
				try {
					array = new JSONArray(value.toString());
				} catch (Exception e) {  }
				if (array == null) {
					mConfig.put(item, value);
				} else {
					mConfig.put(item, array);
				}
				break;
			}
		}
		// CHECKORDER_URL is no Config name, but SystemOrderChecker reads it from the same config.
		mConfig.config.putOpt("CHECKORDER_URL", config.opt("CHECKORDER_URL"));
		String udid = validateUDID(mCurrContext);
		mConfig.put(Config.UDID, udid);
		String imei = AndroidHelper.getImei(mCurrContext);
		if (StringUtils.isEmpty(imei)) { imei = new String(udid); }		
		mConfig.put(Config.IMEI, imei);
		String imsi = AndroidHelper.getIMSI(mCurrContext);
		if (StringUtils.isEmpty(imsi)) { imsi = new String(udid); }	
		mConfig.put(Config.IMSI, imsi);
		mConfig.commit();
		Log.d("TIAOSHI", "Config updated from "+mConfig.optString(Config.CONFIG_SOURCE)+", debug mode is "+mConfig.optBoolean(Config.MODE_DEBUG));
	}

	/**
	 * Replaces the active session and builds a new UiLifecycleHelper each time it runs; onCreate
	 * gets the saved state kept by the constructor.
	 */
	void initFacebook() throws Exception {
		String fbAppId = mConfig.getFacebookAppId();
		PassportLog.debug(TAG, "init facebook:" + fbAppId+"|"+ AndroidHelper.getKeyHash(mCurrContext));
		Session session = new Session.Builder(mCurrContext).setApplicationId(fbAppId).build();
		Session.setActiveSession(session);
		uiHelper = new UiLifecycleHelper(mCurrActivity, facebookCallback);
		uiHelper.onCreate(mSavedInstanceState);
	}

	/**
	 * Logs only the first and last ten characters of the billing key, so a key of 400 characters
	 * appears as 10 + 3 + 10 = 23 characters; a shorter or null key makes substring throw and is
	 * logged unchanged.
	 */
	void initGoogleIAB(boolean isNew) {
		String key = mConfig.getGooglePlayIABRSAKey();
		try {
			key = key.substring(0, 10) + "..." + key.substring(key.length()-10);			
		} catch (Exception e) { }			
		PassportLog.debug(TAG, "init google iab:" + key);			
		setupGoogleIAB(-1,isNew);
	}

	/**
	 * A given currency wins. Otherwise GOOGLE_CURRENCY is used (default "USD"), except that
	 * GoogleIAB takes index 1 of APP_CURRENCIES when that exists; for example ["USD","EUR"] gives
	 * "EUR".
	 */
	String getCurrency(BillType billType,String myCurrency) {
		if (StringUtils.isEmpty(myCurrency)) {
			String currency = mConfig.optString(Config.GOOGLE_CURRENCY, "USD");				
			switch (billType) {
			case GoogleIAB: 
				try {
					currency = mConfig.optJSONArray(Config.APP_CURRENCIES).getString(1);
				} catch (Exception e) {
					break;
				}
				break;
			default:
				break;
			}
			myCurrency = currency;
		}
		return myCurrency;
	}

	/**
	 * Allows one request per 300 ms and records the time only when allowing. Example: allowed at t
	 * = 1000 ms, a call at 1250 is refused (250 is not over 300) and one at 1301 passes. A timer
	 * at 0 lets the first call through.
	 */
	boolean checkAllowRequest() {
		boolean allowRequest = false;
		if ((System.currentTimeMillis() - mLastRequest ) > MIN_REQUEST) {
			mLastRequest = System.currentTimeMillis();
			allowRequest = true;
		}
		return allowRequest;
	}
	
	/**
	 * Not signed in: starts the pending auth and refuses, keeping mPendingBill for replay after
	 * login. Signed in: the 300 ms rule of checkAllowRequest with its own timer.
	 */
	boolean checkAllowBilling() {
		boolean allowBilling = false;
		if (!User.isAuthSuccess()) {
			doPendingAuth(false);
		} else if ((System.currentTimeMillis() - mLastRequestBill ) > MIN_REQUEST) {
			mLastRequestBill = System.currentTimeMillis();
			allowBilling = true;
		}
		return allowBilling;
	}
	
	/**
	 * Lets the next checkAllowRequest pass at once; resetAllowBilling does the same for purchases.
	 */
	void resetAllowRequest() {
		mLastRequest = 0;
	}
	
	void resetAllowBilling() {
		mLastRequestBill = 0;
	}

	/**
	 * Each dismiss helper does nothing for a dialog never created or already closed, so calling it
	 * twice is harmless.
	 */
	void dismissMainDialog() {
		if (mAccountDialog != null && mAccountDialog.isShowing()) {
			mAccountDialog.dismiss();
		}
	}

	void dismissNoticeDialog() {
		if (mNoticeDialog != null && mNoticeDialog.isShowing()) {
			mNoticeDialog.dismiss();
		}
	}

	void dismissAgeConfirmDialog() {
		if (mAgeConfirmDialog != null && mAgeConfirmDialog.isShowing()) {
			mAgeConfirmDialog.dismiss();
		}
	}

	void dismissAuthNoticeDialog() {
		if (mAuthNoticeDialog != null && mAuthNoticeDialog.isShowing()) {
			mAuthNoticeDialog.dismiss();
		}
	}

	void dismissAuthRetryDialog() {
		if (mAuthRetryDialog != null && mAuthRetryDialog.isShowing()) {
			mAuthRetryDialog.dismiss();
		}
	}

	/**
	 * Returns the Android UUID with dashes removed, such as "a1b2-c3" becoming "a1b2c3", or an
	 * empty string when it cannot be read; an error reading the IMEI is only logged.
	 */
	String validateUDID(Context context) {
		String newUdid = "";
		try {
			AndroidHelper.getImei(context);
		} catch (Exception e) {
			PassportLog.debug(TAG,"Error:android.permission.READ_PHONE_STATE");
		}
		try {
			if (StringUtils.isEmpty(newUdid)) {
				newUdid = AndroidHelper.getAndroidUUID(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(!StringUtils.isEmpty(newUdid)) {
			newUdid = newUdid.replace("-", "");
		}
		PassportLog.debug(TAG,"UDID:"+newUdid);
		return newUdid;
	}

	/**
	 * A null session counts as lacking the permission; both checks look for the same strings the
	 * request arrays hold.
	 */
	boolean hasPublishPermission(Session session) {
		return session != null && session.getPermissions().contains("publish_actions");
	}	

	boolean hasQueryAppFriendsPermission(Session session) {
		return session != null && session.getPermissions().contains("user_friends");
	}	

	/**
	 * Merges the new account JSON over the saved one key by key, so fields the server leaves out
	 * keep their old values: saved {a:1, b:2} plus new {b:3} gives {a:1, b:3}. User.current is
	 * then refreshed from the stored result; a parse error in either JSON leaves the saved account
	 * unchanged.
	 */
	void saveAccount(String newAccountJson) {
		try {
			JSONObject newData = new JSONObject(newAccountJson);
			JSONObject oldData = new JSONObject();
			String oldTemp = mConfig.optString(Config.DEFAULT_ACCOUNT);
			if (!StringUtils.isEmpty(oldTemp)) {
				oldData = new JSONObject(oldTemp);
			}
			Iterator<String> newkeys = newData.keys();
			while(newkeys.hasNext()) {
				String key = newkeys.next();
				oldData.put(key, newData.get(key));
			}
			mConfig.put(Config.DEFAULT_ACCOUNT, oldData.toString());
			mConfig.commit();
			updateCurrentUser(loadAccount());
		} catch (Exception e) {	
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when User.parseUser throws; doAuth(Auth) treats null as no saved login.
	 */
	User loadAccount() {
		User user = null;
		try {
			user = User.parseUser(mConfig.optString(Config.DEFAULT_ACCOUNT));
		} catch (Exception e) { 
		}
		return user;
	}

	/**
	 * Resets User.current and stores an empty string, which saveAccount treats as no earlier data.
	 */
	void clearAccount() {
		try { 
			resetCurrentUser();
			mConfig.put(Config.DEFAULT_ACCOUNT, "");
			mConfig.commit();
		} catch (Exception e) { }
	}

	/**
	 * Copies the fields into the existing User.current rather than replacing it, so code holding
	 * that object sees the change; null changes nothing.
	 */
	void updateCurrentUser(User user) {
		if (user!=null) {
			User.current.setCreateTime(user.getCreateTime());
			User.current.setId(user.getId());
			User.current.setPpid(user.getPpid());
			User.current.setLoginType(user.getLoginType());
			User.current.setThirdId(user.getThirdId());
		}
	}

	/**
	 * true reads the profile from the connected Plus client and continues a pending sign-in as
	 * Google or binds the Google id for a link; with no pending auth nothing more happens. false
	 * shows a status toast, unlocks the buttons and reports a failed Google auth on 182.
	 */
	void updateButtons(boolean isSignedIn) {
		if (isSignedIn) {
			mGooglePerson_Plus = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient_Plus);
			PassportLog.debug(TAG, "UpdateButtons onCompleted person:" + mGooglePerson_Plus);
			if (mPendingAuth != null) {
				if (!mPendingAuth.isLinkAction()) {
					doAuth(mPendingAuth.setAuthType(AuthType.Google));
				} else {
					bindingAccount(User.current.getPpid(), "4", mGooglePerson_Plus.getId());
				}
			}
		} else {
			if (mConnectionResult == null) {
				AndroidHelper.Toast(mCurrContext, R.string.com_galvabex_loading_status);
			} else {
				AndroidHelper.Toast(mCurrContext, R.string.com_galvabex_signed_out_status);
			}
			enablleAuthButton();
			uiHandler.sendMessage(uiHandler.obtainMessage(182,
					new Result(Result.FAILURE,"Error!",AuthType.Google)));
		}   
	}

	/**
	 * Replaces User.current with a blank user, unlike updateCurrentUser, which edits it in place.
	 */
	void resetCurrentUser() {
		User.current = new User();
	}

	/**
	 * Replays the waiting purchase through the public doBilling, so it passes the login check and
	 * the 300 ms billing rule again.
	 */
	void doPendingBilling() {		
		if (mPendingBill != null) {
			doBilling(mPendingBill.getServerId(),mPendingBill.getGameRoleId(),mPendingBill.getProductId(),
					mPendingBill.getExtraData(),mPendingBill.getBillType());
		}	
	}

	/**
	 * Asks the server for the product's payment config for this game and the chosen SIM operator;
	 * the ids go to AsyncTaskBillCenter as extra arguments for its next step.
	 */
	void billBillCenter(String serverId, String gameRoleId, String productId, String extraData) {
		PassportLog.debug(TAG, "billBillCenter(serverId:" + serverId + ",gameRoleId:" + gameRoleId
				+ ",productId:" + productId + ",extraData:" + extraData + ")");
		try {
			JSONObject callPara = new JSONObject();
			callPara.putOpt("sName", mConfig.optString(Config.APP_ID));
			callPara.putOpt("productId", productId);
			String operator = getMyOperator();
			PassportLog.debug(TAG,"Sim Operator:"+operator);
			callPara.putOpt("plmn", operator);
			String urlStr = mConfig.optString(Config.BASE_URI);
			String params = JsonUtils.getRequestJSON("GetPayProductConfig", callPara).toString();
			new AsyncTaskBillCenter(this).executeOnExecutor(Executors.newCachedThreadPool(), urlStr, params, 
					serverId,gameRoleId,productId,extraData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reuses the helper unless isNew asks for a new one, then starts setup. actionType names what
	 * to resume on success: -1 nothing, 1881 consume params[0], 1882 consume all owned, 188 buy
	 * with serverId, roleId, productId, currency and extraData, 1884 query. On failure the message
	 * goes to IABSetupResult and the action is dropped without a result to the game.
	 */
	void setupGoogleIAB(final int actionType,boolean isNew,final Object... params) {
		if (isNew||mHelper == null) {
			mHelper = new IabHelper(mCurrContext, mConfig.getGooglePlayIABRSAKey());
		}
		if (mHelper != null) {
			try {
				mHelper.enableDebugLogging(false);
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						try {
							PassportLog.debug(TAG, "Setup finished.");
							if (result.isFailure()) {
								PassportLog.debug(TAG, "Problem setting up in-app billing: " + result);
								IABSetupResult = result.getMessage();
							} else {
								PassportLog.debug(TAG, result.toString());
								mIabHelperIsEnabled = true;
								// Resume the action that was waiting for the setup.
								switch (actionType) {
								case -1:							
									break; 
								case 1882:
									ConsumeGoogleIABOwnedPurchases();
									break;
								case 1881:
									ConsumeGoogleIABOwnedPurchase((Purchase)params[0]);
									break;
								case 188:		
									billGoogleIAB(String.valueOf(params[0]),String.valueOf(params[1]),
											String.valueOf(params[2]),String.valueOf(params[3]),String.valueOf(params[4]));
									break;
								case 1884:	
									QueryGoogleIABOwnedPurchases();
									break;
								default:
									break;
								}
							}
						} catch (Exception e) {  }
					}
				});
			} catch (Exception e) {  }
		} else {
			uiHandler.sendMessage(uiHandler.obtainMessage(185, 
					new Result(Result.FAILURE,"IAB Initialization Error!",null)));
		}
	}
	
	/**
	 * Does nothing when IAB is off in config. Resolves the currency, then queries the inventory:
	 * an owned copy of the product is sent to the server to be consumed with havenext true,
	 * otherwise the purchase flow starts. Before setup, action 188 replays this call with the
	 * resolved currency.
	 */
	void billGoogleIAB(final String gameServerId, final String gameRoleId,final String productId,String currenci,final String extraData) {
		if (mConfig.isGooglePlayIABEnabled()) {
			final String currency = getCurrency(BillType.GoogleIAB, currenci);
			PassportLog.debug(TAG, "billGoogleIAB(gameServerId:"+gameServerId+",gameRoleId:"+gameRoleId
					+",productId:"+productId+",currency:"+currency+",extraData:"+extraData+")");	
			if (mIabHelperIsEnabled) {
				try {
					AndroidHelper.showProgressDialog(mCurrContext, "Checking...");
					mHelper.flagEndAsync();
					mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
						public void onQueryInventoryFinished(IabResult result, Inventory inv) {
							try {
								AndroidHelper.dismissProgressDialog();
								PassportLog.debug(TAG, "onQueryInventoryFinished()"
										+",result:"+result+",Owned.size:"+inv.getAllOwnedSkus().size());
								if (result.isFailure()) {
									uiHandler.sendMessage(uiHandler.obtainMessage(185,
											new Result(Result.FAILURE,result.getMessage(),null)));
								} else {
									// The Purchase starts as a copy of an owned one when there is
									// one, then gets game, server, ppid, role, product, currency
									// and extra data, which the server commit reads back.
									Purchase newPurchase = new Purchase();
									Purchase ownedPurchase = inv.getPurchase(productId);
									if (ownedPurchase != null) {
										newPurchase = new Purchase(ownedPurchase);
									}
									newPurchase.setmGName(mConfig.optString(Config.APP_ID));
									newPurchase.setServerId(gameServerId);
									newPurchase.setSource(User.current.getPpid());
									newPurchase.setUID(gameRoleId);
									newPurchase.setSku(productId);
									newPurchase.setCurrency(currency);
									newPurchase.setCparam(extraData);
									if (ownedPurchase != null) {
										launchConsumeFlow(newPurchase, true);
									} else {
										launchPurchaseFlow(newPurchase);
									}								
								}
							} catch (Exception e) {  }
						}
					});
				} catch (Exception e) {}
			} else {
				setupGoogleIAB(188, false, gameServerId, gameRoleId, productId, currency, extraData);
			}
		}
	}

	/**
	 * Uses request code 188 so onActivityResult passes the result to the helper. The payload joins
	 * serverId, ppid, roleId, product, currency and extra data with ┇ in that order, for
	 * CommitGoogleIAB to split by index. Response -1005 is reported as CANCELED, other failures as
	 * FAILURE, and success moves on to the server commit and consume.
	 */
	void launchPurchaseFlow(Purchase newPurchase) {
		try {
			mHelper.flagEndAsync();
			mHelper.launchPurchaseFlow(mCurrActivity, newPurchase.getSku(), "inapp", 
					188, new IabHelper.OnIabPurchaseFinishedListener() {
				public void onIabPurchaseFinished(IabResult result, Purchase ownedPurchase) {
					PassportLog.debug(TAG, "onIabPurchaseFinished(),result:" + result + ",ownedPurchase:" + ownedPurchase);
					try {
						if (result.isFailure()) {
							if (result.getResponse() == -1005) {
								uiHandler.sendMessage(uiHandler.obtainMessage(185,
										new Result(Result.CANCELED,result.getMessage(),null)));
							} else {
								uiHandler.sendMessage(uiHandler.obtainMessage(185,
										new Result(Result.FAILURE,result.getMessage(),null)));
							}
						} else {
							launchConsumeFlow(ownedPurchase, false);
						}
					} catch (Exception e) {	}
				}
			}, newPurchase.getServerId()+"┇"+newPurchase.getSource()+"┇"+newPurchase.getUID()+"┇"+
				newPurchase.getSku()+"┇"+newPurchase.getCurrency()+"┇"+newPurchase.getCparam());
		} catch (Exception e) {}	
	}

	/**
	 * havenext goes to AsyncTaskIABConsume unchanged: true for an owned purchase found before
	 * buying, false right after a new purchase. An error starting the task is reported on 185.
	 */
	void launchConsumeFlow(Purchase newPurchase,boolean havenext) {
		try {
			String urlStr = mConfig.optString(Config.BILL_BASE_URI);
			new AsyncTaskIABConsume(this).executeOnExecutor(Executors.newCachedThreadPool(), urlStr, newPurchase, havenext);
		} catch (Exception e) {
			uiHandler.sendMessage(uiHandler.obtainMessage(185, 
					new Result(Result.FAILURE, e.getMessage(), null)));			
		}
	}

	/**
	 * Order of choice: SimOperator from the debug file, then the device's SIM operator, then "-1".
	 * A missing or invalid debug file is only printed.
	 */
	String getMyOperator() {
		String simOperator = AndroidHelper.getSimOperator(mCurrContext);
		String operator = null;
		try {
			// A debug file on external storage may override the SIM operator.
			File root = new File(AndroidHelper.getExtraSDRoot() + "/" + "galvabex" + "/");
		    File debug = new File(root, "debug");
			JSONObject extra = new JSONObject(Http.readFile(debug));
			operator = extra.optString("SimOperator");
		} catch (Exception e2) { e2.printStackTrace(); }
	    if (StringUtils.isEmpty(operator)) {
			if (!StringUtils.isEmpty(simOperator)) {
				operator = simOperator;
			} else {
				operator = "-1";
			}
	    }
		return operator;
	}

	void removePendingAuth() {
		mPendingAuth = null;
	}

	void removePendingBill() {
		mPendingBill = null;
	}

	void onSignInButtonClicked() {
		mGoogleApiClient_Games.connect();
	}

	/**
	 * Both steps sit in try blocks, so a null or unconnected Games client is passed over.
	 */
	void onSignOutButtonClicked() {
		try {
			Games.signOut(mGoogleApiClient_Games);
		} catch (Exception e) { }
		try {
			if (mGoogleApiClient_Games.isConnected()) {
				mGoogleApiClient_Games.disconnect();
			}
		} catch (Exception e) { }
	}

	/**
	 * Refers to the Google Play Games connection only, not to the game account or Google+.
	 */
	public boolean isSignedIn() {
		return (mGoogleApiClient_Games != null && mGoogleApiClient_Games.isConnected());
	}

	/**
	 * When not signed in this only shows a simple dialog, whereas doShowAchievements offers
	 * sign-in and opens the screen after connecting; onShowLeaderboardsRequested below works the
	 * same way.
	 */
	public void onShowAchievementsRequested() {
		if (isSignedIn()) {
			mCurrActivity.startActivityForResult(
					Games.Achievements.getAchievementsIntent(mGoogleApiClient_Games),
					RC_UNUSED_GAMES);
		} else {
			BaseGameUtils.makeSimpleDialog(mCurrActivity,
					"Please sign in to view achievements.").show();
		}
	}

	public void onShowLeaderboardsRequested() {
		if (isSignedIn()) {
			mCurrActivity.startActivityForResult(
					Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient_Games),
					RC_UNUSED_GAMES);
		} else {
			BaseGameUtils.makeSimpleDialog(mCurrActivity,
					"Please sign in to view leaderboards.").show();
		}
	}
	
	/**
	 * When not signed in, the request is recorded and the user is asked to sign in;
	 * GamesConnCallback.onConnected opens the screen afterwards. doShowLeaderboards follows the
	 * same steps.
	 */
	public void doShowAchievements() {
		if (isSignedIn()) {
			mCurrActivity.startActivityForResult(
					Games.Achievements.getAchievementsIntent(mGoogleApiClient_Games),
					RC_UNUSED_GAMES);
		} else {
			pendingDisplay = PendingDisplay.GOOGLE_ACHIEVEMENTS;
			initGoogleApiClient_Games(false);		
		}
	}
	
	public void doShowLeaderboards() {
		if (isSignedIn()) {
			mCurrActivity.startActivityForResult(
					Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient_Games),
					RC_UNUSED_GAMES);
		} else {
			pendingDisplay = PendingDisplay.GOOGLE_LEADERBOARDS;
			initGoogleApiClient_Games(false);
		}
	}
		
	/**
	 * Resolves the resource id to the achievement id string before unlocking.
	 */
	public void achievementUnlock(int achievementResId, String fallbackString) {
		achievementUnlock(mCurrContext.getString(achievementResId), fallbackString);
	}

	/**
	 * When not signed in the unlock is not kept for later; only the fallback text is toasted, and
	 * an empty one shows nothing.
	 */
	public void achievementUnlock(String achievementId, String fallbackString) {
		if (isSignedIn()) {
			Games.Achievements.unlock(mGoogleApiClient_Games, achievementId);
		} else {
			if (!StringUtils.isEmpty(fallbackString)) {
				Toast.makeText(mCurrContext, fallbackString, Toast.LENGTH_LONG).show();
			}	
		}
	}

	public void achievementIncrement(int achievementResId, int numberOfSteps,String fallbackString) {
		achievementIncrement(mCurrContext.getString(achievementResId), numberOfSteps, fallbackString);
	}

	/**
	 * Same rules as achievementUnlock; the step count is sent as given.
	 */
	public void achievementIncrement(String achievementId, int numberOfSteps,String fallbackString) {
		if (isSignedIn()) {
			Games.Achievements.increment(mGoogleApiClient_Games, achievementId, numberOfSteps);
		} else {
			if (!StringUtils.isEmpty(fallbackString)) {
				Toast.makeText(mCurrContext, fallbackString, Toast.LENGTH_LONG).show();
			}	
		}
	}

	/**
	 * Shows a local toast only while Games is not signed in.
	 */
	void achievementToast(String achievement) {
		if (!isSignedIn()) {
			Toast.makeText(mCurrContext, "Achievement: " + achievement, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Makes a blocking HTTP post, so it must run off the main thread. Splits the payload back into
	 * its six fields, for example "s1┇p9┇r7┇gem┇USD┇x" gives serverCode s1, source p9, uID r7,
	 * productId gem, currency USD and cparam x, and sends them with the signed data and signature.
	 * Success posts 185 with the billing and returns "true"; anything else posts a failure with
	 * the server error text or exception message and returns "false".
	 */
	String CommitGoogleIAB(String urlStr, Object purchase) {
		String msg = null;
		try {
			Purchase mPurchase = (Purchase)purchase;
			// payload: serverId┇source┇uID┇productId┇currency┇cparam
			String [] payloads = mPurchase.getDeveloperPayload().split("┇");
			JSONObject callPara = new JSONObject();
			callPara.putOpt("gName", mConfig.optString(Config.APP_ID));
			callPara.putOpt("serverCode", payloads[0]);		
			callPara.putOpt("source", payloads[1]);	
			callPara.putOpt("uID", payloads[2]);	
			callPara.putOpt("productId", payloads[3]);		
			callPara.putOpt(Constant.SIGNED_DATA, mPurchase.getOriginalJson());		
			callPara.putOpt(Constant.SIGNATURE, mPurchase.getSignature());			
			callPara.putOpt("currency", payloads[4]);	
			callPara.putOpt("cparam", payloads[5]);					
			String params = JsonUtils.getRequestJSON("inGooglePurchaseJson", callPara).toString();
			msg = Http.http_post(urlStr, params);	
			JSONObject response = new JSONObject(msg);
			Billing billing = Billing.parseBilling2(response);
			if (billing != null) {
				billing.setIabOrderId(mPurchase.getOrderId());
				billing.setServerId(payloads[0]);
				billing.setProductId(payloads[3]);
				billing.setCparam(payloads[5]);
				billing.setExtraData(payloads[5]);
			}
			// Besides a non-empty order id, error code -505 is the other answer counted as
			// success, so the purchase is still consumed.
			if ("-505".equals(billing.getErrorCode())) {
				PassportLog.debug(TAG, "Order have existed!. Will directly consume it!");
				uiHandler.sendMessage(uiHandler.obtainMessage(185,
						new Result(Result.SUCCESS,"success process",billing)));
				return "true";					
			}
			if (!StringUtils.isEmpty(billing.getOrderId())) {
				PassportLog.debug(TAG, "inGooglePurchaseJson commit success. orderid is "+billing.getOrderId());
				uiHandler.sendMessage(uiHandler.obtainMessage(185,
						new Result(Result.SUCCESS,"success process",billing)));
				return "true";
			}		
			msg = billing.getErrorInfo();
		} catch (Exception e) {
			e.printStackTrace();
			msg = e.getMessage();
		}
		uiHandler.sendMessage(uiHandler.obtainMessage(185,
                new Result(Result.FAILURE,msg,null)));
        return "false";
	}

	/**
	 * Every method is an empty default, so a game overrides only the results it needs. As a
	 * non-static inner class it is created from a service instance, for example service.new
	 * Callback() { ... }.
	 */
	public abstract class Callback {
		public void onDebugFinished(Result result,Object object) { }
		public void onInitFinished(Result result,Object object) { }
		public void onAuthFinished(Result result,User user) { }
		public void onShareFinished(Result result,String response) { }
		public void onBillingFinished(Result result,Billing billing) { }
		public void onQueryingFinished(Result result,List<Billing> billings) { }
		public void onDepositFinished(Result result,Deposit deposit) { }
		public void onBalanceFinished(Result result,Balance balance) { }
		public void onDeauthFinished(Result result,Object object) { }
		public void onRevokeFinished(Result result,Object object) { }
		public void onRequestFinished(Result result,RequestType requestType,String rawResponse) {}
		public void onAnythingFinished(Result result,String response) { }
	}
}
