/*
 * Shows the connected ring's serial number and alias and lets the user rename it. onStart shows
 * progress and queues two reads through the inherited dispatcher. The callbacks update the views,
 * hide progress and mark each call finished. A rename starts from Enter in the text field or from
 * the edit image, and is sent only when the text starts with the supported device name. mPrevAlias
 * holds the last accepted alias, and any invalid edit is reverted to it.
 */
package ex.dev.tool.ringcontrol;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import ex.dev.tool.ringcontrol.bluetooth.BaseSettingActivity;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.Request;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.Response;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.RingCall;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.RingInterface;

public class SetAliasActivity extends BaseSettingActivity implements RingInterface, RingCall.RingCallback{
	private final static String TAG = "SetAliasActivity";
	private String mStrAlias;
	private String mPrevAlias;
	private EditText mEditAlias;
	private TextView mTextSerialNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_set_alias);
		initView();
	}

	private void initView(){
		mTextSerialNumber = findViewById(R.id.text_serial_number);
		mEditAlias = findViewById(R.id.edit_alias);
		// Until the alias is read, an invalid edit puts back the bare device name.
		mPrevAlias = RingApplication.getSupportDeviceName();
		mEditAlias.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String currText = s.toString();
				// setText(mPrevAlias) fires this listener again with that same text, so returning
				// here keeps the revert from looping.
				if(currText.equalsIgnoreCase(mPrevAlias)) {
					return;
				}
				// A single inserted newline is treated as Enter: newlines are stripped, the rest
				// is validated and then renamed, e.g. "PM5 desk\n" becomes "PM5 desk".
				if(before == 0 && count == 1 && s.charAt(start) == '\n'){
					String text = s.toString().replaceAll("\n", "");
					if(!checkRenameFormat(text)){
						mEditAlias.setText(mPrevAlias);
						return;
					}
					mEditAlias.setText(text);
					setRename();
					return;
				}else{
					// Every other edit is checked as it happens: with the name "PM5", typing
					// "PM5x" is accepted but deleting down to "PM" is shorter than the prefix and
					// reverts.
					if(!checkRenameFormat(currText)){
						mEditAlias.setText(mPrevAlias);
						return;
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		((TextView)findViewById(R.id.textTitle)).setText(RingApplication.getSupportDeviceName() + " Information");
		
		findViewById(R.id.img_edit).setOnClickListener(v -> setRename());
	}
	
	private void setRename(){
		// The assignment inside the test stores the text even when validation fails; the success
		// and failure toasts both read mStrAlias.
		if(!checkRenameFormat(mStrAlias = mEditAlias.getText().toString())) return;
		showProgress("Processing...",false);
		Request request = new Request(mStrAlias);
		RingCall call = new RingCall(this, SET_DEVICE_NAME, request, this);
		mDispatcher.enqueue(call);
	}
	/*
	 * the alias must start with the supported device name
	 */
	private boolean checkRenameFormat(String alias){
		// The prefix test ignores case: with "PM5", "pm5-A" passes, while "PM" (too short) and
		// "Ring PM5" (wrong start) fail and show a toast.
		int supportDeviceLength = RingApplication.getSupportDeviceName().length();
		if( alias == null || alias.isEmpty()
			|| alias.length() < supportDeviceLength) {
			showToast("It should start with the name " + RingApplication.getSupportDeviceName(), true);
			return false;
		}else if( !alias.substring(0,supportDeviceLength)
				.equalsIgnoreCase(RingApplication.getSupportDeviceName())) {
			showToast("It should start with the name " + RingApplication.getSupportDeviceName(), true);
			return false;
		}
		return true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Progress is shown once for both reads, and the first response to arrive hides it.
		showProgress("Processing...",false);
		RingCall callSerial = new RingCall(this, GET_SERIAL_NUMBER, null,this);
		mDispatcher.enqueue(callSerial);
		RingCall call = new RingCall(this, GET_DEVICE_NAME, null,this);
		mDispatcher.enqueue(call);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult();
	}
	
	/**
	 * Hands the current bluetooth state back to the caller under "device_state", then closes the
	 * screen.
	 */
	private void setResult(){
		Intent intent = new Intent();
		intent.putExtra("device_state", getBluetoothState());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onResponseSuccess(RingCall call, Response response) {
		if(response.getRingInterface() == SET_DEVICE_NAME){
			showToast("Success rename device : " + mStrAlias,true);
			mPrevAlias = mStrAlias;
		}else if(response.getRingInterface() == GET_DEVICE_NAME){
			// A stored name without the required prefix is replaced by the bare device name.
			// mPrevAlias is set before setText so the listener's equality check returns at once.
			mPrevAlias = response.getStrResult();
			if(!checkRenameFormat(mPrevAlias)) mPrevAlias = RingApplication.getSupportDeviceName();
			mEditAlias.setText(mPrevAlias);
		}else if(response.getRingInterface() == GET_SERIAL_NUMBER){
			mTextSerialNumber.setText(response.getStrResult());
		}
		hideProgress();
		// Called after every response in both callbacks so the dispatcher can release the call.
		mDispatcher.finished(call);
	}

	@Override
	public void onResponseFail(RingCall call, Response response) {
		// Only a failed rename is reported; failed reads just hide progress.
		if(response.getRingInterface() == SET_DEVICE_NAME){
			showToast("Failed rename device : " + mStrAlias,true);
		}
		hideProgress();
		mDispatcher.finished(call);
	}

}
