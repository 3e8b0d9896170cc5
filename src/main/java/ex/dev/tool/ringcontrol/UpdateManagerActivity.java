/*
 * Screen that applies either the JSON settings file or an RFU firmware file to the connected ring
 * scanner. processIntent reads EXTRA_REQUEST_JSON to pick updateMode. That mode then decides the
 * labels, which autoupdate flag the switch shows, whether the RFU picker is visible and which
 * extras DialogUpdateFirmware receives. Pressing apply checks for a selected file in RFU mode and
 * for Bluetooth state 3. It then queries the battery through the shared dispatcher before
 * doAfterUpdateBatteryCheck and startUpdateFirmware run. The picker's result stores the chosen
 * file name in the application's shared config entity.
 */
package ex.dev.tool.ringcontrol;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.nbsp.materialfilepicker.MaterialFilePicker;

import ex.dev.tool.ringcontrol.bluetooth.BaseBluetoothActivity;
import ex.dev.tool.ringcontrol.bluetooth.BaseSettingActivity;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.Response;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.RingCall;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.RingInterface;
import ex.dev.tool.ringcontrol.dialog.DialogUpdateFirmware;
import ex.dev.tool.ringcontrol.entity.RingControlCfgEntity;
import ex.dev.tool.ringcontrol.util.DebugUtil;
import ex.dev.tool.ringcontrol.util.PreferenceUtil;
import ex.dev.tool.ringcontrol.util.SilentUpdateUtil;

import java.io.File;
import java.util.regex.Pattern;

public class UpdateManagerActivity extends BaseSettingActivity implements RingInterface {
	private static final String TAG = "UpdateManagerActivity";
	/**
	 * When this extra is absent, the default true selects JSON mode.
	 */
	public static final String EXTRA_REQUEST_JSON = "extra_request_json";
	private TextView mTextApply, mTextSelect, mTextRfuFile, mTextUpdateDes;
	/**
	 * Request code for the file picker. onActivityResult reads the file path only for this code.
	 */
	private static final int REQUEST_FILE_RFU = 101;
	private Switch mSwitchAutoSync;
	private Button mUpdateButton;

