package ex.dev.tool.ringcontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ex.dev.tool.ringcontrol.R;

import java.util.ArrayList;

/**
 * Rows of the bonded rings in ConnectFragment's ListView: name, address, and a "Connected" label
 * on the connected one. Taps and long presses are handled by the ListView's listeners, so the
 * row position must index the list last handed to setPairingList.
 */
public class PairingDeviceAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<PairingItem> mPairingList;

    public PairingDeviceAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the list by reference and redraws the rows.
     */
    public void setPairingList(ArrayList<PairingItem> pairingList) {
        mPairingList = pairingList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPairingList == null ? 0 : mPairingList.size();
    }

    @Override
    public Object getItem(int i) {
        return mPairingList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_pairing_device, viewGroup, false);
        }

        PairingItem item = mPairingList.get(i);
        ((TextView) view.findViewById(R.id.text_device_name)).setText(item.getDeviceName());
        ((TextView) view.findViewById(R.id.text_device_address)).setText(item.getDeviceAddress());
        // Rows are reused, so the label is set on every bind.
        view.findViewById(R.id.text_device_connected).setVisibility(item.isConnected() ? View.VISIBLE : View.GONE);
        return view;
    }
}
