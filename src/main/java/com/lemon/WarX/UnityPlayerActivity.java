/*
 * Hosts the Unity player as the whole content view of an Android activity and bridges it to a
 * game-service SDK and to platform services. Each lifecycle callback goes first to the Unity
 * player, where it applies, and then to the SDK instance fetched in onCreate. That forwarding is
 * guarded by a null check because the fetch can fail. Unity-side code calls the public methods,
 * and most of them wrap a "methodId" JSON object and pass it to SdkMgr.ntExtendFunc. Results come
 * back later through SDK listeners, which call UnityPlayer.UnitySendMessage on the "CallbackUnity"
 * object. Static state (_instance, isFirstInit) is shared with callers that reach the activity
 * statically, and a battery receiver lives from onCreate until onDestroy.
 */
package com.lemon.WarX;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.netease.androidcrashhandler.MyCrashCallBack;
import com.netease.crashhunter.CrashHunter4U3D;
import com.netease.environment.EnvManager;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OnCodeScannerListener;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.OnQRCodeListener;
import com.netease.ntunisdk.base.OnQuerySkuDetailsListener;
import com.netease.ntunisdk.base.OnShareListener;
import com.netease.ntunisdk.base.OnWebViewListener;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SdkU3d;
import com.netease.ntunisdk.base.SkuDetailsInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.pushclient.NativePushManager;
import com.netease.pushclient.PushManager;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class UnityPlayerActivity extends Activity
{
	private static final String TAG = "Unity AndroidPlugin";
	
	/**
	 * Set in onCreate to the most recently created activity so static callers can reach it.
	 */
	public static UnityPlayerActivity  _instance = null ;
	
	/**
	 * Makes init replay handleOnStart/handleOnResume at most once per process; it stays true if
	 * getInst throws, so a later init retries.
	 */
	private static boolean isFirstInit = true;

	protected UnityPlayer mUnityPlayer;
	/**
	 * Stays null if SdkU3d.getInst throws one of the reflection exceptions caught in onCreate;
	 * lifecycle forwarding checks it before every use.
	 */
	private GamerInterface sdkU3d;
	/**
	 * Whole percent from the last battery broadcast, or -1 until one with valid level and scale
	 * arrives.
	 */
	private int batteryLevel = -1;
	private String m_upAddr = "unipush.x.netease.com:58910";
	/**
	 * Kept as a field so onDestroy can unregister the same receiver instance.
	 */
	private BroadcastReceiver batteryLevelRcvr;
	private IntentFilter batteryLevelFilter;

	/**
	 * True between onStart and onStop; public so other code can poll whether the game is visible.
	 */
	public boolean isRunningForeground = true;
	private PermissionsChecker _permissionsChecker;
	private WebViewListener mWebViewListener = new WebViewListener();
	/**
	 * Each of these flags makes its SDK listener register only once per activity instance.
	 */
	private Boolean mIsAddWebViewListener = false;
	private boolean mIsAddCreateQRCodeListener = false;
	private boolean mIsAddScanQRCodeListener = false;


	@Override protected void onCreate (Bundle savedInstanceState)
	{
		// Window features must be requested before setContentView adds content, otherwise the
		// platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		String cmdLine = getIntent().getStringExtra("unity");
		getIntent().putExtra("unity", cmdLine);

		// The Unity view becomes the entire content and takes focus so key events reach it.
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		_instance = this;
		_permissionsChecker = new PermissionsChecker(this);
		// Battery-changed is a sticky broadcast, so the receiver gets the current state soon after
		// registration and batteryLevel leaves -1 early.
		monitorBatteryState();

		// Reflection failures are only logged; sdkU3d then stays null and every lifecycle
		// forwarder below becomes a no-op.
		try {
			Log.d(TAG, "Get SdkU3d");
            sdkU3d = SdkU3d.getInst();
        } catch (IllegalArgumentException e) {
			e.printStackTrace();
        } catch (IllegalAccessException e) {
			e.printStackTrace();
        } catch (NoSuchFieldException e) {
			e.printStackTrace();
        } catch (ClassNotFoundException e) {
			e.printStackTrace();
        }

		// Initialises the review service that checkNickname and checkWords call synchronously
		// later.
		EnvManager.initSDK(getApplicationContext(), "YOUR_PROJECT_ID", "YOUR_ENV_SDK_KEY", "optsdk.gameyw.easebar.com");
		// Project info must be set before start so crash reports carry it.
		CrashHunter4U3D.setProjectInfo("YOUR_PROJECT_ID", "YOUR_CRASHHUNTER_APP_KEY");
		CrashHunter4U3D.start(this, new MyCrashCallBack() {
			@Override
			public void crashCallBack() {
				Log.d("CHU3D", "CHU3D CallBack");
			}
		});
		Log.d(TAG, "onCreate finish");
	    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		// Registered at creation so results of any later SKU query reach Unity.
		ntSetQuerySkuDetailListener();
	}

	/**
	 * Static entry point called from Unity; the work is posted to the UI thread of
	 * UnityPlayer.currentActivity. SdkU3d.init runs on every call, but the first successful call
	 * also sends handleOnStart and handleOnResume, so the SDK sees a start and resume even if the
	 * activity's own callbacks ran before init.
	 */
	public static void init()
	{
		Log.d(TAG, "init SdkU3d");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "init SdkU3d");
				SdkU3d.init();
                if(isFirstInit)
                {
                    try {
                        SdkU3d.getInst().handleOnStart();
                        SdkU3d.getInst().handleOnResume();
                        isFirstInit = false;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
			}
		});
	}

	/**
	 * Sends {"methodId":"ntSetRoleId","roleId":roleId}; ntSetRoleId simply delegates here.
	 */
	public void initGmSDK(String roleId)
	{
		DoExtendFunc("ntSetRoleId", "roleId", roleId);
	}

	/**
	 * Sends a JSON object holding only the method id, e.g. "ntStopRecord" becomes
	 * {"methodId":"ntStopRecord"}; a JSONException (null name) is logged and nothing is sent.
	 */
	private void DoExtendFunc(String funcName)
	{
		JSONObject params = new JSONObject();
		try {
			params.put("methodId", funcName);
			SdkMgr.getInst().ntExtendFunc(params.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one extra key, e.g. ("ntOpenGMPage","refer","") sends
	 * {"methodId":"ntOpenGMPage","refer":""}; with Android's JSONObject a null value removes the
	 * key, so only methodId is sent.
	 */
	private void DoExtendFunc(String funcName, String key, String value)
	{
		JSONObject params = new JSONObject();
		try {
			params.put("methodId", funcName);
			params.put(key, value);
			SdkMgr.getInst().ntExtendFunc(params.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * PushManager.init reports back asynchronously: the push service is started and its mode set
	 * only in onInitSuccess, and onInitFailed does nothing. Only exceptions thrown synchronously
	 * by init reach the catch block.
	 */
	public void initPushManager(){
		try {
			Log.d(TAG, "PushManager Init");
			PushManager.init(this, new PushManager.PushManagerCallback() {
				@Override
				public void onInitSuccess() {
					PushManager.startService();
					PushManager.setNiepushMode(1);
					Log.d(TAG, "devId=" + PushManager.getDevId());
				}

				@Override
				public void onInitFailed(String msg) {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "PushManager Init Failed");
		}
	}
	
	public void ntSetRoleId(String roleId)
	{
		initGmSDK(roleId);
	}

	public void gmSdkSetToken(String token){
		DoExtendFunc("ntSetGenTokenResponse", "response", token);
	}

	/**
	 * The close listener is installed before the page opens so its onWebClose event is caught; an
	 * empty refer opens the default page.
	 */
	public void ntOpenGMPage() {
		SetGMPageCloseListener();
		DoExtendFunc("ntOpenGMPage","refer","");
	}

	public void ntOpenGMPageWithUrl(String url) {
		SetGMPageCloseListener();
		DoExtendFunc("ntOpenGMPage","refer", url);
	}

	/**
	 * Reports "finishInit" to the SDK; skipped when the SDK instance could not be obtained.
	 */
	public void uniSdkInitCallBack()
	{
		if (sdkU3d != null) {
			sdkU3d.ntCallbackSuccess("finishInit");
		}
	}

	/**
	 * Parses each extend-function callback and forwards only "onWebClose" to Unity's
	 * GmPageCloseListener with an empty message. "genToken" and other ids are ignored, and
	 * payloads that are not JSON are logged.
	 */
	private void SetGMPageCloseListener(){
		SdkMgr.getInst().setExtendFuncListener(new OnExtendFuncListener() {
			@Override
			public void onExtendFuncCall(String s) {
				try {
					JSONObject jsonObject = new JSONObject(s);
					String methodId = jsonObject.optString("methodId");
					if ("genToken".equals(methodId)){
					}else if ("onWebClose".equals(methodId)) {
						Log.d(TAG, "ntsetPageCloseListener");
						UnityPlayer.UnitySendMessage("CallbackUnity", "GmPageCloseListener", "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, 1);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent so later getIntent calls see the newest launch data.
		setIntent(intent);
		try {
			if (sdkU3d != null) {
				sdkU3d.handleOnNewIntent(intent);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public String getPushManagerDevId()
	{
		return  PushManager.getDevId();
	}

	/**
	 * Creates, schedules and starts a one-shot local notification keyed by unique_code, in that
	 * order, with the time zone fixed to GMT+8; delay is passed unchanged to setOnceLater.
	 */
	public void setLocalNiePushDelay(String unique_code,String iconURL,String content,int delay){
		NativePushManager.newAlarm(unique_code, iconURL, content, "GMT+8");
		NativePushManager.setOnceLater(unique_code, delay);
		NativePushManager.startAlarm(unique_code);
	}

	@Override
	@SuppressLint("Override")
	public  void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Every result goes to both the push manager and SdkMgr, whatever the request code.
		PushManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
		SdkMgr.getInst().handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override protected void onDestroy ()
	{
		// Unregistering first matches the registration in onCreate; the Unity player is destroyed
		// before super.
		unregisterReceiver(batteryLevelRcvr);
		mUnityPlayer.destroy();
		super.onDestroy();
		// isFinishing is false when the system destroys the activity only to recreate it; only a
		// real finish tears down the SDK and ends the process, so nothing after System.exit runs.
		if (isFinishing()) {
			Log.i(TAG, "application onDestroy");
			SdkU3d.destroyInst();
			System.exit(0);
		}
	}
	
	@Override protected void onPause()
	{
		Log.e(TAG, "onPause.start");
		super.onPause();
		// Unity pauses after super, then the SDK is told; SDK exceptions other than
		// IllegalArgumentException propagate.
		mUnityPlayer.pause();
		try {
			if (sdkU3d != null) {
				sdkU3d.handleOnPause();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "onPause.end");
	}

	@Override protected void onResume()
	{
		Log.e(TAG, "onResume.start");
		super.onResume();
		mUnityPlayer.resume();
		// Every resume tells the SDK to hide its floating button.
		JSONObject floatWindows = new JSONObject();
		try {
			floatWindows.put("methodId", "ntSetFloatBtnVisible");
			floatWindows.put("visible", false);
			SdkMgr.getInst().ntExtendFunc(floatWindows.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (sdkU3d != null) {
				sdkU3d.handleOnResume();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "onResume.end");
	}

	@Override public void onLowMemory()
	{
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}

	@Override public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// Only the critical running level is passed to Unity; other levels go only to super.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL)
		{
			mUnityPlayer.lowMemory();
		}
	}

	@Override protected void onStart()
	{
		Log.e(TAG, "onStart.begin");
		super.onStart();
		// Set before the SDK hears of the start, so SDK code sees the flag already true.
		isRunningForeground = true;
		try {
			if (sdkU3d != null) {
				sdkU3d.handleOnStart();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "onStartEnd");
	}

	@Override protected void onRestart() {
		Log.e(TAG, "onRestart begin");
		super.onRestart();
		try {
			if (sdkU3d != null) {
				sdkU3d.handleOnRestart();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "onRestart end");
	}

	@Override protected void onStop() {
		Log.e(TAG, "onStop.begin");
		super.onStop();
		// Cleared once the activity is no longer visible.
		isRunningForeground = false;
		try {
			if (sdkU3d != null) {
				sdkU3d.handleOnStop();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "onStop.end");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (sdkU3d != null) {
				sdkU3d.handleOnActivityResult(requestCode, resultCode, data);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		try {
			if (sdkU3d != null) {
				sdkU3d.handleOnSaveInstanceState(bundle);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			if (sdkU3d != null) {
				sdkU3d.handleOnBackPressed();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
		try {
			if (sdkU3d != null) {
				sdkU3d.handleOnConfigurationChanged(newConfig);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
		try {
			if (sdkU3d != null) {
				sdkU3d.handleOnWindowFocusChanged(hasFocus);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// ACTION_MULTIPLE events (repeated keys or character strings) go straight to Unity; other
		// keys take normal dispatch and reach onKeyDown/onKeyUp, which also inject into Unity.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// The return value is Unity's, telling the framework whether the key was consumed.
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onTouchEvent(MotionEvent event)
	{
		// Touch and generic motion events go to Unity, whose return value says whether each was
		// consumed.
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}
	
	
	public void U3D_ShowToast1()
	{
		Toast.makeText(this, "U3D_ShowToast1", Toast.LENGTH_LONG).show();
	}

	public void U3D_ShowToast2(String s)
	{
		Toast.makeText(this, s, Toast.LENGTH_LONG).show();
	}

	public int U3D_GetValue()
	{
		// Returns this constant regardless of any state.
		return 99999;
	}

	private void monitorBatteryState()
	{
		// Percent is rawlevel*100/scale with integer division, e.g. level 45 of scale 50 gives 90,
		// and 199 of 200 gives 99. A missing level (-1) or a scale of 0 or less skips the update
		// and keeps the previous batteryLevel.
		batteryLevelRcvr = new BroadcastReceiver()
		{
			public void onReceive(Context context,Intent intent)
			{
				StringBuilder sb = new StringBuilder();
				int rawlevel = intent.getIntExtra("level", -1);
				int scale = intent.getIntExtra("scale", -1);
				int status = intent.getIntExtra("status", -1);
				int health = intent.getIntExtra("health", -1);
				int level = -1;
				if (rawlevel >= 0 && scale > 0)
				{
					level = (rawlevel * 100) / scale;
				}
				if (rawlevel >= 0 && scale > 0)
				{
					UnityPlayerActivity.this.batteryLevel = (rawlevel * 100) / scale;
				}

				sb.append("The phone");

				// Overheat takes precedence over status. Charging splits at 33 and 84 percent;
				// discharging and not-charging split at 0 and 1–33. A missing level of -1 falls
				// into the low band when charging and into the last band when discharging.
				if (BatteryManager.BATTERY_HEALTH_OVERHEAT == health)
				{
					sb.append("'s battery feels very hot!");
				}
				else
					{
					switch (status)
					{
					case BatteryManager.BATTERY_STATUS_UNKNOWN:

						sb.append("no battery.");
						break;
					case BatteryManager.BATTERY_STATUS_CHARGING:
						sb.append("'s battery");
						if (level <= 33)
						{
							sb.append(" is charging, battery level is low[" + level + "]");
						}
						else if (level <= 84)
						{
							sb.append(" is charging.[" + level + "]");
						}
						else
						{
							sb.append(" will be fully charged.");
						}
						break;
					case BatteryManager.BATTERY_STATUS_DISCHARGING:
					case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
						if (level == 0)
						{
							sb.append(" needs charging right away.");
						}
						else if (level > 0 && level <= 33)
						{
							sb.append(" is about ready to be recharged, battery level is low[" + level + "]");
						}
						else
						{
							sb.append("'s battery level is[" + level + "]");
						}
						break;
					case BatteryManager.BATTERY_STATUS_FULL:
						sb.append(" is fully charged.");
						break;

					default:
						sb.append("'s battery is indescribable!");
						break;
					}
				}

				sb.append(' ');
			}
		};
		batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryLevelRcvr, batteryLevelFilter);
	}
	
	/**
	 * Converts the stored percent to a 0–1 fraction, e.g. 90 gives 0.9; before the first valid
	 * broadcast it returns -0.01.
	 */
	public float GetBatteryLevel()
	{
		return batteryLevel /100.0f;
	}

	/**
	 * Hands the URL to whichever app handles ACTION_VIEW; failures such as no matching handler are
	 * logged and ignored.
	 */
	public void DownloadAPK(String url){
		try {
			Log.d(TAG, "DownloadAPK url: " + url);
			Uri uri = Uri.parse(url);
		    Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri); 
		    startActivity(downloadIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void InstallAPK(String filePath){
		Log.d(TAG,"InstallAPK SDK_INT = " +Build.VERSION.SDK_INT);
		// From API 24 on, file URIs cannot be shared with other apps, so a FileProvider content
		// URI is used. Its authority is packageName + ".provider" and must match the provider
		// declared for the app, and read permission on it is granted to the installer.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			try {
				Log.d(TAG,"InstallAPK PackageName = " + getApplicationContext().getPackageName());
				File apkFile = new File(filePath);
				Uri contentUri = FileProvider.getUriForFile(getApplicationContext(),
						getApplicationContext().getPackageName() + ".provider", apkFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				installIntent.setDataAndType(contentUri, getApplicationContext().getContentResolver().getType(contentUri));
				// Starting from the application context requires FLAG_ACTIVITY_NEW_TASK, which
				// both branches set.
				getApplicationContext().startActivity(installIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				Log.d(TAG,"InstallAPK path = " + filePath);
				File apkFile = new File(filePath);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				installIntent.setDataAndType(Uri.fromFile(apkFile), getMIMEType(apkFile));
				getApplicationContext().startActivity(installIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes the text after the last dot in lower case, e.g. "Game.APK" gives "apk". With no dot,
	 * lastIndexOf returns -1, so the whole name is used. MimeTypeMap returns null for unknown
	 * extensions.
	 */
	public String getMIMEType(File file) {
		String fileName = file.getName();
		String end = fileName
				.substring(fileName.lastIndexOf(".") + 1, fileName.length())
				.toLowerCase();
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
	}

	/**
	 * Sends voice initialisation with fixed server, user agent and uid values; any exception is
	 * swallowed without logging.
	 */
	public void InitVoice() {
		try {
			JSONObject param = new JSONObject();
			param.put("methodId", "ngVoiceInit");
			param.put("url", "https://voice-1.nie.netease.com:47690");
			param.put("useragent", "YOUR_VOICE_APP_ID");
			param.put("uid", "123");
			SdkMgr.getInst().ntExtendFunc(param.toString());
		} catch (Exception e) {
		}
	}

	/**
	 * Each voice method below is a thin DoExtendFunc wrapper; record and playback keys carry the
	 * file name or path as given.
	 */
	public void StatVoiceRecord(String FileName) {
		DoExtendFunc("ntStartRecord", "voiceFileName", FileName);
	}

	public void EndVoiceRecord() {
		DoExtendFunc("ntStopRecord");
	}

	public void CancelVoiceRecord() {
		DoExtendFunc("ntCancelRecord");
	}

	public void StopPlayVoice() {
		DoExtendFunc("ntStopPlayback");
	}

	public void PlayVoice(String FilePath) {
		DoExtendFunc("ntStartPlayback","voiceFilePath", FilePath);
	}

	public void TransLateVoiceFile(String FilePath) {
		DoExtendFunc("ntUploadVoiceFile", "filePath", FilePath);
	}

	public String getMobileIMEI(){
		// Each device-information getter below delegates to UniSdkUtils with the application
		// context and returns its value as is.
		return UniSdkUtils.getMobileIMEI(this.getApplicationContext());
	}

	public String getDeviceUDID(){
		return UniSdkUtils.getDeviceUDID(this.getApplicationContext());
	}

	public String getMacAddress(){
		return UniSdkUtils.getMacAddress(this.getApplicationContext());
	}

	public String getMobileVersion(){
		return UniSdkUtils.getMobileVersion();
	}

	/**
	 * Calls the review service synchronously and returns the integer "code" field of its JSON
	 * reply. Any failure, including a null or non-JSON reply or a missing code, yields 0, so 0
	 * also covers unparseable results. checkWords follows the same rule.
	 */
	public int checkNickname(String nickname){
		String result = EnvManager.reviewNickname(nickname);
		int resultCode = 0;
		try {
			JSONObject json= new JSONObject(result);
			resultCode = json.getInt("code");
		}catch (Exception e){}

		return resultCode;
	}

	public int checkWords(String text,String textType,String roleID){
		String result = EnvManager.reviewWords(text,textType,roleID);
		int resultCode = 0;
		try {
			JSONObject json= new JSONObject(result);
			resultCode = json.getInt("code");
		}catch (Exception e){}

		return resultCode;
	}

	public String getMobileIMSI(){
		return UniSdkUtils.getMobileIMSI(this.getApplicationContext());
	}

	public String getAppPackageName(){
		return UniSdkUtils.getAppPackageName(this.getApplicationContext());
	}

	/**
	 * True when the device reports no default light sensor.
	 */
	public boolean notHasLightSensorManager() {
        SensorManager sensorManager = (SensorManager) this.getApplicationContext().getSystemService(SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (null == sensor) {
            return true;
        } else {
            return false;
        }
	}

	/**
	 * Inserts a copy into the media store, titled with the file name and without a description,
	 * then broadcasts a media scan of the path. A FileNotFoundException is logged and the
	 * broadcast is still sent.
	 */
	public void SaveImageToGallery(String FilePath) {
		try {
			File file = new File(FilePath);
			try {
				MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), file.getAbsolutePath(), file.getName(), null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			Log.i("SaveImageToGallery", file.getPath()+"--"+ file.length());
			getApplicationContext().sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getPath())));
		} catch (Exception e) {
			Log.e("SaveImageToGallery", e.getMessage());
		}
	}

	/**
	 * Starts KillSelfService with the package name and a Delayed value of 1000, then kills this
	 * process at once, so relaunching is left entirely to that service.
	 */
	public void ReStartApp() {
		Intent intent = new Intent(this.getApplicationContext(), KillSelfService.class);
		intent.putExtra("PackageName",getApplication().getPackageName() );
		intent.putExtra("Delayed",1000 );
		getApplication().startService(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * The listener is set before the dialog is requested. Any extend-function callback, whatever
	 * its payload, sends RealNameVerifiedCallBack to Unity with an empty message.
	 */
	public void NtRealNameDialog(){
		SdkMgr.getInst().setExtendFuncListener(new OnExtendFuncListener() {

			@Override
			public void onExtendFuncCall(String s) {
				UnityPlayer.UnitySendMessage("CallbackUnity", "RealNameVerifiedCallBack","");
			}
		}, 1);
		SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"showRealnameDialog\"}");
	}
	
	/**
	 * The web view listener is registered lazily on the first open and never again for this
	 * activity.
	 */
	public void OnOpenWebView(String url){
		if (!mIsAddWebViewListener){
			Log.d(TAG, "Init WebViewListener");
			sdkU3d.setWebViewListener(mWebViewListener, 1);
			mIsAddWebViewListener = true;
		}
		sdkU3d.ntOpenWebView(url);
	}

	public void ntCloseWebView() {
		Log.d(TAG, "ntCloseWebView");
		sdkU3d.ntCloseWebView();
	}

	/**
	 * Forwards every JavaScript action from the web page to Unity's OnFinishWenjuan with the
	 * action name; data is only logged.
	 */
	private class WebViewListener implements OnWebViewListener {
		@Override
		public void OnWebViewNativeCall(String jsAction, String data) {
			Log.d(TAG, "OnWebViewNativeCall:" + jsAction);
			Log.e("OnWebViewNativeCall!!!", jsAction);
			UniSdkUtils.i(TAG, "OnWebViewNativeCall, action:"+ jsAction +", data: " + data);
			UnityPlayer.UnitySendMessage("CallbackUnity", "OnFinishWenjuan", jsAction);
		}

	}

	public void SetNtShareListener()
	{
		SdkMgr.getInst().setShareListener(new OnShareListener() {
			@Override
			public void onShareFinished(boolean success) {
				// Unity receives "0" for success and "-1" for failure.
				UnityPlayer.UnitySendMessage("CallbackUnity", "NtShareCallBack", Integer.toString(success ? 0 : -1));
			}
		}, 1);
	}

	/**
	 * Expects content, width, height, fileName and logoPath; getString and getInt throw on any
	 * missing field, so nothing is created and only the failure is logged. An empty logoPath
	 * selects the overload without a logo, e.g.
	 * {"content":"abc","width":200,"height":200,"fileName":"qr.png","logoPath":""} makes the
	 * four-argument call. The result path arrives later through OnCreateQRCode.
	 */
	public void ntCreateQRCode(String json)
	{
		Log.d(TAG,"ntCreateQRCode:" + json);
		ntSetCreateQRCodeListener();
		try{
			JSONObject jsonObject = new JSONObject(json);
			String content = jsonObject.getString("content");
			int width = jsonObject.getInt("width");
			int height = jsonObject.getInt("height");
			String fileName = jsonObject.getString("fileName");
			String logoPath = jsonObject.getString("logoPath");
			Log.d(TAG,"The Content is:" + content +
					"\tSize:" + Integer.toString(width) + "x" + Integer.toString(height) +
					"\tFileName:" + fileName +
					"\tLogoPath:" + logoPath
			);

			if(logoPath == null || logoPath.length() == 0)
			{
				Log.d(TAG,"CreateQRCode Without Logo");
				SdkMgr.getInst().ntCreateQRCode(content,width,height, fileName);
			}
			else{
				Log.d(TAG, "CreateQRCode With Logo");
				SdkMgr.getInst().ntCreateQRCode(content,width, height, fileName, logoPath);
			}
		}
		catch(JSONException e)
		{
			Log.d(TAG,"Decode Json Failed!");
			e.printStackTrace();
		}
	}

	public void ntScanQRCodeCamera()
	{
		ntSetScanQRCodeListener();
		// The file property is set on every call, empty for camera and "unisdk:recognize" for
		// album, so each scan mode states its own value before the scanner opens.
		SdkMgr.getInst().setPropStr("UNISDK_QRCODE_FILE", "");
		SdkMgr.getInst().ntPresentQRCodeScanner("",0);
	}

	public void ntScanQRCodeAlbum()
	{
		ntSetScanQRCodeListener();
		SdkMgr.getInst().setPropStr("UNISDK_QRCODE_FILE", "unisdk:recognize");
		SdkMgr.getInst().ntPresentQRCodeScanner("",0);
	}


	public void ntSetCreateQRCodeListener(){
		Log.d(TAG,"ntSetCreateQRCodeListener");
		// Guards against stacking a second create listener on repeated calls.
		if(mIsAddCreateQRCodeListener) {
			Log.d(TAG,"already add Create listener");
			return;
		}
		Log.d(TAG,"Try to add Create listener");
		mIsAddCreateQRCodeListener = true;
		OnQRCodeListener listener = new OnQRCodeListener() {
			@Override
			public void createQRCodeDone(String filePath) {
				Log.d(TAG,"OnQRCodeListener CallBack:" + filePath);
				UnityPlayer.UnitySendMessage("CallbackUnity","OnCreateQRCode",filePath);
			}
		};
		SdkMgr.getInst().setQRCodeListener(listener,1);
	}

	public void ntSetScanQRCodeListener(){
		if(mIsAddScanQRCodeListener)
		{
			return;
		}
		mIsAddScanQRCodeListener = true;
		OnCodeScannerListener listener = new OnCodeScannerListener() {
			@Override
			public void codeScannerFinish(int code, String result) {
				Log.d(TAG,"OnCodeScannerListenr CallBack arg0:" + code + "\t" + "arg1:" +result);
				UnityPlayer.UnitySendMessage("CallbackUnity", "OnScanQRCode", result);
			}
		};
		SdkMgr.getInst().setCodeScannerListener(listener,1);
	}

	private void ntSetQuerySkuDetailListener(){
		Log.d(TAG,"ntSetQuerySkuDetailListener");
		OnQuerySkuDetailsListener listener = new OnQuerySkuDetailsListener() {
			@Override
			public void querySkuDetailsFinished(List<SkuDetailsInfo> skuList) {
				Log.d(TAG,"OnQuerySkuDetailsListener CallBack Count:" + skuList.size());
				JSONArray arr = new JSONArray();
				try {
					for(int i=0; i<skuList.size(); i++)
					{
						SkuDetailsInfo obj = skuList.get(i);
						JSONObject json = new JSONObject();
						json.put("priceCurrencyCode",obj.getPriceCurrencyCode());
						json.put("title",obj.getTitle());
						json.put("priceAmountMicros",obj.getPriceAmountMicros());
						json.put("price",obj.getPrice());
						json.put("productId",obj.getProductId());
						json.put("description",obj.getDescription());
						arr.put(json);
					}
				}catch(JSONException e)
				{
					Log.d(TAG,"Generate json failed!");
					e.printStackTrace();
				}
				String str = arr.toString();
				Log.d(TAG,"Generate json string:" + str);
				UnityPlayer.UnitySendMessage("CallbackUnity","OnQuerySkuDetailsCallback",str);
			}
		};
		SdkMgr.getInst().setQuerySkuDetailsListener(listener,1);
	}

	public void CopyTextToClipboard(String text)
	{
		Log.d(TAG,"CopyTextToClipboard:" + text);
		// the clipboard service needs a looper on the calling thread
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		ClipData myClip = ClipData.newPlainText("data", text);
		myClipboard.setPrimaryClip(myClip);
	}

	/**
	 * The outer JSON needs eventName and eventJson fields; either missing logs the parse failure
	 * and no event is tracked, e.g. {"eventName":"level_up","eventJson":"{\"lv\":5}"}.
	 */
	public void ntAdTrackEvent(String json){
		Log.d(TAG,"ntAdTrackEvent:" + json);
		try{
			JSONObject jsonObject = new JSONObject(json);
			String eventName = jsonObject.getString("eventName");
			String eventJson = jsonObject.getString("eventJson");
			SdkMgr.getInst().ntTrackCustomEvent(eventName,eventJson);
		}catch (JSONException e){
			Log.d(TAG,"Parse Json Str failed!");
			e.printStackTrace();
		}
	}
}
