/*
 * Scans for Bluetooth LE devices while the activity is resumed and keeps one customHisto bar per
 * device address in a scrolling vertical list. onResume either asks the user to turn Bluetooth on
 * or starts a scan with the shared callback, and onPause stops that scan. Each scan result goes
 * through show(), which creates the address's bar on first sight and then updates it with the
 * signal level shifted by 128 and a status chosen against THRESHOLD.
 */
package com.quarara.testplot;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.HashMap;
import java.util.Map;

/**
 * Scans for BLE devices while in front and shows one horizontal level bar per device address.
 */
public class ActivityBLE extends Activity {

	/** rssi + 128 of -80 dBm. */
	private static final int THRESHOLD = 48;

	/**
	 * Keyed by device address, so a repeated advertisement updates the existing bar instead of
	 * adding a row.
	 */
	private final Map<String, customHisto> bars = new HashMap<>();
	private LinearLayout list;
	private BluetoothLeScanner scanner;

	private final ScanCallback callback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			show(result);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		setContentView(scroll);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BluetoothAdapter adapter = ((BluetoothManager)getSystemService(BLUETOOTH_SERVICE)).getAdapter();
		// When Bluetooth is off, the activity only requests enabling and returns before scanning,
		// so scanner stays null.
		if( !adapter.isEnabled() ) {
			startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
			return;
		}
		scanner = adapter.getBluetoothLeScanner();
		scanner.startScan(callback);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// scanner is null when onResume skipped the scan, and it is cleared after stopping so a
		// second pause does nothing.
		if( scanner != null ) {
			scanner.stopScan(callback);
			scanner = null;
		}
	}

	private void show(ScanResult result) {
		String address = result.getDevice().getAddress();
		customHisto bar = bars.get(address);
		if( bar == null ) {
			String name = result.getDevice().getName();
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Half the screen width by 24 dp in pixels; an unnamed device is labelled with its
			// address.
			bar = new customHisto(this, true, dm.widthPixels / 2, (int)(24 * dm.density),
					name != null ? name : address, false);
			bars.put(address, bar);
			list.addView(bar);
		}
		int val = result.getRssi() + 128;
		// Example: -60 dBm gives 68, at or above 48, so status 2; -100 dBm gives 28, so status 1.
		bar.setup(val, THRESHOLD, 0, val >= THRESHOLD ? 2 : 1);
	}
}
