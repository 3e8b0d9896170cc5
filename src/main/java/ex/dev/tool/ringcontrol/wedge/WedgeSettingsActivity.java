/*
 * Lets the user edit how scan results are delivered: a result type, a charset, and five custom
 * intent strings (action, category, decode extra, byte extra, source extra). Every edit goes into
 * the shared RingControlCfgEntity held by the ring application object, is set back on that object,
 * and is also written to PreferenceUtil under a fixed key. At startup, initView builds the two
 * spinners and their listeners and binds the five rows. initData then fills them from the current
 * entity. Row taps open a text dialog only while the stored result type is 3; confirmed text flows
 * through setCustomValue into the entity, the row label and the preferences.
 */
package ex.dev.tool.ringcontrol.wedge;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.bluetooth.BaseSettingActivity;
import ex.dev.tool.ringcontrol.entity.RingControlCfgEntity;
import ex.dev.tool.ringcontrol.util.PreferenceUtil;

public class WedgeSettingsActivity extends BaseSettingActivity implements View.OnClickListener {

    /**
     * Keys for the five custom intent rows; the same numbers select the branch in the title,
     * value, setter and popup switches, so they must stay distinct and in step across all of them.
     */
    private static final int CUSTOM_INTENT_ACTION   = 0;
    private static final int CUSTOM_INTENT_CATEGORY = 1;
    private static final int CUSTOM_INTENT_DECODE   = 2;
    private static final int CUSTOM_INTENT_BYTES    = 3;
    private static final int CUSTOM_INTENT_SOURCE   = 4;

