/*
 * Lists bonded Bluetooth devices whose address contains a fixed fragment and marks which one is
 * the current ring connection. Each onResume, and each onUpdate callback from the hosting
 * ConnectDeviceActivity, rebuilds the list: old data is dropped, bonded devices are filtered and
 * wrapped as PairingItem, and the result goes to the adapter. onStart must run before a rebuild
 * because the connected flag reads the activity's Bluetooth state. Taps and long presses go to a
 * set OnBluetoothSelectListener if there is one, otherwise to the activity.
 */
package ex.dev.tool.ringcontrol.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import ex.dev.sdk.ring.RingManager;
import ex.dev.tool.ringcontrol.ConnectDeviceActivity;
import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.adapter.PairingDeviceAdapter;
import ex.dev.tool.ringcontrol.adapter.PairingItem;
import ex.dev.tool.ringcontrol.bluetooth.OnBluetoothSelectListener;
import ex.dev.tool.ringcontrol.util.DebugUtil;

import java.util.ArrayList;
import java.util.Set;

public class ConnectFragment extends Fragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        ConnectDeviceActivity.OnUpdateListListener {
    private static final String TAG = "ConnectFragment";

    /**
     * Fetched in onCreateView and fetched again in getPairedDevices if still null.
     */
    private BluetoothAdapter mBluetoothAdapter;

    private PairingDeviceAdapter mParingAdapter;
    /**
     * The list last handed to the adapter; click handlers index into it by row position, so its
     * order must match the rows shown.
     */
    private ArrayList<PairingItem> mPairingItemList;

    /**
     * Null unless setBluetoothSelectListener is called; while null, clicks go to the host activity
     * instead.
     */
    private OnBluetoothSelectListener onBluetoothSelect;
    private ConnectDeviceActivity mConnectActivity;

    public static ConnectFragment newInstance() {
        ConnectFragment fragment = new ConnectFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect, container, false);
        ListView ringScannerList = view.findViewById(R.id.list_ring_scanner);
        mParingAdapter = new PairingDeviceAdapter(getContext());
        ringScannerList.setAdapter(mParingAdapter);
        ringScannerList.setOnItemClickListener(this);
        ringScannerList.setOnItemLongClickListener(this);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Assumes the host is a ConnectDeviceActivity; registering here lets the activity call
        // onUpdate to refresh the list.
        mConnectActivity = (ConnectDeviceActivity)getActivity();
        mConnectActivity.setOnUpdateListListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setPairingList();
    }

    private ArrayList<PairingItem> getPairedDevices(){
        // The device RingManager reports as connected; compared below with each bonded device to
        // set the connected flag.
        BluetoothDevice connectedDevice = RingManager.getInstance(getActivity()).getConnectDevice();
        DebugUtil.Log(TAG, "connectedDevice : " + connectedDevice);

        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        ArrayList<PairingItem> paringList = new ArrayList<>();

        for(BluetoothDevice pairingDevice : pairedDevices){
            DebugUtil.Log(TAG, "bonded device : " + pairingDevice.getName() + ", Mac = " + pairingDevice.getAddress() + ", state : " + mConnectActivity.getBluetoothState());

            // A substring test, so the fragment may match anywhere in the address, not only at its
            // start; non-matching devices are left out entirely.
            if (pairingDevice.getAddress().contains("00:19:01")) {

                // Both conditions are needed: a matching device whose state is anything but 3 is
                // listed as not connected, e.g. the same device at state 2 gets false.
                if (pairingDevice.equals(connectedDevice) && mConnectActivity.getBluetoothState() == 3) {
                    paringList.add(new PairingItem(pairingDevice, true));
                } else {
                    paringList.add(new PairingItem(pairingDevice, false));
                }

            }

        }

        return paringList;
    }

    /**
     * Order matters: the old list is cleared and dropped first, then rebuilt and passed to the
     * adapter, so clicks read the new list.
     */
    private void setPairingList() {
        resetData();
        mPairingItemList = getPairedDevices();
        mParingAdapter.setPairingList(mPairingItemList);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the list when the view goes away; onResume rebuilds it before the next display.
        resetData();
    }

    private void resetData() {
        if (mPairingItemList != null) {
            mPairingItemList.clear();
            mPairingItemList = null;
        }
    }

    public void setBluetoothSelectListener(OnBluetoothSelectListener listener) {
        onBluetoothSelect = listener;
    }

    /**
     * position comes from the ListView and is used directly as an index into mPairingItemList.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DebugUtil.Log("onItemClick", "Selected: "+mPairingItemList.get(position).getDeviceName()+", "+mPairingItemList.get(position).getDeviceAddress()+", onBluetoothSelect : " + onBluetoothSelect);
        if (onBluetoothSelect != null) {
            onBluetoothSelect.onBluetoothItemClick(mPairingItemList.get(position));
        } else {
            mConnectActivity.onBluetoothItemClick(mPairingItemList.get(position));
        }
    }

    @Override
    public void onUpdate() {
        setPairingList();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        DebugUtil.Log("onItemLongClick", "Selected: "+mPairingItemList.get(position).getDeviceName()+", "+mPairingItemList.get(position).getDeviceAddress()+", onBluetoothSelect : " + onBluetoothSelect);
        if (onBluetoothSelect != null) {
            onBluetoothSelect.onBluetoothItemLongClick(mPairingItemList.get(position));
        } else {
            mConnectActivity.onBluetoothItemLongClick(mPairingItemList.get(position));
        }
        // Returning true marks the long press as handled, so it is not treated as a normal tap as
        // well.
        return true;
    }

}
