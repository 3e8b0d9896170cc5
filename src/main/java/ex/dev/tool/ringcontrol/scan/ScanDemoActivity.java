/*
 * Runs a scan demo screen: it binds to RingService, triggers a scan when the button is pressed,
 * and lists the decoded barcodes that the service calls back with, counting repeats of each value.
 * Single reads and batch records both pass through getEncodeData, which decodes bytes with the
 * configured charset, and then through addScanItem, which updates the count map, the item list and
 * the adapter on the UI thread. Batch records also drive a modal progress dialog. A 5 second
 * watchdog (batchLoss) reports data loss when the next record does not arrive in time. A 2 second
 * timer re-enables the scan button when no data comes after a trigger.
 */
package ex.dev.tool.ringcontrol.scan;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.RingControlActivity;
import ex.dev.tool.ringcontrol.bluetooth.BaseBluetoothActivity;
import ex.dev.tool.ringcontrol.service.RingService;
import ex.dev.tool.ringcontrol.util.DebugUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ScanDemoActivity extends BaseBluetoothActivity {
	private final static String TAG = "ScanDemoActivity";

	private TextView mTextScanInfo;
	private TextView mTextType;
	private Button mBtnScanStart;

	private TextView mTextTotalCount;
	private TextView mTextTotalReadCount;
	/**
	 * mTotalCount counts distinct values and mTotalReadCount counts every read, including repeats;
	 * updateTotalCount shows both and resetData zeroes them.
	 */
	private int mTotalCount = 0;
	private int mTotalReadCount = 0;

	private RecyclerView mRecyScanResult;
	private ScanResultAdapter mScanAdapter;
	/**
	 * Re-enables the scan button 2 seconds after a trigger; resetTimer cancels it when data
	 * arrives or a new scan starts.
	 */
	private Timer mScanTimer;

	/**
	 * Maps each scan value to its read count. The map and mScanItemList are created together on
	 * the first addScanItem, so both stay null until then. The list keeps first-seen order, and
	 * its index is the adapter position.
	 */
	private HashMap<String, Integer> mScanHash;
	private ArrayList<ScanItem> mScanItemList;
	/**
	 * Non-null while a batch progress dialog is open, and cbBatchData uses that to decide whether
	 * a record continues the current batch. mBatchTotalCount is the batch size reported with each
	 * record; a single barcode read sets it back to 0.
	 */
	private AlertDialog mBatchDialog = null;
	private int mBatchCount = 0;
	private int mBatchTotalCount = 0;

	private TextView mTextProgress;
	private ProgressBar mBatchProgressbar;

	/**
	 * Created on the main thread by the activity; it posts the batchLoss watchdog and the delayed
	 * dismissal of a finished batch dialog.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scandemo);
		setCustomActionBar(false);
		initView();
		// Binding is asynchronous, so mRingService stays null and no callbacks are registered
		// until onServiceConnected runs.
		startRingService();
	}

	private RingService mRingService;
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			RingService.RingServiceBinder ringServiceBinder = (RingService.RingServiceBinder) service;
			mRingService = ringServiceBinder.getService();
			mRingService.registerServiceCallback(mServiceLogCallback);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Removes the callback registration made in onServiceConnected before the reference is
			// dropped.
			mRingService.unregisterServiceCallback(mServiceLogCallback);
			mRingService = null;
		}

		private RingService.IRingServiceCallback mServiceLogCallback = new RingService.IRingServiceCallback() {

			@Override
			public void cbBluetoothFail() {

			}

			@Override
			public void cbScanDelay() {

			}

			@Override
			public void cbBluetoothStatus(int status, BluetoothDevice device) {
				// status 4 or 5 while a batch is still incomplete
				boolean isTransmitError = (status == 4) | (status == 5);

				// A non-zero total means a batch is under way. Example: with a total of 10 and 7
				// received the error dialog appears; at 10 of 10, or with a total of 0 after a
				// single read, it does not.
				if (isTransmitError && mBatchTotalCount != 0 && mBatchTotalCount != mBatchCount) {
					showTransmissionError();
				}
			}

			@Override
			public void cbBluetoothReceiver(Intent intent) {

			}

			@Override
			public void cbBarcodeData(byte[] data, int length) {
				DebugUtil.Log(TAG, "cbBarcodeData");
				// Data arrived, so the pending 2 second re-enable is cancelled; the button is
				// re-enabled directly below instead.
				resetTimer();

				String encodeData = getEncodeData(data);
				if (encodeData != null && encodeData.length() != 0)
					addScanItem(encodeData);
				setScanButtonEnable(true);
				// A single read clears batch state, so a later status 4 or 5 does not raise the
				// transmission error.
				mBatchTotalCount = 0;
			}

			@Override
			public void cbBatchData(byte[] data, int length, int count) {
				DebugUtil.Log(TAG, "cbBatchData batchCount = " + count);
				resetTimer();
				String encodeData = getEncodeData(data);
				setScanButtonEnable(true);
				// Every batch record carries the batch size. mBatchCount counts the records
				// received and drives the percentage in showTransmitProgress. A record that finds
				// no batch dialog open starts a new batch, so the count starts again.
				mBatchTotalCount = count;
				if (mBatchDialog == null) mBatchCount = 0;
				mBatchCount++;

				// Progress runs before the item is added and depends only on the count, so an
				// empty or undecodable record still advances the batch.
				showTransmitProgress();

				if (encodeData != null && encodeData.length() != 0)
					addScanItem(encodeData);
			}

			@Override
			public void cbLogDataEnd() {

			}

			@Override
			public void cbLogData(String message, int length) {

			}

			@Override
			public void cbLowStatus(int status, int Battery) {

			}
		};
	};

	private void startRingService() {
		// BIND_AUTO_CREATE creates the service if it is not running; onDestroy releases the
		// binding.
		Intent ringSiviceIntent = new Intent(this, RingService.class);
		bindService(ringSiviceIntent, mServiceConnection, BIND_AUTO_CREATE);
	}

	private void initView() {
		mTextType = findViewById(R.id.ViewBarType);
		mTextScanInfo = findViewById(R.id.ViewScanInfo);
		mBtnScanStart = findViewById(R.id.BtnScanStart);
		mBtnScanStart.setOnClickListener(mOnClickListener);

		mTextTotalCount = findViewById(R.id.text_total_count);
		mTextTotalReadCount = findViewById(R.id.text_total_read_count);

		mRecyScanResult = findViewById(R.id.scanResultRecyView);
		mScanAdapter = new ScanResultAdapter();
		// Below API 26 a wrapper layout manager with predictive item animations turned off is used
		// instead.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// 宣告 LinearLayoutManager
			mRecyScanResult.setLayoutManager(new LinearLayoutManager(this));
		} else {
			mRecyScanResult.setLayoutManager(new LinearLayoutManagerWrapper(this));
		}
		mRecyScanResult.setAdapter(mScanAdapter);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * LinearLayoutManager that reports no support for predictive item animations; initView uses it
	 * only on devices older than API 26.
	 */
	private class LinearLayoutManagerWrapper extends LinearLayoutManager {
		public LinearLayoutManagerWrapper(Context context) {
			super(context);
		}

		public LinearLayoutManagerWrapper(Context context, int orientation, boolean reverseLayout) {
			super(context, orientation, reverseLayout);
		}

		public LinearLayoutManagerWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
			super(context, attrs, defStyleAttr, defStyleRes);
		}

		@Override
		public boolean supportsPredictiveItemAnimations() {
			return false;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		DebugUtil.Log(TAG, "onDestroy");
		super.onDestroy();
		// Cancels the timer and clears the counters and stored scans before unbinding from the
		// service.
		resetData();
		unbindService(mServiceConnection);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.BtnScanStart:
				setScanButtonEnable(false);
				startScan();
				break;
			}

		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// This is the class's own no-argument setResult, not the activity result API: it opens
		// RingControlActivity and finishes this screen.
		setResult();
	}

	private void setResult() {
		Intent intent = new Intent(this, RingControlActivity.class);
		// CLEAR_TOP removes any activities above an existing RingControlActivity in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		ScanDemoActivity.this.finish();
	}

	private void startScan() {
		// Any Bluetooth state other than 3 sends the user back to RingControlActivity instead of
		// scanning.
		if (getBluetoothState() != 3) {
			setResult();
			return;
		}

		// -1 and -3 are the failure codes handled here, and each re-enables the button; any other
		// value counts as success.
		int result = mRingManager.setScanTriggerOn();
		if (result == -1) {
			showToast("Failed scan trigger", false);
			setScanButtonEnable(true);
		} else if (result == -3) {
			showToast("Not Connected trigger", false);
			setScanButtonEnable(true);
		} else {
			// The previous timer is cancelled first so only one re-enable is pending. The task
			// runs on the Timer's own thread, which is why setScanButtonEnable posts to the UI
			// thread.
			resetTimer();
			mScanTimer = new Timer();
			mScanTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					setScanButtonEnable(true);
				}
			}, 2000);
		}
	}

	/**
	 * Does nothing when no timer is pending; cancel discards a scheduled re-enable.
	 */
	private void resetTimer() {
		if (mScanTimer != null) {
			mScanTimer.cancel();
			mScanTimer = null;
		}
	}

	/**
	 * Zeroes the counters and empties the map and list, which may still be null if nothing was
	 * scanned.
	 */
	private void resetData() {
		resetTimer();
		mTotalCount = 0;
		mTotalReadCount = 0;
		if (mScanItemList != null)
			mScanItemList.clear();

		if (mScanHash != null)
			mScanHash.clear();
	}

	private void addScanItem(final String scanResult) {
		// Runs on the UI thread because it changes views and the list that the adapter reads.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int position;
				if (mScanHash == null) {
					mScanHash = new HashMap<>();
					mScanItemList = new ArrayList<>();
				}

				Integer value = mScanHash.get(scanResult);
				// A new value is counted as distinct, stored with count 1 and appended, so its
				// position is the last index. Example: reading A, B, A gives [A(1), B(1)] and then
				// A(2) at position 0, with 2 distinct values and 3 reads.
				if (value == null || mScanHash.size() == 0) {
					mTotalCount++;
					mScanHash.put(scanResult, 1);
					mScanItemList.add(new ScanItem(scanResult, 1));
					position = mScanItemList.size() - 1;
				} else {
					mScanHash.put(scanResult, value + 1);
					// For a repeat, the map takes the new count and the matching list item is
					// found by linear search and updated; a -1 position is only logged.
					position = getDuplItemPosition(scanResult);
					if (position != -1) {
						mScanItemList.get(position).setCount(value + 1);
					} else {
						DebugUtil.Log(TAG, "addScanItem position : " + position);
					}
				}

				mTotalReadCount++;

				updateTotalCount();

				// Passes the position that was touched so the adapter highlights that row and
				// refreshes the row highlighted before.
				mScanAdapter.setScanItemList(mScanItemList, position);
				mRecyScanResult.smoothScrollToPosition(position);
			}
		});

	}

	private void updateTotalCount() {
		mTextTotalCount.setText(mTotalCount + "");
		mTextTotalReadCount.setText(mTotalReadCount + "");
	}

	/**
	 * Returns the index of the first item equal to item, or -1 when none matches.
	 */
	private int getDuplItemPosition(String item) {
		int position = -1;
		for (int i = 0; i < mScanItemList.size(); i++) {
			if (mScanItemList.get(i).getScanValue().equals(item)) {
				position = i;
				break;
			}
		}
		return position;
	}

	private void setScanButtonEnable(final boolean isEnable) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mBtnScanStart.setEnabled(isEnable);
			}
		});
	}

	/**
	 * Decodes with the charset name from the ring configuration. Returns null when no charset is
	 * set or new String throws, for example on an unknown charset name; callers then add no item.
	 */
	private String getEncodeData(byte[] data) {
		String encodeData = null;
		String charsetData = getRingApplication().getRingControlCfgEntity().getRingControlEntity().getResult_charset();
		if (charsetData != null && !charsetData.isEmpty()) {
			try {
				encodeData = new String(data, charsetData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return encodeData;
	}

	/**
	 * Builds a non-cancelable dialog that shows the batch total, fixed from the record that
	 * created it. Its percent text and progress bar are kept in fields so that
	 * showTransmitProgress can update them.
	 */
	private AlertDialog createTransmitDlg() {
		LayoutInflater factory_input = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout dlgContentLayout = (LinearLayout) factory_input.inflate(R.layout.dialog_transmit_progress, null);

		TextView textTotal = dlgContentLayout.findViewById(R.id.text_total);
		textTotal.setText(getString(R.string.transmit_total, mBatchTotalCount));

		mTextProgress = dlgContentLayout.findViewById(R.id.text_percent);
		mBatchProgressbar = dlgContentLayout.findViewById(R.id.batch_progressbar);

		return new AlertDialog.Builder(this, R.style.AlertDialogGStyle)
				.setCancelable(false).setView(dlgContentLayout).create();

	}

	private void showTransmitProgress() {

		// Guards the division below; a reported size of 0 shows an error toast and no dialog.
		if (mBatchTotalCount == 0) {
			showToast("Error : Batch Count is 0", true);
			return;
		}

		if (mBatchDialog == null) {
			mBatchDialog = createTransmitDlg();
		}

		DebugUtil.Log(TAG, "showTransmitDlg count: " + mBatchCount + ", total: " + mBatchTotalCount);

		// Integer percent: 3 of 8 records gives 300 / 8 = 37. It reaches 100 only when mBatchCount
		// equals the total.
		int progress = mBatchCount * 100 / mBatchTotalCount;
		mTextProgress.setText(getString(R.string.transmit_percent, progress));
		mBatchProgressbar.setProgress(progress);

		// The dialog is not shown once the activity is finishing.
		if (!isFinishing()) {
			mBatchDialog.show();
		}

		// Each record cancels the previous watchdog. The last record schedules dismissal after 1
		// second; any other record restarts the 5 second loss timer.
		mHandler.removeCallbacks(batchLoss);
		if (progress == 100) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mBatchDialog != null) {
						mBatchDialog.dismiss();
						// Clearing the field makes the next batch record start its count again in
						// cbBatchData.
						mBatchDialog = null;
					}
				}
			}, 1000);
		} else {
			mHandler.postDelayed(batchLoss, 5000);
		}
	}

	private void showTransmissionError() {
		if (!isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogGStyle);
			builder.setTitle(getString(R.string.transmission_error));
			builder.setMessage(getString(R.string.transmission_error_content));
			builder.setPositiveButton("OK", null);
			builder.create().show();
		}
	}

	private void showBatchDataLoss() {
		if (!isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogGStyle);
			builder.setTitle(getString(R.string.batch_data_loss));
			builder.setMessage(getString(R.string.batch_data_loss_content));
			builder.setPositiveButton("OK", null);
			builder.create().show();
		}
	}

	/**
	 * Acts only while a dialog is open, so it does nothing once a completed batch's dialog has
	 * been dismissed.
	 */
	Runnable batchLoss = new Runnable() {
		@Override
		public void run() {
			if (mBatchDialog != null) {
				mBatchDialog.dismiss();
				mBatchDialog = null;
				showBatchDataLoss();
			}
		}
	};
}