    private PreferenceUtil mPreferenceUtil;
    /**
     * Numeric result type for each spinner position, in the same order as the labels in
     * wedge_mode_array, so a position can be turned straight into a stored value.
     */
    private int[] mWedgeResultType;
    private Spinner mCharsetSpinner;
    private Spinner mResultSpinner;
    private String[] mCharsetList;
    private LinearLayout mLinearCustomIntent;
    private LinearLayout mLinearCustomAction;
    private LinearLayout mLinearCustomCategory;
    private LinearLayout mLinearCustomDecode;
    private LinearLayout mLinearCustomBytes;
    private LinearLayout mLinearCustomSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedge_settings);
        // initView must come first: initData uses the spinners, mWedgeResultType, mCharsetList and
        // mPreferenceUtil, which are all set up there.
        initView();
        initData();
    }

    private void initView() {
        mPreferenceUtil = PreferenceUtil.getInstance(getApplicationContext());

        // The two spinner rows reuse one layout containing textItem and spinnerItem, so each child
        // is looked up inside its own row to keep the two rows apart.
        TextView textItem = findViewById(R.id.wedge_mode_spinner).findViewById(R.id.textItem);
        textItem.setText(getResources().getString(R.string.result_type));

        mResultSpinner = findViewById(R.id.wedge_mode_spinner).findViewById(R.id.spinnerItem);

        TextView textItemCharset = findViewById(R.id.charset_spinner).findViewById(R.id.textItem);
        textItemCharset.setText(getResources().getString(R.string.charset));

        mCharsetSpinner = findViewById(R.id.charset_spinner).findViewById(R.id.spinnerItem);

        String[] modeValues = getResources().getStringArray(R.array.wedge_mode_value_array);
        mWedgeResultType = new int[modeValues.length];
        int i = 0;
        // Each entry must parse as an int, or Integer.parseInt throws and the screen fails to
        // start; entry k becomes the value for spinner position k.
        for (String v : modeValues) {
            mWedgeResultType[i++] = Integer.parseInt(v);
        }

        String[] modes = getResources().getStringArray(R.array.wedge_mode_array);

        ArrayAdapter arrayAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, modes);

        mResultSpinner.setAdapter(arrayAdapter);

        mResultSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                RingControlCfgEntity ringControlCfgEntity =
                        getRingApplication().getRingControlCfgEntity();
                // The position is turned into a result type through the parallel array; for
                // example, position 2 stores mWedgeResultType[2], not 2 itself.
                int value = mWedgeResultType[i];
                // Refreshes the enabled state, then writes the same value into the entity, the
                // application object and the RESULT_TYPE preference so all three agree.
                setCustomIntentEnable(value);
                ringControlCfgEntity.getRingControlEntity().setResult_type(value);
                getRingApplication().setRingControlCfgEntity(ringControlCfgEntity);
                mPreferenceUtil.putIntPreference("RESULT_TYPE", value);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mCharsetList = getResources().getStringArray(R.array.wedge_charset_array);

        ArrayAdapter arrayAdapterCharset =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, mCharsetList);
        mCharsetSpinner.setAdapter(arrayAdapterCharset);
        mCharsetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                RingControlCfgEntity ringControlCfgEntity =
                        getRingApplication().getRingControlCfgEntity();
                // The charset name itself, not its position, is stored, so getCharsetSelection has
                // to search the list by name to restore it.
                ringControlCfgEntity.getRingControlEntity().setResult_charset(mCharsetList[i]);
                getRingApplication().setRingControlCfgEntity(ringControlCfgEntity);
                mPreferenceUtil.putStringPrefrence("RESULT_CHARSET", mCharsetList[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mLinearCustomIntent =
                findViewById(R.id.linear_custom_intent);

        mLinearCustomAction =
                findViewById(R.id.linear_custom_intent_action);
        mLinearCustomCategory =
                findViewById(R.id.linear_custom_intent_category);
        mLinearCustomDecode =
                findViewById(R.id.linear_custom_intent_decode);
        mLinearCustomBytes =
                findViewById(R.id.linear_custom_intent_decode_bytes);
        mLinearCustomSource =
                findViewById(R.id.linear_custom_intent_event_source);

        // All five rows share this activity's onClick, which tells them apart by view id.
        mLinearCustomAction.setOnClickListener(this);
        mLinearCustomCategory.setOnClickListener(this);
        mLinearCustomDecode.setOnClickListener(this);
        mLinearCustomBytes.setOnClickListener(this);
        mLinearCustomSource.setOnClickListener(this);
    }

    private void initData() {

        RingControlCfgEntity ringControlCfgEntity =
                getRingApplication().getRingControlCfgEntity();

        // With no entity nothing is filled, and the spinners keep their default first positions.
        if (ringControlCfgEntity != null) {
            // The stored result type is used as an index into mWedgeResultType, and the entry
            // found there becomes the spinner position. Changing a spinner selection can fire its
            // listener, which writes the value back to the entity and preferences.
            mResultSpinner.setSelection(mWedgeResultType[ringControlCfgEntity.getRingControlEntity().getResult_type()]);
            mCharsetSpinner.setSelection(getCharsetSelection(ringControlCfgEntity.getRingControlEntity().getResult_charset()));
            setCustomIntentEnable(ringControlCfgEntity.getRingControlEntity().getResult_type());
            // Each initData helper updates its row label and also rewrites its preference, so
            // preferences are brought in line with the entity every time the screen opens.
            initDataAction(ringControlCfgEntity);
            initDataCategory(ringControlCfgEntity);
            initDataDecode(ringControlCfgEntity);
            initDataDecodeBytes(ringControlCfgEntity);
            initDataSource(ringControlCfgEntity);
        }
    }

    /**
     * Also called by setCustomValue after an edit, so it does double duty as the refresh step for
     * the action row.
     */
    private void initDataAction(RingControlCfgEntity ringControlCfgEntity) {
        ((TextView) findViewById(R.id.text_custom_action)).setText(ringControlCfgEntity.getRingControlEntity().getIntent_action());
        mPreferenceUtil.putStringPrefrence("INTENT_ACTION", ringControlCfgEntity.getRingControlEntity().getIntent_action());
    }

    private void initDataCategory(RingControlCfgEntity ringControlCfgEntity) {
        ((TextView) findViewById(R.id.text_custom_category)).setText(ringControlCfgEntity.getRingControlEntity().getIntent_category());
        mPreferenceUtil.putStringPrefrence("INTENT_CATEGORY", ringControlCfgEntity.getRingControlEntity().getIntent_category());
    }

    private void initDataDecode(RingControlCfgEntity ringControlCfgEntity) {
        ((TextView) findViewById(R.id.text_custom_decode)).setText(ringControlCfgEntity.getRingControlEntity().getIntent_extra_decode_value());
        mPreferenceUtil.putStringPrefrence("INTENT_DECODE", ringControlCfgEntity.getRingControlEntity().getIntent_extra_decode_value());
    }

    private void initDataDecodeBytes(RingControlCfgEntity ringControlCfgEntity) {
        ((TextView) findViewById(R.id.text_custom_bytes)).setText(ringControlCfgEntity.getRingControlEntity().getIntent_extra_decode_byte_value());
        mPreferenceUtil.putStringPrefrence("INTENT_DECODE_BYTE", ringControlCfgEntity.getRingControlEntity().getIntent_extra_decode_byte_value());
    }

    private void initDataSource(RingControlCfgEntity ringControlCfgEntity) {
        ((TextView) findViewById(R.id.text_custom_source)).setText(ringControlCfgEntity.getRingControlEntity().getIntent_extra_source_of_scanner());
        mPreferenceUtil.putStringPrefrence("INTENT_SOURCE", ringControlCfgEntity.getRingControlEntity().getIntent_extra_source_of_scanner());
    }

    /**
     * Linear search without regard to case; for example, a stored value that differs from a list
     * entry only in letter case still selects that entry. A null value never matches, because
     * equalsIgnoreCase returns false for null, so it falls back to position 0, as does any unknown
     * name.
     */
    private int getCharsetSelection(String charSearch) {
        for(int i=0; i < mCharsetList.length; i++) {
            if(mCharsetList[i].equalsIgnoreCase(charSearch)) {
                return i;
            }
        }
        return 0;
    }

    // Result type 3 is the custom intent mode
    private void setCustomIntentEnable(int mode) {
        if (mode == 3) {
            setCustomIntentChildEnable(true);
        } else {
            setCustomIntentChildEnable(false);
        }
    }

    /**
     * Only the container's enabled flag changes; the rows stay clickable, so onClick checks the
     * result type itself before opening a dialog.
     */
    private void setCustomIntentChildEnable(boolean mode) {
        mLinearCustomIntent.setEnabled(mode);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void showCustomPopup(int type) {
        // Builds a single-line edit dialog pre-filled with the current value for the given row
        // type, titled by getCustomTitle.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final EditText input = new EditText(this);
        input.setText(getCustomValue(type));
        input.setPadding(50, 50, 50, 30);
        input.setTextColor(getColor(R.color.Black));
        builder.setTitle(getCustomTitle(type));
        builder.setView(input);
        // A null listener is set here only so the button exists; its real handler is attached in
        // onShow, since getButton returns null until the dialog is shown.
        builder.setPositiveButton("OK", null);
        builder.setNegativeButton(R.string.cancel, null);

        AlertDialog alertDialog = builder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {
                // Button colors are applied here for the same reason: the buttons only exist once
                // the dialog is showing.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(WedgeSettingsActivity.this, R.color.Green));
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED);
                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // For types other than category, empty input leaves the stored value
                        // unchanged, but the dialog still closes, so the user gets no error.
                        String extra = input.getText().toString();
                        // Only the category may be cleared with an empty value
                        if (extra.isEmpty() || extra.length() == 0) {
                            if (type == CUSTOM_INTENT_CATEGORY) {
                                setCustomValue(type, extra);
                            }
                        } else {
                            setCustomValue(type, extra);
                        }

                        // The replaced positive handler does not close the dialog by itself, so
                        // this dismiss is needed in every branch.
                        alertDialog.dismiss();
                    }
                });
            }
        });

        alertDialog.show();
    }

    /**
     * An unknown type gives an empty title rather than an error.
     */
    private String getCustomTitle(int type) {
        switch (type) {
            case CUSTOM_INTENT_ACTION:
                return getString(R.string.intent_action);
            case CUSTOM_INTENT_CATEGORY:
                return getString(R.string.intent_category);
            case CUSTOM_INTENT_DECODE:
                return getString(R.string.extra_decode);
            case CUSTOM_INTENT_BYTES:
                return getString(R.string.extra_bytes);
            case CUSTOM_INTENT_SOURCE:
                return getString(R.string.extra_source);
            default:
                return "";
        }
    }

    /**
     * Reads the entity without a null check, so it relies on the application already holding one.
     * An unknown type gives an empty string, which the dialog then shows as its starting text.
     */
    private String getCustomValue(int type) {
        RingControlCfgEntity ringControlCfgEntity =
                getRingApplication().getRingControlCfgEntity();

        switch (type) {
            case CUSTOM_INTENT_ACTION:
                return  ringControlCfgEntity.getRingControlEntity().getIntent_action();
            case CUSTOM_INTENT_CATEGORY:
                return  ringControlCfgEntity.getRingControlEntity().getIntent_category();
            case CUSTOM_INTENT_DECODE:
                return  ringControlCfgEntity.getRingControlEntity().getIntent_extra_decode_value();
            case CUSTOM_INTENT_BYTES:
                return  ringControlCfgEntity.getRingControlEntity().getIntent_extra_decode_byte_value();
            case CUSTOM_INTENT_SOURCE:
                return ringControlCfgEntity.getRingControlEntity().getIntent_extra_source_of_scanner();
            default:
                return "";
        }
    }

    /**
     * Writes one field of the shared entity, then calls the matching initData helper to refresh
     * the row label and its preference. An unknown type changes nothing, but the entity is still
     * set back on the application.
     */
    private void setCustomValue(int type, String extra) {
        RingControlCfgEntity ringControlCfgEntity =
                getRingApplication().getRingControlCfgEntity();

        switch (type) {
            case CUSTOM_INTENT_ACTION:
                ringControlCfgEntity.getRingControlEntity().setIntent_action(extra);
                initDataAction(ringControlCfgEntity);
                break;
            case CUSTOM_INTENT_CATEGORY:
                ringControlCfgEntity.getRingControlEntity().setIntent_category(extra);
                initDataCategory(ringControlCfgEntity);
                break;
            case CUSTOM_INTENT_DECODE:
                ringControlCfgEntity.getRingControlEntity().setIntent_extra_decode_value(extra);
                initDataDecode(ringControlCfgEntity);
                break;
            case CUSTOM_INTENT_BYTES:
                ringControlCfgEntity.getRingControlEntity().setIntent_extra_decode_byte_value(extra);
                initDataDecodeBytes(ringControlCfgEntity);
                break;
            case CUSTOM_INTENT_SOURCE:
                ringControlCfgEntity.getRingControlEntity().setIntent_extra_source_of_scanner(extra);
                initDataSource(ringControlCfgEntity);
                break;
        }
        // Setting the entity back keeps the application object's copy current even if the getter
        // returned a separate instance.
        getRingApplication().setRingControlCfgEntity(ringControlCfgEntity);
    }

    @Override
    public void onClick(View view) {
        RingControlCfgEntity ringControlCfgEntity = getRingApplication().getRingControlCfgEntity();

        // Custom intent values are editable only in the custom intent mode
        switch (ringControlCfgEntity.getRingControlEntity().getResult_type()) {
            case 3:
                break;
            default:
                return;
        }

        // Maps each row id to its custom intent key; any other id falls through and does nothing.
        switch (view.getId()) {
            case R.id.linear_custom_intent_action:
                showCustomPopup(CUSTOM_INTENT_ACTION);
                break;
            case R.id.linear_custom_intent_category:
                showCustomPopup(CUSTOM_INTENT_CATEGORY);
                break;
            case R.id.linear_custom_intent_decode:
                showCustomPopup(CUSTOM_INTENT_DECODE);
                break;
            case R.id.linear_custom_intent_decode_bytes:
                showCustomPopup(CUSTOM_INTENT_BYTES);
                break;
            case R.id.linear_custom_intent_event_source:
                showCustomPopup(CUSTOM_INTENT_SOURCE);
                break;

        }
    }
}
