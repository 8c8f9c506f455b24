/*
 * A fragment that shows one of three lists, chosen by the mode passed to newInstance: the main
 * list for any mode other than 2 or 3, the tracks of one selected entry fetched as JSON for mode
 * 2, or the saved favorites for mode 3. Each view also places a banner through AdManager. Tapping
 * a main-list row stores its position in MainActivity.albumIndex and replaces this fragment with a
 * mode-2 instance, whose TrackLoadTask downloads the track list and installs a SongAdapter.
 * listView, songs, songAdapter and favoriteAdapter are static, so the adapters and the static
 * download helpers reach the list built last. While resumed, it listens for buffering broadcasts
 * and shows or dismisses a progress dialog.
 */
package com.dordalor.workoutmusic.fragment;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dordalor.workoutmusic.MainActivity;
import com.dordalor.workoutmusic.PlayerService;
import com.dordalor.workoutmusic.R;
import com.dordalor.workoutmusic.ads.AdManager;
import com.dordalor.workoutmusic.adapter.FavoriteAdapter;
import com.dordalor.workoutmusic.adapter.Song;
import com.dordalor.workoutmusic.adapter.SongAdapter;
import com.dordalor.workoutmusic.adapter.TitleAdapter;
import com.dordalor.workoutmusic.database.ContactsDao;
import com.dordalor.workoutmusic.util.AdUnitIds;
import com.dordalor.workoutmusic.util.FileDownloader;
import com.dordalor.workoutmusic.util.HttpRequester;
import com.dordalor.workoutmusic.util.StorageChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackListFragment extends Fragment implements AdapterView.OnItemClickListener {
	private TitleAdapter listAdapter;
	/**
	 * Static so the adapters and the download helpers can reach the list of the current album or
	 * favorites view; set by setupAlbumView and setupFavoriteView.
	 */
	public static ListView listView;
	/**
	 * The main-list view, set only in setupMainView.
	 */
	public static ListView playlistView;
	/**
	 * 2 means album tracks, 3 means favorites, and any other value means the main list; read from
	 * the arguments in onCreate.
	 */
	protected int mode;
	/**
	 * Passed to loadBanner, which builds its own AdView.
	 */
	AdView adView;
	String albumId;
	String albumName;
	/**
	 * Set in setupAlbumView from the selected main-list row and used as the request URL by
	 * TrackLoadTask.
	 */
	private static String albumUrl;
	boolean receiverRegistered;
	JSONArray tracks = null;
	/**
	 * Filled by TrackLoadTask in the background; setupAlbumView creates a fresh list before each
	 * load, so rows from an earlier album are not kept.
	 */
	public static ArrayList<HashMap<String, String>> trackRows;
	/**
	 * The songs of the album or favorites list shown last; the download helpers hand this list to
	 * FileDownloader.
	 */
	public static ArrayList<Song> songs;
	public static int selectedIndex = 0;
	HttpRequester fetcher = new HttpRequester();
	public static ProgressDialog loadingDialog;
	private boolean loaded = false;
	public static FavoriteAdapter favoriteAdapter;
	static SongAdapter songAdapter;
	private ProgressDialog bufferDialog = null;
	/**
	 * Registered in onResume and removed in onPause or onDestroy; each broadcast goes to
	 * handleBufferStatus.
	 */
	private BroadcastReceiver bufferReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent i) {
			handleBufferStatus(i);
		}


	};
	private Intent serviceIntent;

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static TrackListFragment newInstance(int mode) {
		TrackListFragment fragment = new TrackListFragment();
		Bundle args = new Bundle();
		// The mode is stored under the Integer class name as its key, and onCreate reads it back
		// with the same key.
		args.putInt(Integer.class.getName(), mode);
		fragment.setArguments(args);
		return fragment;
	}

	public TrackListFragment() {
	}
	@Override
	public void onViewCreated (View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Relies on newInstance having set the arguments bundle.
		mode = args.getInt(Integer.class.getName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView;

		// The branch that runs uses this single request for its banner.
		AdRequest adRequest = new AdRequest.Builder().build();
		if (mode == 2) {
			rootView = inflater.inflate(R.layout.view_fragment, container,
					false);
			LinearLayout adViewLayout = (LinearLayout) rootView
					.findViewById(R.id.layout_ads);
			AdManager.loadBanner(getActivity(),
					AdUnitIds.bannerAdUnitId, adView, adRequest,
					adViewLayout);
			setupAlbumView(rootView);
		} else if (mode == 3) {
			rootView = inflater.inflate(R.layout.view_fragment, container,
					false);
			LinearLayout adViewLayout = (LinearLayout) rootView
					.findViewById(R.id.layout_ads);
			AdManager.loadBanner(getActivity(),
					AdUnitIds.bannerAdUnitId, adView, adRequest,
					adViewLayout);
			setupFavoriteView(rootView);
		} else {
			rootView = inflater.inflate(R.layout.main_fragment, container,
					false);
			LinearLayout adViewLayout = (LinearLayout) rootView
					.findViewById(R.id.layout_ads);
			AdManager.loadBanner(getActivity(),
					AdUnitIds.bannerAdUnitId, adView, adRequest,
					adViewLayout);
			setupMainView(rootView);
		}

		return rootView;
	}

	private void setupMainView(View view) {
		playlistView = (ListView) view.findViewById(R.id.lv);
		playlistView.setOnItemClickListener(this);
		// TitleAdapter reads MainActivity.songItems directly, so that list must be filled before
		// this view is built.
		listAdapter = new TitleAdapter(getActivity(), MainActivity.songItems);
		playlistView.setAdapter(listAdapter);
		// The title, controls and info views in MainActivity are hidden whenever the main list is
		// shown.
		MainActivity.songTitleText.setVisibility(View.INVISIBLE);
		MainActivity.controlsLayout.setVisibility(View.INVISIBLE);
		MainActivity.infoLayout.setVisibility(View.INVISIBLE);
	}

	private void setupAlbumView(View view) {
		listView = (ListView) view.findViewById(R.id.lv);
		// The "id" parameter sent with the request is always "1". The URL comes from the main-list
		// row stored in albumIndex.
		albumId = "1";
		// Example: tapping the third main-list row sets albumIndex to 2 in onItemClick, so
		// albumUrl becomes the "url" value of MainActivity.songs.get(2).
		selectedIndex = MainActivity.albumIndex;
		TrackListFragment.albumUrl = MainActivity.songs.get(selectedIndex)
				.get("url");
		// Reset before the task runs, so the task appends into an empty list.
		trackRows = new ArrayList<HashMap<String, String>>();
		new TrackLoadTask().execute();

	}

	private void setupFavoriteView(View view) {
		listView = (ListView) view.findViewById(R.id.lv);
		// A new list is loaded from ContactsDao each time, and the static songs field then points
		// at it, so downloadFavorite passes the favorites to FileDownloader.
		songs = new ArrayList<Song>();
		ContactsDao.loadContacts(getActivity(), songs);
		favoriteAdapter = new FavoriteAdapter(getActivity(), songs);
		listView.setAdapter(favoriteAdapter);
	}
	private void openAlbum(int mode) {
		// Records which section is now shown before the fragment is swapped.
		MainActivity.currentSection = mode;
		TrackListFragment fragment = TrackListFragment.newInstance(mode);
		// Swap the fragment shown in the main content area
		this.getActivity().getSupportFragmentManager().beginTransaction().
				replace(R.id.main_content, fragment).commit();
	}
	private void handleBufferStatus(Intent data) {
		// The extra is a numeric string: "1" shows the buffering dialog, "0" dismisses it, and any
		// other number is ignored; a missing or non-numeric extra makes parseInt throw.
		int buffering = Integer.parseInt(data.getStringExtra("buffering"));
		switch (buffering) {
		case 1:
			showBufferDialog();
			break;
		case 0:
			if (bufferDialog != null) 
				bufferDialog.dismiss();
			break;
		}
	}

	/**
	 * Each call dismisses and replaces bufferDialog with a new cancelable dialog.
	 */
	private void showBufferDialog() {
		if (bufferDialog != null)
			bufferDialog.dismiss();
		this.bufferDialog = ProgressDialog.show(this.getActivity(), "Buffering...",
		 "Loading data...", true);
		// Cancelable, so the user can close it with back even if no "0" broadcast arrives.
		this.bufferDialog.setCancelable(true);
	}

	@Override
	public void onResume() {
		// The flag keeps onResume from registering twice and keeps onPause and onDestroy from
		// unregistering a receiver that is not registered, which throws IllegalArgumentException.
		if (!receiverRegistered) {
			getActivity().registerReceiver(bufferReceiver,
					new IntentFilter("com.dordalor.workoutmusic.broadcastbuffer"));
			receiverRegistered = true;
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (receiverRegistered) {
			getActivity().unregisterReceiver(bufferReceiver);
			receiverRegistered = false;
		}

		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (receiverRegistered) {
			getActivity().unregisterReceiver(bufferReceiver);
			receiverRegistered = false;
		}
		// Leaving the fragment also stops a running PlayerService and clears its notifications
		// through its static notificationManager.
		if (isServiceRunning(PlayerService.class)) {
			PlayerService.notificationManager.cancelAll();
			serviceIntent = new Intent(getActivity(), PlayerService.class);
			getActivity().stopService(serviceIntent);
		}

		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	private boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getActivity()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans every running service, with Integer.MAX_VALUE as the limit, and matches on the
		// class name.
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	class TrackLoadTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
			loadingDialog = new ProgressDialog(getActivity());
			loadingDialog.setMessage("Loading songs ...");
			loadingDialog.setIndeterminate(false);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// Build Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// albumId is "1" here, as set in setupAlbumView.
			params.add(new BasicNameValuePair("id", albumId));

			// Get JSON string from the URL
			String json = fetcher.request(albumUrl, "GET",
					params);

			// Log JSON
			Log.d("Track List JSON: ", json);

			try {

				// Parse the string into a JSON object
				JSONObject jsonObj = new JSONObject(json);

				if (jsonObj != null) {

					// This local albumId shadows the field, so each row stores the id from the
					// response while the field stays "1".
					String albumId = jsonObj.getString("id");
					albumName = jsonObj.getString("album");

					// Get the array of songs
					tracks = jsonObj.getJSONArray("songs");

					// Check for a missing array
					if (tracks != null) {
						for (int i = 0; i < tracks.length(); i++) {
							JSONObject song = tracks.getJSONObject(i);

							// Store JSON items in variables
							String trackNo = String.valueOf(i + 1);
							String name = song.getString("name");
							String url = song.getString("url");

							// Create new HashMap
							HashMap<String, String> map = new HashMap<String, String>();

							// Add each child node to HashMap key => value
							map.put("album_id", albumId);
							map.put("track_no", trackNo + ".");
							map.put("name", name);
							map.put("url", url);

							// Add HashMap to ArrayList
							trackRows.add(map);
						}
					} else {
						Log.d("Albums: ", "null");
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The result is not used; onPostExecute reads trackRows instead.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			loadingDialog.dismiss();
			loaded = true;
			songs = new ArrayList<Song>();

			// Example: two JSON songs give two rows, so songs becomes [Song(name0, url0),
			// Song(name1, url1)]; the track number and album id are not copied.
			for (int i = 0; i < trackRows.size(); i++) {
				songs.add(new Song(trackRows.get(i).get("name"),
						trackRows.get(i).get("url")));

			}
			// songs, songAdapter and MainActivity.playlist now all refer to the album's list,
			// which downloadTrack and the title taps depend on.
			songAdapter = new SongAdapter(getActivity(), songs);
			MainActivity.playlist = songs;
			listView.setAdapter(songAdapter);
		}

	}

	/**
	 * A name that StorageChecker already reports is not downloaded again; otherwise FileDownloader
	 * gets the static list, SongAdapter and list view, with mode 1.
	 */
	public static void downloadTrack(Context c,String name,String url,LayoutInflater inflater){
		if (StorageChecker.hasDatabase(name)) {
			Toast.makeText(c, "Done", Toast.LENGTH_SHORT).show();
		} else {
			new FileDownloader(c,inflater,name,songs,songAdapter,listView,1).execute(url);
		}
	}
	/**
	 * Same check as downloadTrack, but FileDownloader gets favoriteAdapter and mode 2.
	 */
	public static void downloadFavorite(Context c,String name,String url,LayoutInflater inflater){
		if (StorageChecker.hasDatabase(name)) {
			Toast.makeText(c, "Download Done", Toast.LENGTH_SHORT).show();
		} else {
			new FileDownloader(c,inflater,name,songs,favoriteAdapter,listView,2).execute(url);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is stored in MainActivity so that the new fragment's setupAlbumView can
		// look up that row's URL.
		MainActivity.albumIndex = position;
		openAlbum(2);

	}
}
