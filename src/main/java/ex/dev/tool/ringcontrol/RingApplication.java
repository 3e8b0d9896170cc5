/*
 * Holds process-wide state shared by the app's screens in static fields, so every setter and
 * getter sees the same values for the life of the process. On creation it stores the application
 * context, registers itself for activity lifecycle callbacks, builds a fresh config entity and
 * rewrites a set of boolean preferences. A counter raised in onActivityStarted and lowered in
 * onActivityStopped tells whether any activity is visible. The trigger-key methods work only when
 * the manufacturer flag written at startup is true, and they create their helper lazily on first
 * use.
 */
package ex.dev.tool.ringcontrol;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import ex.dev.tool.ringcontrol.entity.BluetoothEntity;
import ex.dev.tool.ringcontrol.entity.NotificationEntity;
import ex.dev.tool.ringcontrol.entity.RingControlCfgEntity;
import ex.dev.tool.ringcontrol.entity.SystemEntity;
import ex.dev.tool.ringcontrol.scannersettings.symbologies.SymbologiesItem;
import ex.dev.tool.ringcontrol.util.DebugUtil;
import ex.dev.tool.ringcontrol.util.PreferenceUtil;
import ex.dev.tool.ringcontrol.util.TriggerKeyUtil;

import java.util.ArrayList;

public class RingApplication extends Application implements Application.ActivityLifecycleCallbacks{
	private static boolean isSilentUpdating;
	private static int mTerminator;
	private static int mBluetoothState;
	private static Context mContext;
	private final String TAG = "RingApplication";

	private static ArrayList<SymbologiesItem> mSymbologiesItems;
	private static BluetoothEntity mBluetoothItem;
	private static SystemEntity mSystemItem;
	private static NotificationEntity mNotificationItem;
	private static RingControlCfgEntity mRingControlCfgEntity;

