/*
 * Shows a list of barcode symbology settings, one row per SymbologiesItem, and edits each item's
 * SymValueEntity as the user works the controls. A row expands when its item reports isSelected at
 * bind time. setChildView then hides every section, re-shows the switch, ID and min/max sections
 * named among the first item_count identifier types, and rebuilds the properties section (radios,
 * spinners, checkboxes, redundancy) from scratch. The control listeners read and write the shared
 * mSymbologiesItems list by position, and only the header switch of a collapsed row calls the send
 * listener. Turning on Trioptic and checking Code 32 on Code 39 are each refused while the other
 * is on.
 */
package ex.dev.tool.ringcontrol.scannersettings.symbologies;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.entity.SymValueEntity;
import ex.dev.tool.ringcontrol.scannersettings.InputFilterRange;
import ex.dev.tool.ringcontrol.scannersettings.SpinnerAdapter;
import ex.dev.tool.ringcontrol.util.DebugUtil;

import java.util.ArrayList;

public class SymbologiesAdapter extends RecyclerView.Adapter<SymbologiesAdapter.SymbologiesGroupHolder> {
	private final String TAG = "SymbologiesAdapter";
	private Context mContext;
	private LayoutInflater mInflater;
	private Resources mResource;
	/**
	 * The caller's list object itself is kept, not a copy, and positions into it are the adapter
	 * positions used by every listener below.
	 */
	private ArrayList<SymbologiesItem> mSymbologiesItems;
	/**
	 * Position of the last header tap, or -1 before any tap; the header switch uses it to report
	 * that earlier row through onCheckDiffSymbologies before sending its own row.
	 */
	private int lastSelectedPosition = -1;

	/**
	 * Receives the adapter position of a tapped row header. The adapter does not change isSelected
	 * itself, so whether a row expands follows whatever isSelected returns at the next bind.
	 */
	public interface OnSelectSymbologiesListener {
		void onSelectSymbologies(int position);
	}
	/**
	 * Both methods are called only from the header switch handler of a collapsed row:
	 * onCheckDiffSymbologies first, for the last tapped row if it is still selected, then
	 * onSendtoDeviceSymbologies for the row whose enable value was just written.
	 */
	public interface OnSendtoDeviceSymbologiesListener {
		void onSendtoDeviceSymbologies(int position);
		void onCheckDiffSymbologies(int position);
	}

	private OnSelectSymbologiesListener onSelectSymbologiesListener;
	private OnSendtoDeviceSymbologiesListener onSendtoDeviceSymbologiesListener;
	/**
	 * Bounds passed to InputFilterRange for the one-character ID field; in ASCII, 33 is '!' and
	 * 126 is '~', the printable range without the space.
	 */
	private static final int EDIT_ID_ASCII_MIN = 33;
	private static final int EDIT_ID_ASCII_MAX = 126;
	/**
	 * Stored radio values; getSymbologiesRadioId maps 0, 1 and 2 to radio_value_0, radio_value_1
	 * and radio_value_2, and setSymbologiesRadio maps the ids back.
	 */
	private static final int RADIO_VALUE_0 = 0;
	private static final int RADIO_VALUE_1 = 1;
	private static final int RADIO_VALUE_2 = 2;

