/*
 * Runs in three steps on an AsyncTask. onPreExecute shows an indeterminate progress dialog on the
 * main thread. doInBackground streams the url passed to execute into a temporary .part file and
 * renames it. onPostExecute dismisses the dialog, toasts the outcome and resets the list's
 * adapter. Only urls[0] is read.
 */
package com.dordalor.workoutmusic.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dordalor.workoutmusic.adapter.Song;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads a track into <external storage>/Workout_Music_Kohler/<name>.db, the file that
 * StorageChecker and PlayerService look for, then binds the list again so its row shows the
 * downloaded colour. The file only appears once the whole track has arrived.
 */
public class FileDownloader extends AsyncTask<String, String, Boolean> {

	private Context context;
	/**
	 * Serves as the dialog's message and as the file's base name, so it must match the name later
	 * passed to StorageChecker.hasDatabase.
	 */
	private String name;
	private BaseAdapter adapter;
	private ListView listView;
	private ProgressDialog progressDialog;

	/**
	 * adapter is the album's SongAdapter (mode 1) or the favorites' FavoriteAdapter (mode 2);
	 * either reads its rows from songs.
	 */
	public FileDownloader(Context context, LayoutInflater inflater, String name,
			ArrayList<Song> songs, BaseAdapter adapter, ListView listView, int mode) {
		this.context = context;
		this.name = name;
		this.adapter = adapter;
		this.listView = listView;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(context, "Downloading...", name, true);
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		File folder = new File(Environment.getExternalStorageDirectory() + "/Workout_Music_Kohler");
		folder.mkdirs();
		File part = new File(folder, name + ".part");
		try {
			InputStream in = new URL(urls[0]).openStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			// The .db name appears only through this rename. A failed rename returns false, which
			// shows the failure toast just as an IOException does.
			return part.renameTo(new File(folder, name + ".db"));
		} catch (IOException e) {
			e.printStackTrace();
			// Removes the partial file so a failed attempt leaves nothing behind in the folder.
			part.delete();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean done) {
		progressDialog.dismiss();
		Toast.makeText(context, done ? "Download Done" : "Download failed", Toast.LENGTH_SHORT).show();
		// Setting the same adapter again makes the ListView drop its row views and bind every row
		// afresh, so the downloaded row picks up its new look.
		listView.setAdapter(adapter);
	}
}
