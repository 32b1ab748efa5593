/*
 * Robolectric tests that reach ActivityBLE the way the app does, by pressing the settings button
 * in mainActivity's grid and building ActivityBLE from the intent that press starts. startFromGrid
 * grants location permission, turns GPS on, sets the Bluetooth state and preloads scan results
 * into the shadow scanner before that press. The tests check one bar per address, its label and
 * colours, a width that grows with the signal and a scan that stops on pause, and, with Bluetooth
 * off, that the enable request is sent and no scan is registered.
 */
package com.quarara.testplot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

@RunWith(RobolectricTestRunner.class)
public class ActivityBLETest {

	/** Starts ActivityBLE with the intent that mainActivity's settings button sends. */
	private ActivityController<ActivityBLE> startFromGrid(boolean bluetoothOn, ScanResult... advertising) {
		// setup() takes mainActivity through create, start and resume, so its grid cells exist
		// before the click.
		mainActivity main = Robolectric.buildActivity(mainActivity.class).setup().get();
		// Permission and GPS are both needed, or the settings button shows the location dialog
		// instead of starting ActivityBLE.
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager)main.getSystemService(mainActivity.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
		// The results are queued before the scan starts; the first test relies on them reaching
		// the activity's callback once it registers.
		for( ScanResult result : advertising ) scanner().addScanResult(result);
		((GridView)main.findViewById(R.id.gridmain)).getChildAt(0).findViewById(R.id.btnset).performClick();
		// setup() runs onResume, which starts the scan when Bluetooth is on.
		return Robolectric.buildActivity(ActivityBLE.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/**
	 * Wraps the default adapter's scanner, the one the activity's scan registers its callback
	 * with, as the callback lookups below rely on.
	 */
	private static ShadowBluetoothLeScanner scanner() {
		return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
	}

	/**
	 * Builds a result with no scan record, the given signal level and a zero timestamp.
	 */
	private static ScanResult result(String address, String name, int rssi) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		return new ScanResult(device, null, rssi, 0);
	}

	private static int circleColor(customHisto bar) {
		return ((GradientDrawable)bar.circle.getBackground()).getColor().getDefaultColor();
	}

	@Test
	public void showsOneLevelBarPerDeviceFound() {
		ActivityController<ActivityBLE> controller = startFromGrid(true, result("00:11:22:33:44:01", "Forte", -60));
		// The callback ActivityBLE registered, used to feed results by hand.
		ScanCallback callback = scanner().getScanCallbacks().iterator().next();
		// -100 dBm is 28 after the +128 shift, below 48, so this device gets status 1.
		callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result("00:11:22:33:44:02", null, -100));

		ViewGroup content = controller.get().findViewById(android.R.id.content);
		LinearLayout list = (LinearLayout)((ScrollView)content.getChildAt(0)).getChildAt(0);
		assertEquals(2, list.getChildCount());
		customHisto strong = (customHisto)list.getChildAt(0);
		customHisto weak = (customHisto)list.getChildAt(1);
		assertEquals("Forte", strong.text.getText().toString());
		assertEquals("00:11:22:33:44:02", weak.text.getText().toString());
		// -60 dBm is 68, at least 48, so status 2 and a green circle; the weak one has status 1
		// and 0xFFFFA500.
		assertEquals(Color.GREEN, circleColor(strong));
		assertEquals(0xFFFFA500, circleColor(weak));
		int strongWidth = strong.leftView.getLayoutParams().width;
		assertTrue(strongWidth > weak.leftView.getLayoutParams().width);

		// The same address at -40 dBm is 88: no new row, only a wider bar.
		callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result("00:11:22:33:44:01", "Forte", -40));
		assertEquals(2, list.getChildCount());
		assertTrue(strong.leftView.getLayoutParams().width > strongWidth);

		controller.pause();
		// Pausing stops the scan, which removes the registered callback.
		assertTrue(scanner().getScanCallbacks().isEmpty());
	}

	@Test
	public void withBluetoothOffAsksToEnableItInsteadOfScanning() {
		ActivityController<ActivityBLE> controller = startFromGrid(false);

		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
				shadowOf(controller.get()).getNextStartedActivity().getAction());
		assertTrue(scanner().getScanCallbacks().isEmpty());
	}
}
