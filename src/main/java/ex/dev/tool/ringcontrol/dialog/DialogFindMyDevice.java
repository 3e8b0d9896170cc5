/*
 * Shows a title-less alert screen whose device image plays a shake animation, and closes itself
 * with RESULT_OK either when the OK button is tapped or once DISMISS_TIME milliseconds pass.
 * onCreate wires the button, starts the animation and schedules a one-shot Timer task. onStart
 * restarts the animation each time the screen becomes visible. onDestroy cancels the Timer so a
 * pending task cannot run after the activity is destroyed.
 */
package ex.dev.tool.ringcontrol.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageView;

import ex.dev.tool.ringcontrol.R;

import java.util.Timer;
import java.util.TimerTask;

public class DialogFindMyDevice extends Activity {

    /**
     * Delay in milliseconds before the screen closes itself, so 3000 gives three seconds.
     */
    public static final int DISMISS_TIME = 3000;

    private Timer mTimer;
    private AppCompatImageView mDeviceImgView;

    private static final String TAG = "DialogFindMyDevice";

    private View.OnClickListener mOnClickListener = view -> {
        if (view.getId() == R.id.btn_ok) {
            setResult(RESULT_OK);
            finish();
            // Passing 0 for both animations after finish() makes the screen disappear without a
            // closing transition.
            overridePendingTransition(0, 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_find_my_device);
        // Touches outside the window are ignored, so only the button or the timer can close it.
        setFinishOnTouchOutside(false);

        mDeviceImgView = findViewById(R.id.find_device_imgview);

        Animation shake = AnimationUtils.loadAnimation(this, R.anim.bell_shake);

        mDeviceImgView.startAnimation(shake);

        findViewById(R.id.btn_ok).setOnClickListener(mOnClickListener);

        mTimer = new Timer();

        // The task runs once on the Timer's own background thread, not the UI thread, and repeats
        // the button's close steps.
        mTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        DialogFindMyDevice.this.setResult(RESULT_OK);
                        DialogFindMyDevice.this.finish();
                        overridePendingTransition(0, 0);
                    }
                },
                DISMISS_TIME
        );
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.startFind();
    }

    private void startFind() {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.bell_shake);
        mDeviceImgView.startAnimation(shake);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check plus reset keeps a second onDestroy from cancelling a Timer that is
        // already gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