	private static TriggerKeyUtil mScannerKeyUtil;

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored statically so instance and static methods alike can reach preferences without an
		// Activity; the trigger-key methods return early when it is null.
		mContext = getApplicationContext();
		registerActivityLifecycleCallbacks(this);
		// Built from the application context on every process start; setRingControlCfgEntity can
		// replace it later.
		setRingControlCfgEntityInitialize();
		// Runs on every process start, so these flags never carry over: batch start and welcome
		// are reset to false, first-run is set to true and the manufacturer flag is recomputed.
		setDefaultPreference();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
		DebugUtil.Log(TAG,"onActivityCreated ======== : " + running );
	}
	
	@Override
	public void onActivityStarted(Activity activity) {
		// Started and stopped calls come in pairs, so the count is the number of visible
		// activities: A starts (1), B starts (2), A stops (1) and the app still counts as
		// foreground.
		running++;
		DebugUtil.Log(TAG,"onActivityStarted ======== : " + running );
	}
	@Override
	public void onActivityResumed(Activity activity) {
		DebugUtil.Log(TAG,"onActivityResumed ======== : " + running );
	}

	@Override
	public void onActivityPaused(Activity activity) {
		DebugUtil.Log(TAG,"onActivityPaused ======== : " + running );
	}

	@Override
	public void onActivityStopped(Activity activity) {
		running--;
		DebugUtil.Log(TAG,"onActivityStopped ======== : " + running);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

	@Override
	public void onActivityDestroyed(Activity activity) {
		DebugUtil.Log(TAG,"onActivityDestroyed ======== : " + running );
	}

	/**
	 * True while at least one activity is between onStart and onStop; the counter is static, so
	 * every activity contributes to it.
	 */
	public boolean getAppForeground(){
		return running>0;
	}
	
	public static int getBluetoothState(){
		return mBluetoothState;
	}

	public static void setBluetoothStatus(int status){
		mBluetoothState = status;
	}
	
	public static boolean isSilentUpdating(){
		return isSilentUpdating;
	}
	
	public static void setIsSilentUpdating(boolean update){
		isSilentUpdating = update;
	}
	
	public static int getTerminator(){
		return mTerminator;
	}
	
	public static void setTerminator(int terminator){
		mTerminator = terminator;
	}

	private static String mSupportDeviceName;
	public static String getSupportDeviceName(){
		return mSupportDeviceName;
	}
	/**
	 * Reduces the reported name to one of three labels: "HHRS01-1234" gives "HHRS01", "PM5 Ring"
	 * gives "PM5", and null, empty or any other name gives "Ring Scanner". HHRS01 is tested first,
	 * so a name containing both tokens maps to HHRS01.
	 */
	public static void setSupportDeviceName(String name){
		if(name == null || name.isEmpty()) {
			mSupportDeviceName = "Ring Scanner";
		} else if (name.contains("HHRS01")) {
			mSupportDeviceName = "HHRS01";
		} else if(name.contains("PM5")) {
			mSupportDeviceName = "PM5";
		} else {
			mSupportDeviceName = "Ring Scanner";
		}
	}

	/**
	 * Instance accessors over static fields, so every caller shares one value; a factory reset
	 * sets these items to null, so readers must handle null.
	 */
	public void setSymbologiesItems(ArrayList<SymbologiesItem> symbologiesItems) {
		mSymbologiesItems = symbologiesItems;
	}

	public ArrayList<SymbologiesItem> getSymbologiesItems() {
		return mSymbologiesItems;
	}

	public void setNotificationItem(NotificationEntity notificationItem) {
		mNotificationItem = notificationItem;
	}

	public NotificationEntity getNotificationItem() {
		return mNotificationItem;
	}

	public void setSystemItem(SystemEntity systemItem) {
		mSystemItem = systemItem;
	}

	public SystemEntity getSystemItem() {
		return mSystemItem;
	}

	public void setBluetoothItem(BluetoothEntity bluetoothItem) {
		mBluetoothItem = bluetoothItem;
	}

	public BluetoothEntity getBluetoothItem() {
		return mBluetoothItem;
	}

	private void setRingControlCfgEntityInitialize() {
		mRingControlCfgEntity = new RingControlCfgEntity(getApplicationContext());
	}

	/**
	 * Replaces the shared config, and when its intent action is null or empty it reinitialises the
	 * wedge part from the stored context. The argument and its ring control entity must be
	 * non-null, since both are dereferenced.
	 */
	public void setRingControlCfgEntity(RingControlCfgEntity ringControlCfgEntity) {
		mRingControlCfgEntity = ringControlCfgEntity;
		if(mRingControlCfgEntity.getRingControlEntity().getIntent_action() == null ||
				mRingControlCfgEntity.getRingControlEntity().getIntent_action().isEmpty()){
			mRingControlCfgEntity.setRingControlEntityWedgeInitialize(mContext);
		}
	}

	public RingControlCfgEntity getRingControlCfgEntity() {
		return mRingControlCfgEntity;
	}

	public String getApplicationLabel() {
		return getString(R.string.app_name);
	}
	/**
	 * Static, so the foreground count covers every activity in the process.
	 */
	private static int running = 0;

	/**
	 * Does nothing unless the manufacturer flag is set; otherwise it forwards the requested state
	 * to the lazily created helper.
	 */
	public void setScannerKeyActivation(boolean state) {
		Log.e("RingApplication", "setScannerKeyActivation : " + state + ", context : " + mContext +
				", pointmobile : " + PreferenceUtil.getInstance(mContext).getBooleanPreference("PREFERENCE_POINTMOBILE"));
		if (mContext == null) {
			return;
		} else if(!PreferenceUtil.getInstance(mContext).getBooleanPreference("PREFERENCE_POINTMOBILE")) {
			return;
		}

		if (mScannerKeyUtil == null) {
			mScannerKeyUtil = new TriggerKeyUtil();
		}
		mScannerKeyUtil.setTriggerActivation(state);
	}

	/**
	 * Reports TRIGGER_NONE when there is no context or the manufacturer flag is false, and
	 * otherwise asks the lazily created helper.
	 */
	public TriggerKeyUtil.TriggerState getScannerKeyActivation() {
		Log.e("RingApplication", "getScannerKeyActivation  context : " + mContext +
				", pointmobile : " + PreferenceUtil.getInstance(mContext).getBooleanPreference("PREFERENCE_POINTMOBILE"));
		if (mContext == null) {
			return TriggerKeyUtil.TriggerState.TRIGGER_NONE;
		} else if(!PreferenceUtil.getInstance(mContext).getBooleanPreference("PREFERENCE_POINTMOBILE")) {
			return TriggerKeyUtil.TriggerState.TRIGGER_NONE;
		}

		if (mScannerKeyUtil == null) {
			mScannerKeyUtil = new TriggerKeyUtil();
		}
		return mScannerKeyUtil.isTriggerActivation();
	}

	private void setDefaultPreference() {
		PreferenceUtil.getInstance(mContext).putBooleanPreference("PREFERENCE_BATCH_START", false);
		PreferenceUtil.getInstance(mContext).putBooleanPreference("PREFERENCE_NEED_WELCOME", false);
		PreferenceUtil.getInstance(mContext).putBooleanPreference("PREFERENCE_APP_FIRST", true);
		// The comparison ignores case, so "pointmobile" and "PointMobile" both set the flag that
		// enables the trigger-key methods.
		PreferenceUtil.getInstance(mContext).putBooleanPreference("PREFERENCE_POINTMOBILE", Build.MANUFACTURER.equalsIgnoreCase("POINTMOBILE"));
	}
}
