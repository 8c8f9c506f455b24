/*
 * Runs the music screen. A navigation drawer switches between track-list sections and an ads
 * dialog, and static fields hold the song data and player views. onCreate builds the toolbar and
 * views first, then starts two background loaders. Each loader fetches JSON over HTTP and fills a
 * shared list; for songs, the result is bound to the fragment's list through a TitleAdapter. A
 * single Handler drives a repeating interstitial refresh and a one-minute watchdog that reports a
 * connection error if the songs have not loaded. Back presses keep playback running in the
 * background, return to section 1, or ask for a rating before quitting.
 */
package com.dordalor.workoutmusic;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dordalor.workoutmusic.adapter.Song;
import com.dordalor.workoutmusic.adapter.TitleAdapter;
import com.dordalor.workoutmusic.ads.AdActivity;
import com.dordalor.workoutmusic.fragment.TrackListFragment;
import com.dordalor.workoutmusic.util.AdUnitIds;
import com.dordalor.workoutmusic.util.AdsDialog;
import com.dordalor.workoutmusic.util.HttpRequester;
import com.dordalor.workoutmusic.util.AppStoreOpener;
import com.dordalor.workoutmusic.util.ShareHelper;
import com.startapp.android.publish.StartAppAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AdActivity implements NavigationView.OnNavigationItemSelectedListener {


    private Toolbar toolbar;

    private NavigationView navigationView;

    private DrawerLayout drawerLayout;

    private ActionBarDrawerToggle drawerToggle;

    /**
     * Drawer item id of the current selection. It is saved under "SELECTED_ID" so that a recreated
     * activity reopens the same section.
     */
    private int selectedItemId;

    private HttpRequester apiClient = new HttpRequester();

    /**
     * Raw song entries keyed by TRACK_NAME and TRACK_URL. SongListLoader appends to it on its
     * background thread, and initViews replaces it with an empty list on every onCreate.
     */
    public static ArrayList<HashMap<String, String>> songs;

    /**
     * Entries built by AdsmeTrackLoader, each holding the six _KEY_ values. The list is handed to
     * AdsDialog when the third drawer item is chosen.
     */
    public static ArrayList<HashMap<String, String>> adsmeTracks;

    /**
     * Read from a string resource in onPreExecute, so it is set before doInBackground uses it.
     */
    private static String songListUrl;

    public static int albumIndex = 0, songIndex = 0, lastIndex = 0;

    // Songs list
    public static ArrayList<Song> songItems = new ArrayList<>();

    public static ArrayList<Song> playlist = new ArrayList<>();

    // JSON node keys
    private static final String TRACK_NAME = "name";

    private static final String TRACK_URL = "url";

    // album songs JSONArray
    private JSONArray songsArray = null;

    // Album id
    private String albumId = "1";

    /**
     * Sent as the "id" request parameter by AdsmeTrackLoader, in the same way albumId is sent by
     * SongListLoader.
     */
    private String adsmeId = "1";

    private static String adsmeUrl;

    private static final String _KEY_NAME = "name",
            _KEY_ID = "id",
            _KEY_ADSME_ID = "adsme_id",
            _KEY_TRACK_NO = "track_no",
            _KEY_DURATION = "duration",
            _KEY_URL = "url";

    private JSONArray adsmeSongs = null;

    /**
     * Set only in SongListLoader.onPostExecute. The one-minute watchdog in onCreate checks it to
     * decide whether to show the connection error.
     */
    private boolean songsLoaded = false;

    /**
     * Static so that both the watchdog and SongListLoader.onPostExecute can dismiss the dialog
     * created in onPreExecute.
     */
    public static ProgressDialog loadingDialog;

    /**
     * Section number last passed to showFragment. onBackPressed treats 1 as the home section.
     */
    public static int currentSection = 0;

    private StartAppAd startAppAd = new StartAppAd(this);
    /**
     * Main-thread handler carrying both the refresh task and the watchdog, so onDestroy can clear
     * all of them with one call.
     */
    private Handler handler = new Handler();

    /**
     * Reposts itself every three minutes until refreshEnabled goes false (the "No, Quit"
     * rate-dialog button clears it) or the activity is destroyed.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (refreshEnabled) {
                loadInterstitial();
                handler.postDelayed(this, 3 * 60 * 1000L);
            }
        }
    };

    /**
     * Static, so once the rate dialog clears it, it stays false for later instances of this
     * activity in the same process. No shown code sets it back to true.
     */
    private static boolean refreshEnabled = true;

    /**
     * Static references to the player views, reassigned by initViews each time the activity is
     * created.
     */
    public static ImageView playButton, nextButton, previousButton, repeatButton, shuffleButton;

    public static SeekBar progressBar;

    public static TextView currentTimeText, totalTimeText, songTitleText;

    public static LinearLayout controlsLayout, infoLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initAds(AdUnitIds.bannerAdUnitId, AdUnitIds.interstitialAdUnitId);

        // The first interstitial refresh comes after two minutes, and refreshTask then repeats
        // every three minutes.
        handler.postDelayed(refreshTask, 2 * 60 * 1000L);

        initToolbar();
        initViews();
        // A fresh launch opens the first drawer item, while a recreated activity restores the item
        // saved in onSaveInstanceState.
        selectedItemId = (savedInstanceState == null) ? R.id.navigation_item_1 : savedInstanceState.getInt("SELECTED_ID");
        selectNavigationItem(selectedItemId);

        // Watchdog that runs once after 60 seconds. If the songs are still not loaded, it closes
        // the progress dialog and shows the connection error. A successful load does not cancel
        // it; the watchdog simply finds songsLoaded true and does nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!songsLoaded) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    showInternetError();
                }
            }
        }, 60 * 1000L);

        // Both loaders start after initViews, which creates the songs and adsmeTracks lists they
        // append to.
        new AdsmeTrackLoader().execute();
        new SongListLoader().execute();

    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_launcher));
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /**
     * Maps drawer items to actions: item 1 shows section 1, item 2 shows section 3, and item 3
     * opens the ads dialog. The dialog gets whatever adsmeTracks holds at that moment, which is
     * empty if its loader has not finished. Any other id does nothing and leaves the drawer open.
     */
    private void selectNavigationItem(int itemId) {
        switch (itemId) {
            case R.id.navigation_item_1:
                showFragment(1);
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.navigation_item_2:
                showFragment(3);
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.navigation_item_3:
                AdsDialog.show(this, getLayoutInflater(), adsmeTracks);
                drawerLayout.closeDrawer(Gravity.START);
                break;
            default:
                // unknown drawer item
        }
    }

    /**
     * Records the section before replacing main_content with a new TrackListFragment, so
     * onBackPressed sees the section being shown.
     */
    private void showFragment(int sectionNumber) {
        currentSection = sectionNumber;
        TrackListFragment fragment = TrackListFragment.newInstance(sectionNumber);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content, fragment)
                .commit();
    }

    /**
     * Must run after initToolbar, because the drawer toggle is built from the toolbar field.
     */
    private void initViews() {
        navigationView = (NavigationView) findViewById(R.id.main_drawer);
        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        songs = new ArrayList<>();
        adsmeTracks = new ArrayList<>();
        // BUILD DRAWER TOGGLE
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        // Aligns the toggle icon with the drawer's current open or closed state.
        drawerToggle.syncState();
        // PLAYER VIEWS
        playButton = (ImageView) findViewById(R.id.btn_play);
        shuffleButton = (ImageView) findViewById(R.id.btnShuffle);
        repeatButton = (ImageView) findViewById(R.id.btnRepeat);
        nextButton = (ImageView) findViewById(R.id.btnNext);
        previousButton = (ImageView) findViewById(R.id.btnPrevious);
        progressBar = (SeekBar) findViewById(R.id.song_playing_progressbar);
        currentTimeText = (TextView) findViewById(R.id.current_time_txt);
        totalTimeText = (TextView) findViewById(R.id.total_time_txt);
        songTitleText = (TextView) findViewById(R.id.songTitle);
        controlsLayout = (LinearLayout) findViewById(R.id.linearLayout);
        infoLayout = (LinearLayout) findViewById(R.id.linearLayout2);

        // The song title, the controls row and the info row all start hidden.
        songTitleText.setVisibility(View.INVISIBLE);
        controlsLayout.setVisibility(View.INVISIBLE);
        infoLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes to the toggle so its icon stays in step with the drawer.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Marks the item checked in the drawer. Returning true reports the selection as handled.
        menuItem.setChecked(true);
        selectedItemId = menuItem.getItemId();
        selectNavigationItem(selectedItemId);
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SELECTED_ID", selectedItemId);
    }


    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    /**
     * Scans every running service and compares class names. Returns true on the first match and
     * false when none match.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * "Yes" opens the store link and leaves the app running. "No, Quit" stops the interstitial
     * refresh for good and finishes the activity. Because the dialog is cancelable, dismissing it
     * also leaves the app open.
     */
    public void showRateDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("If you like this app, please rate 5* for us. Thanks You!");
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AppStoreOpener.openUrl(MainActivity.this, getString(R.string.link_to_app));
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(
                "No, Quit",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        refreshEnabled = false;
                        dialog.cancel();
                        MainActivity.this.finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        // The service check comes first, so PlayerService.mPlayer is only read while the service
        // runs. During playback the task moves to the background instead of finishing, so the
        // music continues. Otherwise, section 1 shows the rate dialog and any other section
        // returns to section 1.
        if (isServiceRunning(PlayerService.class) && PlayerService.mPlayer.isPlaying()) {
            moveTaskToBack(true);
        } else {
            if (currentSection == 1) {
                showRateDialog(this);
            } else {
                showFragment(1);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clears the player notifications and stops the service when the activity goes away, so no
        // player outlives it. The timed refresh and the watchdog end with it.
        handler.removeCallbacksAndMessages(null);
        if (isServiceRunning(PlayerService.class)) {
            PlayerService.notificationManager.cancelAll();
            stopService(new Intent(this, PlayerService.class));
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Rate and share both use the link_to_app resource. Any other item goes to the superclass,
        // and its answer is returned.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_rate:
                AppStoreOpener.openUrl(this, getResources().getString(R.string.link_to_app));
                break;
            case R.id.action_share:
                ShareHelper.share(this, getString(R.string.link_to_app));
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Fetches the song list for albumId into songs. On the UI thread it then rebuilds songItems
     * and binds them to the track list.
     */
    class SongListLoader extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the cancelable loading dialog and reads the URL on the UI thread before the
            // background work starts.
            loadingDialog = new ProgressDialog(MainActivity.this);
            loadingDialog.setMessage("Loading songs ...");
            loadingDialog.setIndeterminate(false);
            loadingDialog.setCancelable(true);
            loadingDialog.show();
            songListUrl = MainActivity.this.getString(R.string.string_link_app);
        }

        /**
         * getting songs JSON
         */
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair(_KEY_ID, albumId));
            String json = MainActivity.this.apiClient.request(songListUrl, "GET", params);
            Log.d("Track List JSON: ", json);
            try {
                // A JSONException at any entry ends the loop, but entries added before it stay in
                // songs. For example, if the entry at index 2 lacks "url", the entries at indices
                // 0 and 1 remain.
                JSONObject jsonObj = new JSONObject(json);
                if (jsonObj != null) {
                    songsArray = jsonObj.getJSONArray("songs");
                    if (songsArray != null) {
                        // looping through All Songs
                        for (int i = 0; i < songsArray.length(); i++) {
                            JSONObject c = songsArray.getJSONObject(i);
                            String name = c.getString(TRACK_NAME);
                            String url = c.getString(TRACK_URL);

                            HashMap<String, String> map = new HashMap<>();
                            map.put(TRACK_NAME, name);
                            map.put(TRACK_URL, url);
                            songs.add(map);
                        }
                    } else {
                        Log.d("Albums: ", "null");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The result is always null, and onPostExecute does not use it.
            return null;
        }

        /**
         * After completing background task
         **/
        protected void onPostExecute(String s) {
            // Any error from dismissing the dialog is swallowed, so the steps after it still run.
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {

            }
            // Marked as loaded even when the request or parse yielded no songs, so the watchdog
            // stays silent in that case too.
            songsLoaded = true;
            // Rebuilt from scratch with one Song per name, in the same order as songs. The URLs
            // stay only in songs.
            songItems = new ArrayList<>();
            for (int i = 0; i < songs.size(); i++) {
                Song song = new Song(songs.get(i).get(TRACK_NAME));
                songItems.add(song);
            }
            // Any exception while building or binding the adapter is swallowed, and the list view
            // is left as it was.
            try {
                TitleAdapter titleAdapter = new TitleAdapter(MainActivity.this, songItems);
                TrackListFragment.playlistView.setAdapter(titleAdapter);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Fetches the ad track list for adsmeId into adsmeTracks. It shows no dialog, and its
     * completion hook is empty.
     */
    class AdsmeTrackLoader extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread read the request URL
         */
        protected void onPreExecute() {
            super.onPreExecute();
            adsmeUrl = MainActivity.this.getString(R.string.string_link_adsme);
        }

        /**
         * getting All Tracks JSON
         */
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair(_KEY_ID, MainActivity.this.adsmeId));
            String json = MainActivity.this.apiClient.request(adsmeUrl, "GET", params);
            Log.d("Track List JSON: ", json);
            try {
                JSONObject jsonObj = new JSONObject(json);
                if (jsonObj != null) {
                    // The response-level id is copied into every entry under adsme_id, while each
                    // entry's own id goes under id.
                    String id = jsonObj.getString(_KEY_ID);
                    adsmeSongs = jsonObj.getJSONArray("songs");
                    if (adsmeSongs != null) {
                        // looping through all items
                        for (int i = 0; i < adsmeSongs.length(); i++) {
                            JSONObject c = adsmeSongs.getJSONObject(i);
                            String itemId = c.getString(_KEY_ID);
                            // Track numbers come from the position, not from the JSON. For
                            // example, the entry at i = 2 gets "3" here and is stored as "3.".
                            String trackNo = String.valueOf(i + 1);
                            String name = c.getString(_KEY_NAME);
                            String duration = c.getString(_KEY_DURATION);
                            String url = c.getString(_KEY_URL);

                            HashMap<String, String> map = new HashMap<>();
                            map.put(_KEY_ADSME_ID, id);
                            map.put(_KEY_ID, itemId);
                            map.put(_KEY_TRACK_NO, trackNo + ".");
                            map.put(_KEY_NAME, name);
                            map.put(_KEY_DURATION, duration);
                            map.put(_KEY_URL, url);
                            adsmeTracks.add(map);
                        }
                    } else {
                        Log.d("adsmes: ", "null");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * After completing background task
         **/
        protected void onPostExecute(String s) {
            // Delegates to onAdsmeLoaded, which is an empty hook.
            onAdsmeLoaded(s);
        }

        protected void onAdsmeLoaded(String s) {
        }
    }

    /**
     * Not cancelable, so only the Close button dismisses it. Closing leaves the activity open with
     * whatever it has loaded.
     */
    private void showInternetError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.string_internet_error_title));
        builder.setMessage(getString(R.string.string_internet_error));
        builder.setCancelable(false);
        builder.setPositiveButton(
                getString(R.string.string_close),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
