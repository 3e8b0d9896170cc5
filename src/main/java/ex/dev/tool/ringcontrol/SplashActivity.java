/*
 * Launch screen that checks device prerequisites and then hands off to ConnectDeviceActivity.
 * onCreate stops early during a silent update or when there is no Bluetooth adapter, tries to turn
 * NFC on, and either asks for Bluetooth to be enabled or goes straight to checkGPSEnable.
 * checkGPSEnable, the location dialog, onActivityResult and onRequestPermissionsResult pass
 * control back and forth until setHandler is called. setHandler then delays the handoff, loads the
 * config and starts the next screen.
 */
package ex.dev.tool.ringcontrol;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ex.dev.tool.ringcontrol.bluetooth.BaseActivity;
import ex.dev.tool.ringcontrol.constant.RingConstant;
import ex.dev.tool.ringcontrol.entity.RingControlCfgEntity;
import ex.dev.tool.ringcontrol.util.ConfigUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SplashActivity extends BaseActivity {

    private final String TAG = "SplashActivity";
	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * Sent with every permission request and matched in onRequestPermissionsResult; results with
	 * any other code are ignored there.
	 */
	private static final int REQUEST_PERMISSION_CODE = 512;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);
		TextView mAppName = findViewById(R.id.textView_splash_main_name);
		mAppName.setText(getRingApplication().getApplicationLabel());

		// Checked before any hardware access, so a launch during a silent update closes without
		// touching Bluetooth or NFC.
		if (RingApplication.isSilentUpdating()) {
			showToast("Silent Updating...", true);
			finish();
			return;
		}

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			showToast("Bluetooth is not available", true);
			finish();
			return;
		}

		// NFC only produces toasts and never stops the launch, unlike a missing Bluetooth adapter.
		checkNFCEnable();
		if (!mBluetoothAdapter.isEnabled()) {
			Log.e(TAG, "Bluetooth is not Enabled");
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// REQUEST_ENABLE_BT comes back in onActivityResult: OK continues to the location check,
			// cancel finishes.
			startActivityForResult(enableBtIntent, RingConstant.REQUEST_ENABLE_BT);
		} else {
			checkGPSEnable();
		}
	}

	private void checkGPSEnable() {
		Log.e(TAG, "checkGPSEnable");
		// Writes the location mode before reading it, so isLocationEnabled sees the mode just
		// written: sensors only below API 28 (P), high accuracy from P on. Writing Settings.Secure
		// needs WRITE_SECURE_SETTINGS, and the platform throws SecurityException without it.
		Settings.Secure.putInt(getContentResolver(), Settings.Secure.LOCATION_MODE,
				Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? Settings.Secure.LOCATION_MODE_SENSORS_ONLY : Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);

		// While location is off, the dialog drives the flow. It resumes from REQUEST_ENABLE_GPS or
		// from cancel.
		if (!isLocationEnabled()) {
			Log.e(TAG, "isLocationEnabled false");
			showDialogNoGps();
			return;
		}

		// A false result means a system permission prompt is now pending, and
		// onRequestPermissionsResult continues the flow.
		if (checkPermission()) {
			setHandler();
		}
	}

	private void showDialogNoGps() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogGStyle);
		builder.setMessage(getString(R.string.not_active_location))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent gpsOptionsIntent = new Intent(
								android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// REQUEST_ENABLE_GPS re-runs checkGPSEnable whatever the result, so this dialog
						// can return until location is on.
						startActivityForResult(gpsOptionsIntent, RingConstant.REQUEST_ENABLE_GPS);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						showToast(getString(R.string.not_active_location), true);
						if (checkPermission()) {
							setHandler();
						}
					}
				});
		builder.show();
	}

	private void checkNFCEnable() {
		NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (mNfcAdapter == null) {
			showToast("NFC is not available", true);
		} else {
			if (!mNfcAdapter.isEnabled()) {
				if (!activateNfc()) {
					showToast("Please activate NFC", true);
				}
			}
		}
	}

	/**
	 * Calls the adapter's non-public "enable" method through reflection and returns the Boolean it
	 * gives back. With a null adapter, or when any reflection step throws, the exception is logged
	 * and the result stays false.
	 */
	private boolean activateNfc() {
		NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		Class<?> nfcManagerClass;
		Method nfcAdapterMethod;
		boolean isSuccess = false;
		if (mNfcAdapter != null) {
			try {
				nfcManagerClass = Class.forName(mNfcAdapter.getClass().getName());
				nfcAdapterMethod = nfcManagerClass.getDeclaredMethod("enable");
				nfcAdapterMethod.setAccessible(true);
				isSuccess = (Boolean) nfcAdapterMethod.invoke(mNfcAdapter);
			} catch (ClassNotFoundException e) {
				Log.e(TAG, Log.getStackTraceString(e));
			} catch (NoSuchMethodException e) {
				Log.e(TAG, Log.getStackTraceString(e));
			} catch (IllegalArgumentException e) {
				Log.e(TAG, Log.getStackTraceString(e));
			} catch (IllegalAccessException e) {
				Log.e(TAG, Log.getStackTraceString(e));
			} catch (InvocationTargetException e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}
		return isSuccess;
	}

	private boolean checkPermission() {
		Log.e(TAG, "checkPermission");
		// The whole array is passed with each request, so the system prompts for every missing
		// permission at once. Its order fixes the grantResults indices 0 to 3 checked in
		// onRequestPermissionsResult.
		String[] permission = { android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_COARSE_LOCATION,
				android.Manifest.permission.ACCESS_FINE_LOCATION };

		// Stops at the first missing permission. For example, with both storage permissions
		// granted and coarse location denied, the third check requests and returns false.
		if (ContextCompat.checkSelfPermission(this, permission[0]) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, permission, REQUEST_PERMISSION_CODE);
			return false;
		}

		if (ContextCompat.checkSelfPermission(this, permission[1]) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, permission, REQUEST_PERMISSION_CODE);
			return false;
		}

		if (ContextCompat.checkSelfPermission(this, permission[2]) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, permission, REQUEST_PERMISSION_CODE);
			return false;
		}

		if (ContextCompat.checkSelfPermission(this, permission[3]) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, permission, REQUEST_PERMISSION_CODE);
			return false;
		}

		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case REQUEST_PERMISSION_CODE:
			// An interrupted request delivers empty result arrays
			if (grantResults.length > 3
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED
					&& grantResults[2] == PackageManager.PERMISSION_GRANTED
					&& grantResults[3] == PackageManager.PERMISSION_GRANTED) {
				setHandler();
			} else {
				showToast("ExternalStorage or Location Permission is denied", false);
				finish();
			}
			break;
		}
	}

	/**
	 * The handoff runs about 2100 ms after this call: 2000 ms for the posted runnable plus 100 ms
	 * for the message. Message what 0x1001 is passed on as EXTRA_LAUNCHER.
	 */
	private void setHandler() {
		handler.postDelayed(() -> {
			handler.sendEmptyMessageDelayed(0x1001, 100);
		}, 2000);
	}

	/**
	 * dispatchMessage is overridden, so every message runs this code whatever its what value. A
	 * null config from ConfigUtil leaves the application's existing entity in place.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			RingControlCfgEntity ringControlCfgEntity = ConfigUtil.getRingControlJsonFile(SplashActivity.this);
			if (ringControlCfgEntity != null) {
				getRingApplication().setRingControlCfgEntity(ringControlCfgEntity);
			}
			Intent mIntent = new Intent();
			mIntent.setClass(SplashActivity.this, ConnectDeviceActivity.class);
			mIntent.putExtra("EXTRA_LAUNCHER", msg.what);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RingConstant.REQUEST_ENABLE_BT:
			if (resultCode == RESULT_OK) {
				checkGPSEnable();
			} else if (resultCode == RESULT_CANCELED) {
				showToast("An app wants to turn on Bluetooth", true);
				finish();
			}
			break;
		case RingConstant.REQUEST_ENABLE_GPS:
			checkGPSEnable();
			break;
		}
	}
}
