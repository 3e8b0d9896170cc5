/*
 * Holds one distinct scan value and the number of times it was read; the activity keeps these in
 * its list and the adapter displays them.
 */
package ex.dev.tool.ringcontrol.scan;

public class ScanItem {
	private String mScanValue;
	private int mCount;

	public ScanItem(String scanValue, int count) {
		mScanValue = scanValue;
		mCount = count;
	}

	public String getScanValue() {
		return mScanValue;
	}

	public void setScanValue(String scanValue) {
		mScanValue = scanValue;
	}

	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		mCount = count;
	}
}
