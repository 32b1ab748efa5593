/*
 * Feeds the main grid one row per ItemListSensori, showing its title and icon and wiring two
 * buttons. The manual button copies the item's named asset PDF into the app's private files
 * directory, then hands a FileProvider URI to whatever viewer handles application/pdf. A copy
 * failure shows a toast and stops before any viewer is sought. The settings button passes control
 * back to the hosting mainActivity, which runs the location permission and GPS checks. The list
 * passed in is kept as the same object, so the count and the rows follow any later change to it.
 */
package com.quarara.testplot;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class ListaSensoriAdapter extends BaseAdapter {

    /**
     * Used for assets, files, inflation and dialogs; getView casts it to mainActivity, so the
     * adapter must be built with that activity or the settings button throws ClassCastException.
     */
    private Context context;
    public List<ItemListSensori> objects;

    public ListaSensoriAdapter(Context _context, List<ItemListSensori> _objects) {
        super();
        context = _context;
        objects = _objects;
    }

    /**
     * Each call copies the asset again over any earlier copy, since openFileOutput in MODE_PRIVATE
     * truncates, so the viewer sees the packaged version; file_name serves as both the asset path
     * and the output name.
     */
    private void openPDFFiles(String file_name) {
        AssetManager assets = context.getAssets();

        File outfile = new File(context.getFilesDir(), file_name);

        try {

            InputStream in = assets.open(file_name);
            OutputStream out = context.openFileOutput(outfile.getName(), Context.MODE_PRIVATE);
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            // No viewer is started on a missing or partial copy.
            Toast.makeText(context, R.string.pdfcopyfail, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // getUriForFile throws IllegalArgumentException when the authority or the file's
            // directory is not set up for a FileProvider; that, like ActivityNotFoundException
            // when no app opens PDFs, is a RuntimeException and lands in the dialog below.
            Uri fileUri = FileProvider.getUriForFile(context, "com.quarara.fileprovider", outfile);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(fileUri, "application/pdf");
            // The viewer runs in another app and cannot reach the private files directory; this
            // flag grants it read access to this one URI.
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(i);
        } catch (RuntimeException e) {
            // Not cancelable, so only the close button dismisses the message.
            new AlertDialog.Builder(context)
                    .setTitle("")
                    .setMessage(context.getString(R.string.pdereaderfail))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.close), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 at end of stream, writing only the count
     * actually read so a short last chunk adds no stale bytes; closing both streams is left to the
     * caller.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; rows read objects directly by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates its own row without a parent, so the listeners set below belong to
        // that row alone.
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.lista_sensori_main, null);
        TextView title = v.findViewById(R.id.title);
        ImageView image = v.findViewById(R.id.image);
        Button btnman = v.findViewById(R.id.btnman);
        Button btnconf = v.findViewById(R.id.btnset);

        title.setText(objects.get(position).titolo);
        image.setImageResource(objects.get(position).icona);
        // The settings button defers to mainActivity, which chooses between the permission dialog,
        // the GPS dialog and the BLE screen.
        btnconf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((mainActivity)context).accessLocationPermission();
            }
        });
        btnman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is final and captured, so a tap opens the manual of the item at that
                // index when the tap happens.
                openPDFFiles(objects.get(position).manuale);
            }
        });

        return v;
    }
}