	/**
	 * Set only in processIntent and null before it. initData and every click handler depend on it.
	 */
	private UpdateMode updateMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_manager);
		// Order matters: processIntent uses the views found here, and initData reads the
		// updateMode it sets.
		initView();
		processIntent(getIntent());
		initData();
	}

	private void initView() {
		findViewById(R.id.btn_rfu_load).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_apply_now).setOnClickListener(mOnClickListener);
		mTextApply = findViewById(R.id.text_apply);
		mTextSelect = findViewById(R.id.text_rfu_select);
		mTextRfuFile = findViewById(R.id.text_rfu_select_file);
		mTextUpdateDes = findViewById(R.id.update_des);
		mSwitchAutoSync = findViewById(R.id.switch_setting);
		mUpdateButton = findViewById(R.id.btn_apply_now);
	}

	private void processIntent(Intent intent) {
		boolean isRequestJson = intent.getBooleanExtra(EXTRA_REQUEST_JSON, true);
		if (isRequestJson) {
			updateMode = UpdateMode.UPDATE_JSON;
			mTextSelect.setVisibility(View.GONE);
			findViewById(R.id.linear_rfu_file).setVisibility(View.GONE);
			setTitle("Apply Ring Scanner Settings");
			mTextApply.setText(getResources().getString(R.string.apply_json));
			mTextUpdateDes.setText(getResources().getString(R.string.autoupdate_des_json));
			mUpdateButton.setText("Apply Now");
		} else {
			updateMode = UpdateMode.UPDATE_RFU;
			mTextSelect.setVisibility(View.VISIBLE);
			findViewById(R.id.linear_rfu_file).setVisibility(View.VISIBLE);
			setTitle("Update Ring Scanner F/W");
			mTextApply.setText(getResources().getString(R.string.apply_rfu));
			mTextSelect.setText(getResources().getString(R.string.select_rfu));
			mTextUpdateDes.setText(getResources().getString(R.string.autoupdate_des_rfu));
			mUpdateButton.setText("Update Now");
		}
	}

	private void initData() {
		if (updateMode == UpdateMode.UPDATE_JSON) {
			// The switch is checked only when the flag equals 1; any other value shows it
			// unchecked.
			mSwitchAutoSync.setChecked(getRingApplication().getRingControlCfgEntity().getRingControlEntity()
					.getRingscanner_json_autoupdate() == 1);
			setSwitchThumbColor(getRingApplication().getRingControlCfgEntity().getRingControlEntity()
					.getRingscanner_json_autoupdate() == 1);
		} else {
			mSwitchAutoSync.setChecked(getRingApplication().getRingControlCfgEntity().getRingControlEntity()
					.getRfu_autoupdate() == 1);
			setSwitchThumbColor(getRingApplication().getRingControlCfgEntity().getRingControlEntity()
					.getRfu_autoupdate() == 1);
			// Shows only the last path segment; "a/b/fw.rfu" shows "fw.rfu". A RingControl.json
			// without rfu_path leaves it null, and no file is shown.
			String rfuPath = getRingApplication().getRingControlCfgEntity().getRingControlEntity().getRfu_path();
			String[] temp = (rfuPath == null ? "" : rfuPath).split("/");
			// split never returns an empty array for a non-empty path, and for "" it returns a
			// one-element array, so the last index is always valid.
			mTextRfuFile.setText(temp[temp.length - 1]);
		}
	}

	private void setSwitchThumbColor(boolean isChecked) {
		// Only the unchecked state is styled: grey thumb and 0.4 alpha. A checked switch keeps the
		// layout's default look.
		if (!isChecked) {
			mSwitchAutoSync.setThumbTintList(ColorStateList.valueOf(Color.GRAY));
			mSwitchAutoSync.setAlpha(0.4f);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult();
	}

	private void setResult() {
		Intent resultIntent = new Intent();
		// device_state carries the raw Bluetooth state integer back to the calling activity.
		resultIntent.putExtra("device_state",
				RingApplication.getBluetoothState());
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_rfu_load) {
				openFilePicker();
			} else if (v.getId() == R.id.btn_apply_now) {
				// In JSON mode the file label is hidden and empty, so the empty check is applied
				// only to RFU.
				if (mTextRfuFile.getText().toString().isEmpty()) {
					if (updateMode == UpdateMode.UPDATE_RFU) {
						showToast(R.string.select_rfu, true);
						return;
					}
				}
				// 3 is the connected state
				if (RingApplication.getBluetoothState() != 3) {
					showToast("Bluetooth is disconnected", false);
					return;
				}

				showProgress("Battery checking...");
				RingCall call = new RingCall(UpdateManagerActivity.this, GET_BATTERY_INFO, null,
						new RingCall.RingCallback() {
							@Override
							public void onResponseSuccess(RingCall call, Response response) {
								// The call is released from the dispatcher first on both the
								// success and the failure path.
								BaseBluetoothActivity.mDispatcher.finished(call);
								if (response.getBatteryInfo() != null) {
									hideProgress();
									// canUpdateBatteryInfo gates the update. A false result shows
									// the warning instead of proceeding.
									if (canUpdateBatteryInfo(response.getBatteryInfo())) {
										doAfterUpdateBatteryCheck();
									} else {
										showWarningUpdate();
									}
								}
							}

							@Override
							public void onResponseFail(RingCall call, Response response) {
								hideProgress();
								BaseBluetoothActivity.mDispatcher.finished(call);
								showToast("Bluetooth communication with " + RingApplication.getSupportDeviceName() +
										" has failed.", true);
							}
						});
				BaseBluetoothActivity.mDispatcher.enqueue(call);
			}
		}
	};

	private void doAfterUpdateBatteryCheck() {
		// Only RFU needs location and an explicit confirmation. JSON goes straight to the update.
		if (updateMode == UpdateMode.UPDATE_RFU) {
			if (!isLocationEnabled()) {
				// With location off, only a device with PREFERENCE_POINTMOBILE set switches it on
				// here. Any other device stops with a toast.
				if (!PreferenceUtil.getInstance(this).getBooleanPreference("PREFERENCE_POINTMOBILE")) {
					showToast(getString(R.string.not_active_location), true);
					return;
				}
				// Same mode choice as the splash screen: sensors only below API 28, high accuracy
				// from P on.
				Settings.Secure.putInt(getContentResolver(), Settings.Secure.LOCATION_MODE,
						Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? Settings.Secure.LOCATION_MODE_SENSORS_ONLY : Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
			}
			showUpdateConfirmDialog();
		} else {
			startUpdateFirmware();
		}
	}

	private void showUpdateConfirmDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(UpdateManagerActivity.this, R.style.AlertDialogStyle)
				.setTitle(R.string.updating_firmware_title)
				.setMessage(R.string.updating_firmware_message)
				.setPositiveButton(R.string.ok, null)
				.setNegativeButton(R.string.cancel, null)
				.create();
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(UpdateManagerActivity.this,R.color.Green));
				alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.RED);

				// Replacing the button's listener after show keeps the dialog from closing on its
				// own. It is dismissed here after the update screen is started. The negative
				// button, with its null listener, closes the dialog by default.
				alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startUpdateFirmware();
						alertDialog.dismiss();
					}
				});
			}
		});
		alertDialog.show();
	}

	private void startUpdateFirmware() {
		Intent intent = new Intent(UpdateManagerActivity.this, DialogUpdateFirmware.class);
		String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String firmwarePath;
		if (updateMode == UpdateMode.UPDATE_RFU) {
			// The stored name is resolved under /RingControl/ on external storage. For example,
			// label "fw.rfu" gives "<external>/RingControl/fw.rfu".
			firmwarePath = fullPath + "/RingControl/" + mTextRfuFile.getText().toString();
		} else {
			firmwarePath = fullPath + "/RingControl/RingControl.json";
		}

		// The three keys swap by mode. The mode's own path key gets the path, the other mode's
		// path key gets SKIP, and its "only" key always gets the path.
		String updateKey = (updateMode == UpdateMode.UPDATE_JSON)
				? DialogUpdateFirmware.EXTRA_JSON_PATH : DialogUpdateFirmware.EXTRA_RFU_PATH;
		String skipKey = (updateMode == UpdateMode.UPDATE_JSON)
				? DialogUpdateFirmware.EXTRA_RFU_PATH : DialogUpdateFirmware.EXTRA_JSON_PATH;
		String onlyKey = (updateMode == UpdateMode.UPDATE_JSON)
				? DialogUpdateFirmware.EXTRA_JSON_ONLY : DialogUpdateFirmware.EXTRA_RFU_ONLY;

		File file = new File(firmwarePath);
		// A missing file leaves updateKey unset, while onlyKey still carries the path.
		if (file.exists()) {
			intent.putExtra(updateKey, firmwarePath);
		}

		intent.putExtra(skipKey, SilentUpdateUtil.SKIP);
		intent.putExtra(onlyKey, firmwarePath);
		intent.putExtra(DialogUpdateFirmware.EXTRA_ENFORCE_UPDATE, true);
		startActivity(intent);
	}

	private void openFilePicker() {
		// The picker starts at /RingControl/ and is rooted there. It lists only names ending in
		// .rfu in any letter case and shows hidden files.
		new MaterialFilePicker()
				.withActivity(this)
				.withRequestCode(REQUEST_FILE_RFU)
				.withFilter(Pattern.compile(".*\\.rfu$", Pattern.CASE_INSENSITIVE))
				.withFilterDirectories(false)
				.withHiddenFiles(true)
				.withPath(Environment.getExternalStorageDirectory().getPath()+"/RingControl/")
				.withRootPath(Environment.getExternalStorageDirectory().getPath()+"/RingControl/")
				.withTitle("Select RFU file")
				.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling the picker or any other non-OK result returns before data is read.
		if (resultCode != RESULT_OK) return;

		String fullPath = data.getStringExtra("result_file_path");
		DebugUtil.Log(TAG, "fullPath : " + fullPath);
		if (fullPath != null && !fullPath.isEmpty()) {
			RingControlCfgEntity ringControlCfgEntity = getRingApplication().getRingControlCfgEntity();
			if (requestCode == REQUEST_FILE_RFU) {
				String[] temp;
				// The last four characters are compared without regard to case. For example,
				// "/sdcard/RingControl/fw.RFU" gives ".RFU", which matches.
				String extension = fullPath.substring(fullPath.length() - 4);
				File file = new File(fullPath);
				if (extension.toLowerCase().equalsIgnoreCase(".rfu") && file.exists()) {
					temp = fullPath.split("/");
					mTextRfuFile.setText(temp[temp.length - 1]);
					// Only the file name is stored, not the full path. startUpdateFirmware
					// rebuilds the path under /RingControl/.
					ringControlCfgEntity.getRingControlEntity().setRfu_path(temp[temp.length - 1]);
					getRingApplication().setRingControlCfgEntity(ringControlCfgEntity);
				} else {
					// An invalid choice clears both the label and the stored path, so a later RFU
					// apply asks for a file again.
					mTextRfuFile.setText("");
					ringControlCfgEntity.getRingControlEntity().setRfu_path("");
					getRingApplication().setRingControlCfgEntity(ringControlCfgEntity);
					showToast(R.string.select_rfu, true);
				}
			}
		} else {
			showToast("Find RFU file in the default path : /RingControl", true);
		}
	}

	private enum UpdateMode { UPDATE_JSON, UPDATE_RFU }
}
