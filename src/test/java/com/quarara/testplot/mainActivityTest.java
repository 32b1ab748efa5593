/*
 * Robolectric tests for mainActivity's product grid. Each test builds a fresh activity, presses
 * buttons in the grid's first cell and reads the intents it starts and the dialogs it shows. The
 * manual button must copy the PDF asset into the files folder and hand it to a viewer through a
 * content URI, or say no viewer exists. The settings button must open ActivityBLE only with both
 * location permission and GPS; otherwise a dialog leads either to a permission request or to the
 * location settings screen.
 */
package com.quarara.testplot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class mainActivityTest {

	private mainActivity activity;
	private GridView grid;

	@Before
	public void start() throws Exception {
		// FileProvider keeps its paths in a static cache, which outlives each test's files folder.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>)cache.get(null)).clear();
		// A new activity per test, so grid always refers to this test's view.
		activity = Robolectric.buildActivity(mainActivity.class).setup().get();
		grid = activity.findViewById(R.id.gridmain);
	}

	private void press(int id) {
		// Every test acts on the grid's first cell; the grid test shows it is the only one.
		grid.getChildAt(0).findViewById(id).performClick();
	}

	private Intent nextStarted() {
		return shadowOf(activity.getApplication()).getNextStartedActivity();
	}

	/** The dialog on screen, checked to say message. */
	private AlertDialog dialog(int message) {
		// The most recently shown dialog, whose message is checked before it is returned.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	/** Presses the dialog's button, checked to say label; it closes the dialog. */
	private void click(AlertDialog dialog, int which, int label) {
		assertEquals(activity.getString(label), dialog.getButton(which).getText().toString());
		dialog.getButton(which).performClick();
		// Lets queued main-thread work run, so the dialog's dismissal has happened before
		// isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	private void locationHeld(boolean permission, boolean gps) {
		// Permission is only ever granted here, never revoked; the GPS provider is set either way.
		if( permission ) shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager)activity.getSystemService(mainActivity.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
	}

	@Test
	@Config(qualifiers = "w800dp")
	public void gridShowsOneCellPerProductInAtMostOneColumnEach() {
		assertEquals(activity.names.length, grid.getNumColumns());
		assertEquals(1, grid.getChildCount());
		View cell = grid.getChildAt(0);
		assertEquals("Praesidio BUS", ((TextView)cell.findViewById(R.id.title)).getText().toString());
		ImageView image = cell.findViewById(R.id.image);
		assertEquals(R.drawable.praesidio_bus_app, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void manualButtonCopiesThePdfAndAsksAViewerToShowIt() throws Exception {
		press(R.id.btnman);

		// The copy must match the bundled asset byte for byte.
		File copy = new File(activity.getFilesDir(), "Manuale_Praesidio_BUS.pdf");
		try (InputStream asset = activity.getAssets().open("Manuale_Praesidio_BUS.pdf")) {
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
		}
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getData().toString().startsWith("content://com.quarara.fileprovider/"));
		assertEquals("application/pdf", view.getType());
		// The read grant is what lets the viewer open the content URI.
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void withoutAPdfViewerTheManualButtonSaysSo() {
		// With activity checking on, starting an intent that no activity resolves fails, which is
		// how a missing PDF viewer is simulated.
		shadowOf(activity.getApplication()).checkActivities(true);
		press(R.id.btnman);

		click(dialog(R.string.pdereaderfail), AlertDialog.BUTTON_POSITIVE, R.string.close);
	}

	@Test
	public void settingsButtonOpensTheBleScreenWithPermissionAndGps() {
		locationHeld(true, true);
		press(R.id.btnset);

		assertEquals(ActivityBLE.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void withoutPermissionTheDialogAsksForItAndAGrantOpensLocationSettings() {
		locationHeld(false, true);
		press(R.id.btnset);
		// Cancelling requests no permission.
		click(dialog(R.string.errorLocation), AlertDialog.BUTTON_NEGATIVE, R.string.annulla);
		assertNull(shadowOf(activity).getLastRequestedPermission());

		press(R.id.btnset);
		// Accepting requests fine location with request code 1.
		click(dialog(R.string.errorLocation), AlertDialog.BUTTON_POSITIVE, R.string.accetta);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
		// Cleared so the null check below sees only starts caused by the permission results.
		shadowOf(activity.getApplication()).clearNextStartedActivities();

		// A denial and an empty result (as when the request is interrupted) both start nothing.
		activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[0]);
		assertNull(nextStarted());
		// Only a grant moves on to the location settings screen.
		activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
	}

	@Test
	public void withGpsOffTheDialogOpensLocationSettings() {
		locationHeld(true, false);
		press(R.id.btnset);
		// With permission held and GPS off, accepting opens location settings directly.
		click(dialog(R.string.errorLocation), AlertDialog.BUTTON_POSITIVE, R.string.accetta);

		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
		// No permission request is made when the permission is already held.
		assertNull(shadowOf(activity).getLastRequestedPermission());
	}
}
