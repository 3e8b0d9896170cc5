/*
 * Settings menu for the connected ring: each row opens a sub-screen, and one starts a factory
 * reset. On creation it pushes the stored auto-disconnection timeout to the alarm helper. The
 * screen closes through setResult, which returns the current bluetooth state to the caller. That
 * happens on back press, when the base class reports state 4, or after a successful reset. A reset
 * is confirmed in a dialog and sent through the inherited dispatcher only while the state is 3. On
 * success it waits five seconds, then clears the cached symbology, notification and system items
 * in RingApplication.
 */
package ex.dev.tool.ringcontrol;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import ex.dev.tool.ringcontrol.bluetooth.BaseSettingActivity;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.Response;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.RingCall;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.RingInterface;
import ex.dev.tool.ringcontrol.constant.RingConstant;
import ex.dev.tool.ringcontrol.scannersettings.bluetooth.BluetoothActivity;
import ex.dev.tool.ringcontrol.scannersettings.notification.NotificationActivity;
import ex.dev.tool.ringcontrol.scannersettings.symbologies.SymbologiesListActivity;
import ex.dev.tool.ringcontrol.scannersettings.system.SystemActivity;
import ex.dev.tool.ringcontrol.util.AutoDisconnectionAlarmHelper;
import ex.dev.tool.ringcontrol.util.PreferenceUtil;
import ex.dev.tool.ringcontrol.wedge.WedgeSettingsActivity;

public class SettingActivity extends BaseSettingActivity implements RingInterface {
	private static final String TAG = "SettingActivity";
	private AlertDialog mFactoryResetDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);
		initView();
		// Re-applied each time this screen is created, falling back to the default constant when
		// nothing is stored.
		setAutoDisconnectionTimeout();
	}

	private void initView() {
		findViewById(R.id.linear_firmware_update).setOnClickListener(mOnclickListener);
		findViewById(R.id.linear_config_update).setOnClickListener(mOnclickListener);
		findViewById(R.id.linear_set_alias).setOnClickListener(mOnclickListener);
		findViewById(R.id.linear_factory_reset).setOnClickListener(mOnclickListener);

		findViewById(R.id.linear_symbol_settings).setOnClickListener(mOnclickListener);
		findViewById(R.id.linear_system_settings).setOnClickListener(mOnclickListener);
		findViewById(R.id.linear_bluetooth_settings).setOnClickListener(mOnclickListener);
		findViewById(R.id.linear_notification_settings).setOnClickListener(mOnclickListener);

		findViewById(R.id.linear_wedge_settings).setOnClickListener(mOnclickListener);
		// Forces the wedge row visible whatever visibility the layout gives it.
		findViewById(R.id.linear_wedge_settings).setVisibility(View.VISIBLE);
	}

	/**
	 * One listener dispatches on view id. The firmware and config rows open the same update screen
	 * and differ only in "extra_request_json" (false for firmware, true for config). Sub-screens
	 * are started without asking for a result, and clicks on other ids do nothing.
	 */
	private View.OnClickListener mOnclickListener = v -> {
		if(v.getId() == R.id.linear_firmware_update){
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), UpdateManagerActivity.class);
			intent.putExtra("extra_request_json", false);
			startActivity(intent);
		}else if(v.getId() == R.id.linear_config_update){
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), UpdateManagerActivity.class);
			intent.putExtra("extra_request_json", true);
			startActivity(intent);
		}else if(v.getId() == R.id.linear_set_alias){
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SetAliasActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.linear_factory_reset){
			factoryResetDialog();
		}else if(v.getId() == R.id.linear_system_settings){
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SystemActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.linear_bluetooth_settings){
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), BluetoothActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.linear_notification_settings){
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), NotificationActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.linear_symbol_settings){
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SymbologiesListActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.linear_wedge_settings){
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), WedgeSettingsActivity.class);
			startActivity(intent);
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult();
	}

	private void setResult() {
		Intent intent = new Intent();
		intent.putExtra("device_state",getBluetoothState());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void getBluetoothStatus(int state , BluetoothDevice device){
		super.getBluetoothStatus(state,device);
		// When the base class reports state 4, this screen closes and returns that state.
		if(state == 4){
			setResult();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void factoryResetDialog() {
		if (mFactoryResetDialog != null)
			mFactoryResetDialog = null;
		// Both buttons start with null listeners. The positive one is replaced in onShow, so OK
		// runs factoryReset without the dialog closing itself; the reset callbacks dismiss it.
		mFactoryResetDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).setTitle(R.string.factoryreset)
				.setMessage(R.string.factoryreset_message)
				.setPositiveButton(R.string.ok, null)
				.setNegativeButton(R.string.cancel, null).create();
		mFactoryResetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialog) {
				mFactoryResetDialog.getButton(DialogInterface.BUTTON_POSITIVE)
						.setTextColor(ContextCompat.getColor(SettingActivity.this, R.color.Green));
				mFactoryResetDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);
				// getButton is read inside onShow because the dialog's buttons exist only once it
				// is shown.
				Button b = mFactoryResetDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						factoryReset();
					}
				});
			}
		});
		mFactoryResetDialog.show();
	}

	private void factoryReset(){
		// With any state other than 3, nothing is sent and the confirmation dialog stays open.
		if(getBluetoothState() == 3){
			showProgress("Processing...", false);
			RingCall call = new RingCall(SettingActivity.this,
					FACTORY_RESET, null, new RingCall.RingCallback() {
				@Override
				public void onResponseSuccess(RingCall call, Response response) {
					// The call is released and the dialog dismissed at once, but the progress
					// indicator stays up during the delay below.
					mDispatcher.finished(call);
					mFactoryResetDialog.dismiss();
					// After 5000 ms the cached items are cleared, while the bluetooth item and
					// config entity are kept. State 4 is set, so setResult returns 4 to the
					// caller.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							hideProgress();
							showToast("Factory Reset success",true);
							getRingApplication().setSymbologiesItems(null);
							getRingApplication().setNotificationItem(null);
							getRingApplication().setSystemItem(null);
							setBluetoothState(4);
							setResult();
						}
					}, 5000);
				}
				@Override
				public void onResponseFail(RingCall call, Response response) {
					mDispatcher.finished(call);
					mFactoryResetDialog.dismiss();
					hideProgress();
					showToast("Factory Reset failed",true);
				}
			});
			mDispatcher.enqueue(call);
		}
	}
	private void setAutoDisconnectionTimeout() {
		// Read from the "BLUETOOTH_DISCONNECTION_TIMEOUT" preference with RingConstant's default,
		// then handed unchanged to the singleton helper.
		int timeout = PreferenceUtil.getInstance(SettingActivity.this)
				.getIntPreference("BLUETOOTH_DISCONNECTION_TIMEOUT",RingConstant.DEFAULT_BT_DISCONNECTION_TIMEOUT);
		Log.d(TAG, "Settings setAutoDisconnectionTimeout timeout : " + timeout);
		AutoDisconnectionAlarmHelper.getInstance(SettingActivity.this).setAutoDisconnectionTimeout(timeout);
	}

}