	/**
	 * Keeps the given list object and rebinds every row; a null list shows zero rows through
	 * getItemCount.
	 */
	public void setSymbologiesItems(ArrayList<SymbologiesItem> items) {
		mSymbologiesItems = items;
		notifyDataSetChanged();
	}
	public void setOnSelectSymbologiesListener(OnSelectSymbologiesListener listener) {
		onSelectSymbologiesListener = listener;
	}
	public void setOnSendtoDeviceSymbologiesListener(OnSendtoDeviceSymbologiesListener listener) {
		onSendtoDeviceSymbologiesListener = listener;
	}
	@Override
	public SymbologiesGroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the row view itself; passing parent
		// still lets the row's layout parameters resolve.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_symbologies, parent, false);
		return new SymbologiesGroupHolder(view);
	}
	/**
	 * Caches the header views of one row; the child section controls are looked up again from
	 * itemView on each bind because the holder may now be showing a different position.
	 */
	public class SymbologiesGroupHolder extends RecyclerView.ViewHolder {
		private View itemView;
		private ImageView expandImage;
		private TextView groupName;
		private Switch switchEnable;
		private LinearLayout childLinearLayout;
		private LinearLayout titleLayout;
		public SymbologiesGroupHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			expandImage = itemView.findViewById(R.id.imageExpand);
			groupName = itemView.findViewById(R.id.text_symbol_name);
			switchEnable = itemView.findViewById(R.id.switchSymbologies);
			switchEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// bind and the child switch both call setChecked on this switch; only a real
					// press gets past here, so those programmatic updates never write the entity
					// or send anything.
					if (!buttonView.isPressed())
						return;
					int currentPos = getAdapterPosition();
					SymbologiesIdentifier identifier = mSymbologiesItems.get(currentPos).getSymbologiesIdentifier();
					// Turning Trioptic on is refused while Code 39 has Code 32 checked: a toast is
					// shown, the switch is set back to off and nothing is stored or sent.
					if (identifier == SymbologiesIdentifier.TRIOPTIC) {
						if (isChecked) {
							if (isCode32Enable()) {
								showToast("Code 32 Pharmaceutical value of CODE39 is enabled.\nIt is impossible to change.");
								switchEnable.setChecked(false);
								return;
							}
						}
					}
					// Mirrors the new state onto the row's child switch; that switch's own
					// listener ignores the change because it was not pressed.
					Switch switchCode = itemView.findViewById(R.id.switchCode);
					switchCode.setChecked(isChecked);
					// The entity is written and sent only when a send listener is set and the row
					// is collapsed; with no listener the switch moves but the entity keeps its old
					// enable value.
					if (onSendtoDeviceSymbologiesListener != null && mSymbologiesItems.get(currentPos).isSelected() == false) {
						// The previously tapped row, if still selected, is reported through
						// onCheckDiffSymbologies before this row's send.
						if (lastSelectedPosition != -1 && mSymbologiesItems.get(lastSelectedPosition).isSelected()) {
							onSendtoDeviceSymbologiesListener.onCheckDiffSymbologies(lastSelectedPosition);
						}
						// Enable is stored as 1 or 0, the same encoding that bind and the child
						// controls read back with getEnable() == 1.
						mSymbologiesItems.get(currentPos).getSymValueEntity().setEnable((isChecked)? 1 : 0);
						onSendtoDeviceSymbologiesListener.onSendtoDeviceSymbologies(currentPos);
					}
				}
			});
			childLinearLayout = itemView.findViewById(R.id.childLinearLayout);
			titleLayout = itemView.findViewById(R.id.linear_symbol);
			// The position is recorded before the callback so a later header switch change can
			// refer back to this row; with no listener set, the tap is ignored and
			// lastSelectedPosition stays unchanged.
			titleLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (onSelectSymbologiesListener != null) {
						lastSelectedPosition = getAdapterPosition();
						onSelectSymbologiesListener.onSelectSymbologies(lastSelectedPosition);
					}
				}
			});
		}
		/**
		 * Rebuilds the row from the entity on each bind because holders are reused across
		 * positions. A selected row shows the collapse icon and its child sections and hides the
		 * header switch; any other row shows only the header with its switch.
		 */
		public void bind(int position) {
			groupName.setText(mSymbologiesItems.get(position).getSymbolName());
			// This setChecked also reaches the header listener, which drops it because the switch
			// is not pressed.
			switchEnable.setChecked(mSymbologiesItems.get(position).getSymValueEntity().getEnable() == 1);
			if (mSymbologiesItems.get(position).isSelected()) {
				expandImage.setImageResource(R.drawable.ic_expand_less_24px);
				childLinearLayout.setVisibility(View.VISIBLE);
				// item_count limits how many leading identifier types setChildView scans for
				// ENABLE, ID and MIN_MAX.
				int count = mSymbologiesItems.get(position).getSymbologiesIdentifier().getItem_count();
				setChildView(itemView, position, mSymbologiesItems.get(position), count);
				// While expanded, the child switch from addSwitchView takes over the enable role,
				// so the header switch is hidden.
				switchEnable.setVisibility(View.GONE);
			} else {
				expandImage.setImageResource(R.drawable.ic_expand_more_24px);
				childLinearLayout.setVisibility(View.GONE);
				switchEnable.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	public int getItemCount() {
		// A null list, before setSymbologiesItems is called, counts as empty.
		return mSymbologiesItems == null? 0 : mSymbologiesItems.size();
	}
	@Override
	public void onBindViewHolder(SymbologiesGroupHolder holder, int position) {
		holder.bind(position);
	}
	/**
	 * mContext is used to inflate property rows and show toasts; mResource supplies the labels and
	 * string arrays.
	 */
	public SymbologiesAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResource = mContext.getResources();
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Hides all four sections, then walks the first count identifier types and shows the switch,
	 * ID or min/max section for each ENABLE, ID or MIN_MAX met; addPropertiesView runs last for
	 * the rest. For example, types [ENABLE, ID, MIN_MAX, …] with count 2 show the switch and ID
	 * field but keep the seek bars hidden.
	 */
	private void setChildView(View parent, int position, SymbologiesItem items, int count) {
		setChildResetView(parent);
		SymbologiesIdentifier.IdentifierType[] identifierType = items.getSymbologiesIdentifier().getIdentifiers();
		for (int i=0; i<count; i++) {
			// Types other than these three have no fixed section; the default case just skips
			// them.
			switch (identifierType[i]) {
				default:
					break;
				case ENABLE:
					addSwitchView(parent, position);
					break;
				case ID:
					addEditView(parent, position);
					break;
				case MIN_MAX:
					addMinmaxView(parent, position);
					break;
			}
		}
		addPropertiesView(parent, position);
	}
	/**
	 * Needed because a recycled holder may have shown a row with different sections; without it a
	 * section from the earlier row would stay visible.
	 */
	private void setChildResetView(View parent) {
		LinearLayout layoutSwitch = parent.findViewById(R.id.onoff);
		layoutSwitch.setVisibility(View.GONE);
		LinearLayout layoutEdit = parent.findViewById(R.id.edit);
		layoutEdit.setVisibility(View.GONE);
		LinearLayout layoutMinMax = parent.findViewById(R.id.seek);
		layoutMinMax.setVisibility(View.GONE);
		LinearLayout layoutProperties = parent.findViewById(R.id.properties);
		layoutProperties.setVisibility(View.GONE);
	}
	/**
	 * Each bind replaces the switch's single listener, so the handler refers to the position bound
	 * last.
	 */
	private void addSwitchView(View parent, int position) {
		LinearLayout layoutSwitch = parent.findViewById(R.id.onoff);
		layoutSwitch.setVisibility(View.VISIBLE);
		Switch switchCode = layoutSwitch.findViewById(R.id.switchCode);
		switchCode.setChecked(mSymbologiesItems.get(position).getSymValueEntity().getEnable() == 1);
		SymbologiesIdentifier identifier = mSymbologiesItems.get(position).getSymbologiesIdentifier();
		switchCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Ignores the setChecked calls made by bind, by this method and by the header
				// switch mirror.
				if (!buttonView.isPressed())
					return;
				// Same rule as on the header switch: Trioptic cannot be enabled while Code 39's
				// Code 32 is checked, and the switch is reverted.
				if (identifier == SymbologiesIdentifier.TRIOPTIC) {
					if (isChecked) {
						if (isCode32Enable()) {
							showToast("Code 32 Pharmaceutical value of CODE39 is enabled.\nIt is impossible to change.");
							switchCode.setChecked(false);
							return;
						}
					}
				}
				DebugUtil.Log(TAG, "switchCode isChecked : " + isChecked);
				// Unlike the header switch, this path stores the new enable value without calling
				// the send listener. It then mirrors the header switch, whose handler ignores the
				// unpressed change, and enables or disables the other child controls to match.
				mSymbologiesItems.get(position).getSymValueEntity().setEnable((isChecked) ? 1 : 0);
				Switch switchSymbologies = parent.findViewById(R.id.switchSymbologies);
				switchSymbologies.setChecked(isChecked);
				setChildEnable(parent, isChecked);
			}
		});
	}
	/**
	 * Walks the ID field, both seek bars and every properties child after the first, which
	 * setPropertiesChildResetView keeps in place. Each later child is cast to LinearLayout, so any
	 * row added to the properties layout needs a LinearLayout root.
	 */
	private void setChildEnable(View parent, boolean enable) {
		LinearLayout layoutEdit = parent.findViewById(R.id.edit);
		layoutEdit.setEnabled(enable);
		EditText editID = layoutEdit.findViewById(R.id.editID);
		editID.setEnabled(enable);
		LinearLayout layoutMinMax = parent.findViewById(R.id.seek);
		layoutMinMax.setEnabled(enable);
		SeekBar seekBarMin = layoutMinMax.findViewById(R.id.seekBarMin);
		seekBarMin.setEnabled(enable);
		SeekBar seekBarMax = layoutMinMax.findViewById(R.id.seekBarMax);
		seekBarMax.setEnabled(enable);
		LinearLayout layoutProperties = parent.findViewById(R.id.properties);
		int groupChildCount = layoutProperties.getChildCount();
		for (int i=1; i<groupChildCount; i++) {
			LinearLayout layoutChild = (LinearLayout) layoutProperties.getChildAt(i);
			int childCount = layoutChild.getChildCount();
			for (int j=0; j<childCount; j++) {
				View item = layoutChild.getChildAt(j);
				// The buttons are made non-clickable too, since enabling a group alone does not
				// reach its children; this matches addRadioView, and only groups with exactly
				// three children are handled.
				if (item instanceof RadioGroup) {
					item.setEnabled(enable);
					RadioGroup group = (RadioGroup) item;
					if (group.getChildCount() == 3) {
						group.getChildAt(0).setClickable(enable);
						group.getChildAt(1).setClickable(enable);
						group.getChildAt(2).setClickable(enable);
					}
				} else if (item instanceof Spinner) {
					// The selected item view is toggled too so the shown value looks disabled; it
					// can be null, for instance before the spinner is laid out.
					Spinner spinner = (Spinner) item;
					spinner.setEnabled(enable);
					if (spinner.getSelectedView() != null) {
						spinner.getSelectedView().setEnabled(enable);
					}
				} else if (item instanceof LinearLayout) {
					// For nested layouts only the last child is examined, and it is toggled only
					// when it is a CheckBox.
					LinearLayout layout = (LinearLayout) item;
					View child = layout.getChildAt(layout.getChildCount()-1);
					if (child instanceof CheckBox) {
						child.setEnabled(enable);
					}
				}
			}
		}
	}
	/**
	 * Shows the one-character ID field bound to the entity's id.
	 */
	private void addEditView(View parent, int position) {
		LinearLayout layoutEdit = parent.findViewById(R.id.edit);
		layoutEdit.setVisibility(View.VISIBLE);
		EditText editID = layoutEdit.findViewById(R.id.editID);
		// A recycled holder still has the watcher of the row it showed before; it is replaced.
		editID.removeTextChangedListener((TextWatcher) editID.getTag());
		// The new watcher is attached only after this setText, so loading the stored id does not
		// write it back.
		editID.setText(mSymbologiesItems.get(position).getSymValueEntity().getId());
		// At most one character, further limited by InputFilterRange to the bounds 33 to 126.
		editID.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(1),
				new InputFilterRange(EDIT_ID_ASCII_MIN, EDIT_ID_ASCII_MAX)
		});
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Only typing in the focused field is stored; text changes while the field lacks
				// focus are ignored.
				if (!editID.hasFocus()) {
					return;
				}
				DebugUtil.Log(TAG, "onTextChanged : " + mSymbologiesItems.get(position).getSymbologiesIdentifier() + ", " + charSequence.toString());
				String tempString = charSequence.toString();
				// Deleting the character leaves the stored id unchanged, so an empty field never
				// clears it.
				if (tempString != null && tempString.isEmpty()) {
					return;
				}
				// Keeps the first character, which with the length filter is the whole text.
				mSymbologiesItems.get(position).getSymValueEntity().setId(tempString.substring(0, 1));
			}
			@Override
			public void afterTextChanged(Editable editable) {
			}
		};
		editID.setTag(watcher);
		editID.addTextChangedListener(watcher);
		// The field follows the stored enable value; setChildEnable changes it later when the
		// child switch is toggled.
		editID.setEnabled(mSymbologiesItems.get(position).getSymValueEntity().getEnable() == 1);
	}
	/**
	 * Both bars run from 0 up to the item's symbol maximum, since only the upper end is set; the
	 * lower limit rangeMin is applied by the min bar's listener. On a user drag, the bar, its
	 * label and the entity are updated together.
	 */
	private void addMinmaxView(View parent, int position) {
		LinearLayout layoutSeek = parent.findViewById(R.id.seek);
		layoutSeek.setVisibility(View.VISIBLE);
		TextView textMin = layoutSeek.findViewById(R.id.textMin);
		SeekBar seekBarMin = layoutSeek.findViewById(R.id.seekBarMin);
		TextView textMax = layoutSeek.findViewById(R.id.textMax);
		SeekBar seekBarMax = layoutSeek.findViewById(R.id.seekBarMax);
		int rangeMin = mSymbologiesItems.get(position).getSymbolMin();
		int rangeMax = mSymbologiesItems.get(position).getSymbolMax();
		DebugUtil.Log(TAG, "addMinmaxView groupPosition:" + position + ", Min:" + mSymbologiesItems.get(position).getSymValueEntity().getMin() + ", Max:" + mSymbologiesItems.get(position).getSymValueEntity().getMax() + ", rangeMin :" + rangeMin + ", rangeMax :" + rangeMax);
		seekBarMin.setMax(rangeMax);
		seekBarMin.setProgress(mSymbologiesItems.get(position).getSymValueEntity().getMin());
		seekBarMax.setMax(rangeMax);
		seekBarMax.setProgress(mSymbologiesItems.get(position).getSymValueEntity().getMax());
		textMin.setText(mResource.getString(R.string.seek_min, mSymbologiesItems.get(position).getSymValueEntity().getMin()));
		textMax.setText(mResource.getString(R.string.seek_max, mSymbologiesItems.get(position).getSymValueEntity().getMax()));
		seekBarMin.setEnabled(mSymbologiesItems.get(position).getSymValueEntity().getEnable() == 1);
		seekBarMax.setEnabled(mSymbologiesItems.get(position).getSymValueEntity().getEnable() == 1);
		seekBarMin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					DebugUtil.Log(TAG, "onProgressChanged Min :" + progress);
					// Clamps the drag first up to rangeMin, then down to the max bar's position.
					// With rangeMin 4 and the max bar at 10, a drag to 2 gives 4 and a drag to 20
					// gives 10.
					int minVal = progress < rangeMin ? rangeMin : progress;
					minVal = minVal < seekBarMax.getProgress() ? minVal : seekBarMax.getProgress();
					// This corrected setProgress re-enters the listener with fromUser false, which
					// is ignored, so it does not loop.
					seekBarMin.setProgress(minVal);
					textMin.setText(mResource.getString(R.string.seek_min, minVal));
					SymValueEntity entity = mSymbologiesItems.get(position).getSymValueEntity();
					entity.setMin(minVal);
					// The entity was already changed through its setter; the same object is set
					// back on the item.
					mSymbologiesItems.get(position).setSymValueEntity(entity);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		seekBarMax.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					DebugUtil.Log(TAG, "onProgressChanged Max :" + progress + ", getMax : " + seekBar.getMax());
					// The max bar cannot go below the min bar: with the min bar at 10, a drag to 6
					// gives 10. It has no separate rangeMin check.
					int maxVal = progress < seekBarMin.getProgress() ? seekBarMin.getProgress() : progress;
					seekBarMax.setProgress(maxVal);
					textMax.setText(mResource.getString(R.string.seek_max, maxVal));
					SymValueEntity entity = mSymbologiesItems.get(position).getSymValueEntity();
					entity.setMax(maxVal);
					mSymbologiesItems.get(position).setSymValueEntity(entity);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}
	/**
	 * Scans the whole identifier array, not only the first item_count entries, and returns false
	 * as soon as a REDUNDANCY type is found.
	 */
	private boolean hasNoRedundancy(SymbologiesIdentifier identifier) {
		SymbologiesIdentifier.IdentifierType[] item = identifier.getIdentifiers();
		for (int i=0; i<item.length; i++) {
			if (item[i] == SymbologiesIdentifier.IdentifierType.REDUNDANCY) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Hides the section when the identifier has no checks, radios or spinners and no REDUNDANCY
	 * type. Otherwise it clears the earlier rows and appends radios, spinners, checkboxes and the
	 * redundancy spinner, in that order, which is the order they appear on screen.
	 */
	private void addPropertiesView(View parent, int position) {
		LinearLayout layoutProperties = parent.findViewById(R.id.properties);
		SymbologiesIdentifier identifier = mSymbologiesItems.get(position).getSymbologiesIdentifier();
		if ((identifier.getCheck_count() == 0) && (identifier.getRadio_count() == 0) && (identifier.getSpinner_count() == 0) && hasNoRedundancy(identifier)) {
			layoutProperties.setVisibility(View.GONE);
			return;
		}
		layoutProperties.setVisibility(View.VISIBLE);
		setPropertiesChildResetView(layoutProperties);
		addRadioChildView(layoutProperties, identifier, position);
		addSpinnerChildView(layoutProperties, identifier, position);
		addCheckChildViews(layoutProperties, identifier, position);
		addRedundancyView(layoutProperties, identifier, position);
	}
	/**
	 * Keeps the first child and removes every later one, so the properties layout must hold at
	 * least one child.
	 */
	private void setPropertiesChildResetView(LinearLayout layoutProperties) {
		int childCount = layoutProperties.getChildCount();
		layoutProperties.removeViews(1, childCount-1);
	}
	/**
	 * Adds one checkbox row for each of check_count check entries, each found by its offset among
	 * them.
	 */
	private void addCheckChildViews(LinearLayout layoutProperties, SymbologiesIdentifier identifier, int currentPos) {
		if (identifier.getCheck_count() == 0) {
			return;
		}
		final int childCount = identifier.getCheck_count();
		for (int i=0; i<childCount; i++) {
			addCheckChildView(layoutProperties, identifier, i, currentPos);
		}
	}
	/**
	 * Check entries are located in the identifier array after two leading entries, the radio
	 * entries and, when the first item_count entries include MIN_MAX, one more entry. With
	 * radio_count 1 and a MIN_MAX present, check 0 reads index 0 + 1 + 2 + 1 = 4. The label,
	 * starting value and save target all come from that same index.
	 */
	private void addCheckChildView(LinearLayout layoutProperties, SymbologiesIdentifier identifier, int position, int currentPos) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the row gets default layout parameters when it is added
		// below.
		View child = inflater.inflate(R.layout.item_child_check, null);
		SymValueEntity item = mSymbologiesItems.get(currentPos).getSymValueEntity();
		TextView textCheck = child.findViewById(R.id.textItem);
		CheckBox checkbox = child.findViewById(R.id.checkItem);
		// index of this check item within the identifier list
		int index = position + identifier.getRadio_count() + 2;
		// existMinMaxLength scans the same range setChildView uses, so the extra shift applies
		// exactly when the seek section belongs to the row.
		if (existMinMaxLength(identifier)) {
			index++;
		}
		textCheck.setText(getSymbologiesCheckItem(identifier, index));
		checkbox.setChecked(getSymbologiesCheckValue(identifier, index, item) == 1);
		checkbox.setEnabled(mSymbologiesItems.get(currentPos).getSymValueEntity().getEnable() == 1);
		final int checkIndex = index;
		final SymbologiesIdentifier.IdentifierType[] identifierType = identifier.getIdentifiers();
		// Unpressed changes, such as the revert below, are ignored.
		checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if (!buttonView.isPressed())
					return;
				// Mirror of the Trioptic guard: Code 32 cannot be checked on Code 39 while
				// Trioptic is enabled, and the box is unchecked again.
				if (identifier == SymbologiesIdentifier.CODE39) {
					if (isChecked) {
						if (identifierType[checkIndex] == SymbologiesIdentifier.IdentifierType.CODE32) {
							if (isTriopticEnable()) {
								showToast("Trioptic value is enable.\nIt is impossible to change.");
								checkbox.setChecked(false);
								return;
							}
						}
					}
				}
				DebugUtil.Log(TAG, "onCheckedChanged groupPosition:" + currentPos + ", identifier:" + identifier + ", isChecked:" + isChecked + ", checkIndex : " + checkIndex);
				// The value is only stored in the entity; no send listener is called from here.
				saveSymbologiesCheckValue(identifier, checkIndex, currentPos, (isChecked)? 1 : 0);
		});
		layoutProperties.addView(child);
		// An APPEND check on Code 93, Code 39 or Code 128 is followed directly by a guide note
		// row.
		if (isGuideNeed(identifier, identifierType[checkIndex])) {
			addGuideTextChildView(layoutProperties, mContext.getResources().getString(R.string.msg_append_enable));
		}
	}
	/**
	 * True only for an APPEND type on one of the three listed symbologies.
	 */
	private boolean isGuideNeed(SymbologiesIdentifier identifier, SymbologiesIdentifier.IdentifierType type) {
		final SymbologiesIdentifier[] identifiers = new SymbologiesIdentifier[]{SymbologiesIdentifier.CODE93, SymbologiesIdentifier.CODE39, SymbologiesIdentifier.CODE128};
		for(int i=0; i<identifiers.length; i++) {
			if (identifiers[i] == identifier && type == SymbologiesIdentifier.IdentifierType.APPEND)
				return true;
		}
		return false;
	}
	/**
	 * The message is shown after the prefix "Note:" with no space between them.
	 */
	private void addGuideTextChildView(LinearLayout layoutProperties, String msg) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View child = inflater.inflate(R.layout.item_child_guide_text, null);
		TextView text = child.findViewById(R.id.text_guide);
		text.setText("Note:" + msg);
		layoutProperties.addView(child);
	}
	/**
	 * radio_count only gates the scan; one radio row is added for every matching type in the whole
	 * identifier array, in array order.
	 */
	private void addRadioChildView(LinearLayout layoutProperties, SymbologiesIdentifier identifier, int groupPosition) {
		if (identifier.getRadio_count() == 0) {
			return;
		}
		SymbologiesIdentifier.IdentifierType[] identifierType = identifier.getIdentifiers();
		for(int i=0; i<identifierType.length; i++) {
			if ((identifierType[i] == SymbologiesIdentifier.IdentifierType.SEND_CHECK_CHAR_RADIO) ||
					(identifierType[i] == SymbologiesIdentifier.IdentifierType.CONCATENATIION) ||
					(identifierType[i] == SymbologiesIdentifier.IdentifierType.OUTPUT_RADIO) ||
					(identifierType[i] == SymbologiesIdentifier.IdentifierType.MESSAGE_FORMAT_RADIO) ||
					(identifierType[i] == SymbologiesIdentifier.IdentifierType.LOW_CONTRAST_RADIO) ||
					(identifierType[i] == SymbologiesIdentifier.IdentifierType.CHECK_CHAR_REQUIRED_RADIO)
			) {
				addRadioView(layoutProperties, groupPosition, identifierType[i]);
			}
		}
	}
	/**
	 * Like addRadioChildView: spinner_count only gates the scan, and each of the three spinner
	 * types found in the array gets its own row.
	 */
	private void addSpinnerChildView(LinearLayout layoutProperties, SymbologiesIdentifier identifier, int groupPosition) {
		if (identifier.getSpinner_count() == 0) {
			return;
		}
		SymbologiesIdentifier.IdentifierType[] identifierType = identifier.getIdentifiers();
		for(int i=0; i<identifierType.length; i++) {
			if ((identifierType[i] == SymbologiesIdentifier.IdentifierType.TWO_D_POSTAL_CODE) ||
					(identifierType[i] == SymbologiesIdentifier.IdentifierType.SEND_CHECK_CHAR_SPINNER) ||
					(identifierType[i] == SymbologiesIdentifier.IdentifierType.AUSTRALIAN_POST_INTERPERTATION)
			) {
				addSpinnerView(layoutProperties, groupPosition, identifierType[i]);
			}
		}
	}
	/**
	 * Offers the values 0 to 10 as strings, so the spinner index equals the stored redundancy: a
	 * stored 3 selects "3", and picking "7" stores 7. The listener is attached after setSelection
	 * and after the row is added.
	 */
	private void addRedundancyView(LinearLayout layoutProperties, SymbologiesIdentifier identifier, int currentPos) {
		if (hasNoRedundancy(identifier)) {
			return;
		}
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View child = inflater.inflate(R.layout.item_child_redundancy, null);
		Spinner spinner = child.findViewById(R.id.spinnerItem);
		String[] seekRange = new String[11];
		for(int i=0; i<seekRange.length; i++) {
			seekRange[i] = String.valueOf(i);
		}
		SpinnerAdapter adapter = new SpinnerAdapter(mContext, seekRange);
		spinner.setAdapter(adapter);
		spinner.setSelection(mSymbologiesItems.get(currentPos).getSymValueEntity().getRedundancy());
		boolean eventEnable = mSymbologiesItems.get(currentPos).getSymValueEntity().getEnable() == 1;
		spinner.setEnabled(eventEnable);
		// The enable state is handed to the SpinnerAdapter as well as to the spinner.
		adapter.setSpinnerEnable(eventEnable);
		layoutProperties.addView(child);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
				DebugUtil.Log(TAG, "onItemSelected position:" + position);
				mSymbologiesItems.get(currentPos).getSymValueEntity().setRedundancy(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}
	/**
	 * Maps a check type to its label; types not listed give null, which TextView shows as empty
	 * text.
	 */
	private String getSymbologiesCheckItem(SymbologiesIdentifier identifier, int position) {
		SymbologiesIdentifier.IdentifierType[] identifierType = identifier.getIdentifiers();
		switch (identifierType[position]) {
			case SEND_START_STOP_CHAR:
				return mResource.getString(R.string.send_start_stop_char);
			case SEND_CHECK_CHAR:
				return mResource.getString(R.string.send_check_char);
			case FULL_ASCII:
				return mResource.getString(R.string.full_ascii);
			case APPEND:
				return mResource.getString(R.string.append);
			case CODE32:
				return mResource.getString(R.string.code32);
			case ADDENDA_REQUIRED:
				return mResource.getString(R.string.addenda_required);
			case SEND_ADDENDA_SEPARATOR:
				return mResource.getString(R.string.send_addenda_separator);
			case TWO_DIGIT_ADDENDA:
				return mResource.getString(R.string.two_digit_addenda);
			case FIVE_DIGIT_ADDENDA:
				return mResource.getString(R.string.five_digit_addenda);
			case ISBN_TRANSLATE:
				return mResource.getString(R.string.isbn_translate);
			case SEND_PLANET_CODE_CHECK_CHAR:
				return mResource.getString(R.string.send_planet_code_check_char);
			case SEND_POSTNET_CHECK_CHAR:
				return mResource.getString(R.string.send_postnet_check_char);
			case AUSTRALIAN_POST_INTERPERTATION:
				return mResource.getString(R.string.australian_post_interpretation);
			case LEADING_ZERO:
				return mResource.getString(R.string.leading_zero);
			case UPC_E1_ENABLE:
				return mResource.getString(R.string.upc_e1_enable);
			case EXPAND:
				return mResource.getString(R.string.expand);
			case CONVERT_TO_EAN13:
				return mResource.getString(R.string.convert_to_ean13);
			case SEND_SYSTEM_CHAR:
				return mResource.getString(R.string.send_system_char);
			case UPC_EAN:
				return mResource.getString(R.string.upc_ean);
			case GS1_DATABAR_OUTPUT:
				return mResource.getString(R.string.gs1_databar_output);
			case INTER_CHAR_GAPS:
				return mResource.getString(R.string.inter_gap);
			case NO_QUIET:
				return mResource.getString(R.string.no_quiet);
			case MACRO_PDF417:
				return mResource.getString(R.string.macro);
			case POOR_QUAL:
				return mResource.getString(R.string.poor);
			default:
				return null;
		}
	}
	/**
	 * Reads the check value for the same types; unlisted types read as 0, so their box starts
	 * unchecked.
	 */
	private int getSymbologiesCheckValue(SymbologiesIdentifier identifier, int position, SymValueEntity item) {
		SymbologiesIdentifier.IdentifierType[] identifierType = identifier.getIdentifiers();
		switch (identifierType[position]) {
			case SEND_START_STOP_CHAR:
				return item.getSend_start_stop_char();
			case SEND_CHECK_CHAR:
				return item.getSend_check_char();
			case FULL_ASCII:
				return item.getFull_ascii();
			case APPEND:
				return item.getAppend();
			case CODE32:
				return item.getCode32();
			case ADDENDA_REQUIRED:
				return item.getAddenda_required();
			case SEND_ADDENDA_SEPARATOR:
				return item.getSend_addenda_separator();
			case TWO_DIGIT_ADDENDA:
				return item.getTwo_digit_addenda();
			case FIVE_DIGIT_ADDENDA:
				return item.getFive_digit_addenda();
			case ISBN_TRANSLATE:
				return item.getIsbn_translate();
			case SEND_PLANET_CODE_CHECK_CHAR:
				return item.getSend_planet_code_check_char();
			case SEND_POSTNET_CHECK_CHAR:
				return item.getSend_postnet_check_char();
			case AUSTRALIAN_POST_INTERPERTATION:
				return item.getAustralian_post_interpretation();
			case LEADING_ZERO:
				return item.getLeading_zero();
			case UPC_E1_ENABLE:
				return item.getUpc_e1_enable();
			case EXPAND:
				return item.getExpand();
			case CONVERT_TO_EAN13:
				return item.getConvert_to_ean13();
			case SEND_SYSTEM_CHAR:
				return item.getSend_system_char();
			case UPC_EAN:
				return item.getUpc_ean();
			case GS1_DATABAR_OUTPUT:
				return item.getGs1_databar_output();
			case INTER_CHAR_GAPS:
				return item.getInter_char_gaps();
			case NO_QUIET:
				return item.getNo_quiet();
			case MACRO_PDF417:
				return item.getMacro_pdf417();
			case POOR_QUAL:
				return item.getPoor_qual();
			default:
				return 0;
		}
	}
	/**
	 * Writes the value into the field matching the type at the same index; unlisted types change
	 * nothing.
	 */
	private void saveSymbologiesCheckValue(SymbologiesIdentifier identifier, int position, int currentPos, int checkValue) {
		SymbologiesIdentifier.IdentifierType[] identifierType = identifier.getIdentifiers();
		SymValueEntity item = mSymbologiesItems.get(currentPos).getSymValueEntity();
		switch (identifierType[position]) {
			case SEND_START_STOP_CHAR:
				item.setSend_start_stop_char(checkValue);
				break;
			case SEND_CHECK_CHAR:
				item.setSend_check_char(checkValue);
				break;
			case FULL_ASCII:
				item.setFull_ascii(checkValue);
				break;
			case APPEND:
				item.setAppend(checkValue);
				break;
			case CODE32:
				item.setCode32(checkValue);
				break;
			case ADDENDA_REQUIRED:
				item.setAddenda_required(checkValue);
				break;
			case SEND_ADDENDA_SEPARATOR:
				item.setSend_addenda_separator(checkValue);
				break;
			case TWO_DIGIT_ADDENDA:
				item.setTwo_digit_addenda(checkValue);
				break;
			case FIVE_DIGIT_ADDENDA:
				item.setFive_digit_addenda(checkValue);
				break;
			case ISBN_TRANSLATE:
				item.setIsbn_translate(checkValue);
				break;
			case SEND_PLANET_CODE_CHECK_CHAR:
				item.setSend_planet_code_check_char(checkValue);
				break;
			case SEND_POSTNET_CHECK_CHAR:
				item.setSend_postnet_check_char(checkValue);
				break;
			case AUSTRALIAN_POST_INTERPERTATION:
				item.setAustralian_post_interpretation(checkValue);
				break;
			case LEADING_ZERO:
				item.setLeading_zero(checkValue);
				break;
			case UPC_E1_ENABLE:
				item.setUpc_e1_enable(checkValue);
				break;
			case EXPAND:
				item.setExpand(checkValue);
				break;
			case CONVERT_TO_EAN13:
				item.setConvert_to_ean13(checkValue);
				break;
			case SEND_SYSTEM_CHAR:
				item.setSend_system_char(checkValue);
				break;
			case UPC_EAN:
				item.setUpc_ean(checkValue);
				break;
			case GS1_DATABAR_OUTPUT:
				item.setGs1_databar_output(checkValue);
				break;
			case INTER_CHAR_GAPS:
				item.setInter_char_gaps(checkValue);
				break;
			case NO_QUIET:
				item.setNo_quiet(checkValue);
				break;
			case MACRO_PDF417:
				item.setMacro_pdf417(checkValue);
				break;
			case POOR_QUAL:
				item.setPoor_qual(checkValue);
				break;
			default:
				break;
		}
		mSymbologiesItems.get(currentPos).setSymValueEntity(item);
	}
	/**
	 * Checks only the first item_count entries, the same range setChildView walks to decide
	 * whether the seek section is shown.
	 */
	private boolean existMinMaxLength(SymbologiesIdentifier identifier) {
		int count = identifier.getItem_count();
		SymbologiesIdentifier.IdentifierType[] identifierType = identifier.getIdentifiers();
		for (int i=0; i<count; i++) {
			if (identifierType[i] == SymbologiesIdentifier.IdentifierType.MIN_MAX) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Builds one labelled spinner row for a TWO_D_POSTAL_CODE, SEND_CHECK_CHAR_SPINNER or
	 * AUSTRALIAN_POST_INTERPERTATION type. The selection is restored from the entity before the
	 * listener is attached, and each later pick is written back through setSpinnerValue.
	 */
	private void addSpinnerView(LinearLayout layoutProperties, int groupPosition, SymbologiesIdentifier.IdentifierType identifierType) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View child = inflater.inflate(R.layout.item_child_spinner, null);
		TextView name = child.findViewById(R.id.textItem);
		name.setText(getSpinnerTitle(identifierType));
		Spinner spinner = child.findViewById(R.id.spinnerItem);
		String[] spinnerArray = getSpinnerStringArray(identifierType);
		SpinnerAdapter adapter = new SpinnerAdapter(mContext, spinnerArray);
		spinner.setAdapter(adapter);
		setSpinnerSelection(spinner, identifierType, groupPosition);
		boolean eventEnable = mSymbologiesItems.get(groupPosition).getSymValueEntity().getEnable() == 1;
		spinner.setEnabled(eventEnable);
		adapter.setSpinnerEnable(eventEnable);
		layoutProperties.addView(child);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
				DebugUtil.Log(TAG, "onItemSelected position:" + position);
				setSpinnerValue(identifierType, groupPosition, position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}
	/**
	 * Returns null for types other than the three spinner types.
	 */
	private String[] getSpinnerStringArray(SymbologiesIdentifier.IdentifierType identifierType) {
		if (identifierType == SymbologiesIdentifier.IdentifierType.TWO_D_POSTAL_CODE) {
			return mResource.getStringArray(R.array.two_d_postal_code_array);
		} else if (identifierType == SymbologiesIdentifier.IdentifierType.SEND_CHECK_CHAR_SPINNER) {
			return mResource.getStringArray(R.array.send_check_char_array);
		} else if (identifierType == SymbologiesIdentifier.IdentifierType.AUSTRALIAN_POST_INTERPERTATION) {
			return mResource.getStringArray(R.array.australian_post_interpretation_array);
		}
		return null;
	}
	/**
	 * TWO_D_POSTAL_CODE is stored counting from 1 while spinner indexes start at 0, so a stored 1
	 * selects index 0; setSpinnerValue adds the 1 back. The other two types are stored as the
	 * index itself.
	 */
	private void setSpinnerSelection(Spinner spinner, SymbologiesIdentifier.IdentifierType identifierType, int position) {
		if (identifierType == SymbologiesIdentifier.IdentifierType.TWO_D_POSTAL_CODE) {
			spinner.setSelection(mSymbologiesItems.get(position).getSymValueEntity().getTwo_d_postal_code()-1);
		} else if (identifierType == SymbologiesIdentifier.IdentifierType.SEND_CHECK_CHAR_SPINNER) {
			// This spinner shares the send_check_char field with the SEND_CHECK_CHAR checkbox and
			// the SEND_CHECK_CHAR_RADIO group.
			spinner.setSelection(mSymbologiesItems.get(position).getSymValueEntity().getSend_check_char());
		} else if (identifierType == SymbologiesIdentifier.IdentifierType.AUSTRALIAN_POST_INTERPERTATION) {
			// Uses the same australian_post_interpretation field that the checkbox path reads for
			// this type.
			spinner.setSelection(mSymbologiesItems.get(position).getSymValueEntity().getAustralian_post_interpretation());
		}
	}
	/**
	 * Inverse of setSpinnerSelection: picking index 2 for TWO_D_POSTAL_CODE stores 3.
	 */
	private void setSpinnerValue(SymbologiesIdentifier.IdentifierType identifierType, int position, int value) {
		if (identifierType == SymbologiesIdentifier.IdentifierType.TWO_D_POSTAL_CODE) {
			mSymbologiesItems.get(position).getSymValueEntity().setTwo_d_postal_code(value+1);
		} else if (identifierType == SymbologiesIdentifier.IdentifierType.SEND_CHECK_CHAR_SPINNER) {
			mSymbologiesItems.get(position).getSymValueEntity().setSend_check_char(value);
		} else if (identifierType == SymbologiesIdentifier.IdentifierType.AUSTRALIAN_POST_INTERPERTATION) {
			mSymbologiesItems.get(position).getSymValueEntity().setAustralian_post_interpretation(value);
		}
	}
	/**
	 * Any other type gets the literal title "error".
	 */
	private String getSpinnerTitle(SymbologiesIdentifier.IdentifierType identifierType) {
		if (identifierType == SymbologiesIdentifier.IdentifierType.TWO_D_POSTAL_CODE) {
			return mResource.getString(R.string.two_d_postal_code);
		} else if (identifierType == SymbologiesIdentifier.IdentifierType.SEND_CHECK_CHAR_SPINNER) {
			return mResource.getString(R.string.check_char);
		} else if (identifierType == SymbologiesIdentifier.IdentifierType.AUSTRALIAN_POST_INTERPERTATION) {
			return mResource.getString(R.string.australian_post_interpretation);
		}
		return "error";
	}
	/**
	 * The row is added and its button set from the stored value before the listener is attached,
	 * so restoring the selection does not write back. Unlike the checkbox, this listener has no
	 * press check.
	 */
	private void addRadioView(LinearLayout layoutProperties, int groupPosition, SymbologiesIdentifier.IdentifierType identifierType) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View child = inflater.inflate(R.layout.item_child_radio, null);
		setRadioText(child, identifierType);
		layoutProperties.addView(child);
		RadioGroup radioGroup = child.findViewById(R.id.groupCheck);
		// An id of -1 from getSymbologiesRadioId clears the group, leaving no button checked.
		radioGroup.check(getSymbologiesRadioId(identifierType, groupPosition));
		boolean eventEnable = mSymbologiesItems.get(groupPosition).getSymValueEntity().getEnable() == 1;
		radioGroup.setEnabled(eventEnable);
		// The buttons are made non-clickable because disabling the group alone leaves them
		// tappable; the group needs at least three children here.
		radioGroup.getChildAt(0).setClickable(eventEnable);
		radioGroup.getChildAt(1).setClickable(eventEnable);
		radioGroup.getChildAt(2).setClickable(eventEnable);
		radioGroup.setOnCheckedChangeListener((group, checkId) -> {
			DebugUtil.Log(TAG, "setOnCheckedChangeListener identifierType:" + identifierType + ", groupPosition:" + groupPosition + ", checkId:" + checkId);
			setSymbologiesRadio(identifierType, checkId, groupPosition);
		});
	}
	/**
	 * OUTPUT_RADIO and CHECK_CHAR_REQUIRED_RADIO offer two choices and hide the third button; the
	 * other four listed types show three. An unlisted type leaves the layout's own texts.
	 */
	private void setRadioText(View child, SymbologiesIdentifier.IdentifierType identifierType) {
		TextView title = child.findViewById(R.id.textItem);
		RadioButton value0 = child.findViewById(R.id.radio_value_0);
		RadioButton value1 = child.findViewById(R.id.radio_value_1);
		RadioButton value2 = child.findViewById(R.id.radio_value_2);
		if (identifierType == SymbologiesIdentifier.IdentifierType.SEND_CHECK_CHAR_RADIO) {
			title.setText(mResource.getString(R.string.check_char));
			value0.setText(mResource.getString(R.string.nocheck));
			value1.setText(mResource.getString(R.string.check_notrans));
			value2.setText(mResource.getString(R.string.check_trans));
			value2.setVisibility(View.VISIBLE);
		} else if (identifierType == SymbologiesIdentifier.IdentifierType.CONCATENATIION) {
			title.setText(mResource.getString(R.string.concatenation));
			value0.setText(mResource.getString(R.string.disable));
			value1.setText(mResource.getString(R.string.enable));
			value2.setText(mResource.getString(R.string.require));
			value2.setVisibility(View.VISIBLE);
		} else if (identifierType == SymbologiesIdentifier.IdentifierType.OUTPUT_RADIO) {
			title.setText(mResource.getString(R.string.output));
			value0.setText(mResource.getString(R.string.output_aim));
			value1.setText(mResource.getString(R.string.output_original));
			value2.setVisibility(View.GONE);
		} else if (identifierType == SymbologiesIdentifier.IdentifierType.CHECK_CHAR_REQUIRED_RADIO) {
			title.setText(mResource.getString(R.string.check_char_required));
			value0.setText(mResource.getString(R.string.one_check_char));
			value1.setText(mResource.getString(R.string.two_check_char));
			value2.setVisibility(View.GONE);
		} else if (identifierType == SymbologiesIdentifier.IdentifierType.MESSAGE_FORMAT_RADIO) {
			title.setText(mResource.getString(R.string.message_format));
			value0.setText(mResource.getString(R.string.message_format_only));
			value1.setText(mResource.getString(R.string.message_format_available));
			value2.setText(mResource.getString(R.string.message_format_both));
			value2.setVisibility(View.VISIBLE);
		} else if (identifierType == SymbologiesIdentifier.IdentifierType.LOW_CONTRAST_RADIO) {
			title.setText(mResource.getString(R.string.low_contrast));
			value0.setText(mResource.getString(R.string.low_contrast_off));
			value1.setText(mResource.getString(R.string.low_contrast_on));
			value2.setText(mResource.getString(R.string.low_contrast_enhance));
			value2.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Reads the field for the type and maps 0, 1 or 2 to a button id; any other value, including
	 * the -1 kept for an unlisted type, gives -1.
	 */
	private int getSymbologiesRadioId(SymbologiesIdentifier.IdentifierType identifierType, int groupPosition) {
		int value = -1;
		if (identifierType == SymbologiesIdentifier.IdentifierType.SEND_CHECK_CHAR_RADIO) {
			value = mSymbologiesItems.get(groupPosition).getSymValueEntity().getSend_check_char();
		} else if (identifierType == SymbologiesIdentifier.IdentifierType.CONCATENATIION) {
			value = mSymbologiesItems.get(groupPosition).getSymValueEntity().getConcatenation();
		} else if (identifierType == SymbologiesIdentifier.IdentifierType.OUTPUT_RADIO) {
			// OUTPUT_RADIO is stored in the telepen_output field.
			value = mSymbologiesItems.get(groupPosition).getSymValueEntity().getTelepen_output();
		} else if (identifierType == SymbologiesIdentifier.IdentifierType.CHECK_CHAR_REQUIRED_RADIO) {
			value = mSymbologiesItems.get(groupPosition).getSymValueEntity().getCheck_char_required();
		} else if (identifierType == SymbologiesIdentifier.IdentifierType.MESSAGE_FORMAT_RADIO) {
			value = mSymbologiesItems.get(groupPosition).getSymValueEntity().getMessage_format();
		} else if (identifierType == SymbologiesIdentifier.IdentifierType.LOW_CONTRAST_RADIO) {
			value = mSymbologiesItems.get(groupPosition).getSymValueEntity().getLow_contrast();
		}
		if (value == RADIO_VALUE_0) {
			return R.id.radio_value_0;
		} else if (value == RADIO_VALUE_1) {
			return R.id.radio_value_1;
		} else if (value == RADIO_VALUE_2) {
			return R.id.radio_value_2;
		}
		return -1;
	}
	/**
	 * An unknown checkId, such as -1 when the group is cleared, stores 0.
	 */
	private void setSymbologiesRadio(SymbologiesIdentifier.IdentifierType identifierType, int checkId, int groupPosition) {
		int value = RADIO_VALUE_0;
		if (checkId == R.id.radio_value_0) {
			value = RADIO_VALUE_0;
		} else if (checkId == R.id.radio_value_1) {
			value = RADIO_VALUE_1;
		} else if (checkId == R.id.radio_value_2) {
			value = RADIO_VALUE_2;
		}
		if (identifierType == SymbologiesIdentifier.IdentifierType.SEND_CHECK_CHAR_RADIO) {
			mSymbologiesItems.get(groupPosition).getSymValueEntity().setSend_check_char(value);
		} else if (identifierType == SymbologiesIdentifier.IdentifierType.CONCATENATIION) {
			mSymbologiesItems.get(groupPosition).getSymValueEntity().setConcatenation(value);
		} else if (identifierType == SymbologiesIdentifier.IdentifierType.OUTPUT_RADIO) {
			mSymbologiesItems.get(groupPosition).getSymValueEntity().setTelepen_output(value);
		} else if (identifierType == SymbologiesIdentifier.IdentifierType.CHECK_CHAR_REQUIRED_RADIO) {
			mSymbologiesItems.get(groupPosition).getSymValueEntity().setCheck_char_required(value);
		} else if (identifierType == SymbologiesIdentifier.IdentifierType.MESSAGE_FORMAT_RADIO) {
			mSymbologiesItems.get(groupPosition).getSymValueEntity().setMessage_format(value);
		} else if (identifierType == SymbologiesIdentifier.IdentifierType.LOW_CONTRAST_RADIO) {
			mSymbologiesItems.get(groupPosition).getSymValueEntity().setLow_contrast(value);
		}
	}
	/**
	 * Returns the enable state of the first TRIOPTIC item in the list, or false when there is
	 * none.
	 */
	private boolean isTriopticEnable() {
		for(SymbologiesItem item : mSymbologiesItems) {
			if (item.getSymbologiesIdentifier() == SymbologiesIdentifier.TRIOPTIC) {
				return (item.getSymValueEntity().getEnable() == 1);
			}
		}
		return false;
	}
	/**
	 * Returns whether the first CODE39 item has Code 32 set, or false when there is none.
	 */
	private boolean isCode32Enable() {
		for(SymbologiesItem item : mSymbologiesItems) {
			if (item.getSymbologiesIdentifier() == SymbologiesIdentifier.CODE39) {
				return (item.getSymValueEntity().getCode32() == 1);
			}
		}
		return false;
	}
	/**
	 * Long toast used for the refused Trioptic and Code 32 changes.
	 */
	private void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}
}
