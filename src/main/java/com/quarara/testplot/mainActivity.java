/*
 * Shows a grid of products built from three parallel arrays and sends the user to the BLE screen
 * once location access is ready. A row's settings button calls accessLocationPermission, which
 * checks the fine location permission first and then the GPS provider; for the first one missing
 * it shows a confirm dialog and returns. Accepting the permission dialog requests the permission
 * with code 1, and onRequestPermissionsResult opens location settings when it is granted.
 * ActivityBLE starts only on a call where both checks already pass, so after granting or enabling
 * GPS the user taps the button again.
 */
package com.quarara.testplot;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.GridView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class mainActivity extends Activity {

	private ListaSensoriAdapter adapter;
	private GridView grid;
	/**
	 * names, iconidxs and manuals are parallel by index; creaListaPrd walks names.length, so the
	 * other two must be at least as long.
	 */
	String[] names = new String[]{"Praesidio BUS"};
	int[] iconidxs = {R.drawable.praesidio_bus_app};
	String[] manuals = {"Manuale_Praesidio_BUS.pdf"};

	private ArrayList<ItemListSensori> creaListaPrd() {
		ArrayList<ItemListSensori> _lista_prd = new ArrayList<>();
		for( int i=0; i < names.length; i++ ){
			_lista_prd.add(new ItemListSensori(names[i], iconidxs[i], manuals[i]));
		}
		return _lista_prd;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	//========================== richieste autorizzazioni =================================
	@Override
	public void onRequestPermissionsResult(final int requestCode,
										   final String[] permissions, final int[] grantResults)
	{
		switch (requestCode)
		{
			case 1:
			{
				// grantResults can be empty, so its length is checked before reading index 0,
				// which matches the single permission requested.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					//avvia le impostazioni GPS per attivare (se non lo e') il gps
					Intent callGPSSettingIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
					// Only location settings open here; the BLE screen waits for a later call to
					// accessLocationPermission.
					startActivity(callGPSSettingIntent);
				}
			}
			default:
		}
	}

	public void accessLocationPermission(){
		int accessLocation = ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION);
		//se non ha permesso all'accesso della posizione lo richede
		List<String> listRequestPermission = new ArrayList<String>();
		// The list holds at most this one permission and is non-empty exactly when fine location
		// is missing.
		if( accessLocation != PackageManager.PERMISSION_GRANTED){
			listRequestPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		if (!listRequestPermission.isEmpty())
		{
			final AlertDialog alertgps = new AlertDialog.Builder(this).create();
			alertgps.setTitle("");
			alertgps.setMessage(getString(R.string.errorLocation));
			alertgps.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.annulla), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}});
			alertgps.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.accetta), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// listRequestPermission is read when the button is tapped, not when the dialog
					// is built.
					String[] strRequestPermission = listRequestPermission.toArray(new String[listRequestPermission.size()]);
					// Request code 1 routes the answer to case 1 of onRequestPermissionsResult.
					ActivityCompat.requestPermissions(mainActivity.this, strRequestPermission, 1);
				}});
			alertgps.show();
			return;
		}
		//se non ha il gps abilitato lo richiede
		LocationManager lm = (LocationManager)getSystemService(LOCATION_SERVICE);
		// Reached only with the permission granted; only the GPS provider counts here, so network
		// location alone does not pass.
		if( !lm.isProviderEnabled(LocationManager.GPS_PROVIDER) )
		{
			final AlertDialog alertgps = new AlertDialog.Builder(this).create();
			alertgps.setTitle("");
			alertgps.setMessage(getString(R.string.errorLocation));
			alertgps.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.annulla), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}});
			alertgps.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.accetta), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					//avvia le impostazioni GPS per attivare gps
					Intent callGPSSettingIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
					startActivity(callGPSSettingIntent);
				}});
			alertgps.show();
			return;
		}
		// Reached only when the permission is held and GPS is on.
		startActivity(new Intent(this, ActivityBLE.class));
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_act);
        grid = findViewById(R.id.gridmain);
        //=========== guarda massimo di elementi affiancati
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Fits one column per 200 dp of screen width: 1080 px at density 2.75 is 392 dp, giving 1;
        // the next line keeps it from exceeding the number of products.
        int n = (int)(dm.widthPixels / dm.density) / 200;
        if( n> names.length) n = names.length;
        grid.setNumColumns(n);
		// The adapter gets this activity as its context, which its settings button casts back to
		// mainActivity.
		adapter = new ListaSensoriAdapter(this, creaListaPrd());
		grid.setAdapter(adapter);
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    public void onPause(){
    	super.onPause();
	}

}
