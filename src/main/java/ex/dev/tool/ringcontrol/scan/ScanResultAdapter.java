/*
 * Shows the activity's scan items, one row per distinct value with its count, and highlights the
 * row most recently added or updated. The activity passes the list and the touched position to
 * setScanItemList, which refreshes only the old and new highlighted rows.
 */
package ex.dev.tool.ringcontrol.scan;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ex.dev.tool.ringcontrol.R;

import java.util.ArrayList;

public class ScanResultAdapter extends RecyclerView.Adapter<ScanResultAdapter.ResultViewHolder> {
	private ArrayList<ScanItem> mScanItemList;

	/**
	 * Row currently highlighted, and the one highlighted before the last update; both start at 0.
	 */
	private int mAddedPosition = 0;
	private int mBeforePosition = 0;
	@Override
	public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scan_result, parent, false);
		return new ResultViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ResultViewHolder holder, int position) {
		// 這裡的bind()就是我們自定義實作的函式
		holder.bind(position);
	}

	/**
	 * Refreshes the previously highlighted row so it loses its background, then the new one.
	 * Example: moving from 2 to 5 rebinds rows 2 and 5; a repeat at 5 rebinds only row 5.
	 */
	public void setScanItemList(ArrayList<ScanItem> scanItemList, int position){
		mScanItemList = scanItemList;

		mBeforePosition = mAddedPosition;
		mAddedPosition = position;

		if(mBeforePosition != mAddedPosition) {
			notifyItemChanged(mBeforePosition);
		}
		notifyItemChanged(mAddedPosition);
	}

	@Override
	public int getItemCount() {
		return mScanItemList == null ? 0 : mScanItemList.size();
	}

	public class ResultViewHolder extends RecyclerView.ViewHolder {

		private TextView textItemValue;
		private TextView textItemCount;

		public ResultViewHolder(View itemView) {
			super(itemView);
			// 所有會在畫面上出現的元件，都要寫在這裡
			textItemValue = itemView.findViewById(R.id.text_item_name);
			textItemCount = itemView.findViewById(R.id.text_item_count);
		}

		public void bind(int position) {
			textItemValue.setText(mScanItemList.get(position).getScanValue());
			textItemCount.setText(mScanItemList.get(position).getCount() + "");

			// The background is set in both branches because a recycled holder keeps the
			// background of the row it showed before.
			if(mAddedPosition == position) {
				itemView.setBackgroundResource(R.color.col_80e0e0e0);
			}else{
				itemView.setBackgroundColor(Color.TRANSPARENT);
			}
		}

	}
}
