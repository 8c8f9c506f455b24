/*
 * Plays a playlist shared with MainActivity through one static MediaPlayer, and drives
 * MainActivity's static views directly. onCreate sets up the player, the headset receiver and the
 * view listeners. onStartCommand copies the playlist and index from MainActivity and starts the
 * chosen track. playTrack resets the player, picks a local .db file or the song URL as its source
 * and prepares asynchronously; onPrepared then starts playback and a 100 ms progress loop on the
 * handler. Button presses and track completion move the static songIndex, wrapping at both ends,
 * and call playTrack again; calls and headset unplugs pause playback.
 */
package com.dordalor.workoutmusic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dordalor.workoutmusic.adapter.Song;
import com.dordalor.workoutmusic.util.StorageChecker;
import com.dordalor.workoutmusic.util.TimeFormatter;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

public class PlayerService extends Service implements MediaPlayer.OnBufferingUpdateListener,
									MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
									MediaPlayer.OnSeekCompleteListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener{

	/**
	 * Copied from MainActivity.playlist on every start command; all index bounds below come from
	 * its size.
	 */
	private static ArrayList<Song> playlist;
	/**
	 * Public and static: set from MainActivity on start, moved by next, previous and completion,
	 * and set to -1 in onDestroy.
	 */
	public static int songIndex = 0;
	public static MediaPlayer mPlayer;
	/**
	 * Weak references let these views be collected once nothing else holds them; every get() below
	 * is dereferenced without a null check.
	 */
	private WeakReference<ImageView> playBtn;
	private WeakReference<TextView> currentTimeTxt;
	private WeakReference<TextView> totalTimeTxt;
	private WeakReference<TextView> songTitleTxt;
	private WeakReference<ImageView> prevBtn;
	private WeakReference<ImageView> nextBtn;
	private WeakReference<ImageView> shuffleBtn;
	private WeakReference<ImageView> repeatBtn;
	private WeakReference<SeekBar> progressBar;
	private TimeFormatter playbackHelper;
	/**
	 * Created while the service is constructed on the main thread, so progressUpdater runs on that
	 * thread and may update views.
	 */
	private Handler handler = new Handler();
	/**
	 * Set when a ringing or off-hook state arrives; the idle state restarts playback only while
	 * this is true, then clears it.
	 */
	private boolean CallActive = false;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    public static NotificationManager notificationManager;
    private static Notification notification;

	/**
	 * Shuffle and repeat exclude each other: turning one on in onClick turns the other off.
	 */
	private boolean shuffleOption = false;
	private boolean repeatOption = false;

	public static int playbackState = 0;

	Intent bufferingIntent;

	/**
	 * Records whether the last playTrack call used a local .db file instead of the URL.
	 */
	private boolean usingTrackDb;

	// 1 while a headset is plugged in, 0 after it has been unplugged
	private int mHeadsetState = 1;

	// Pauses playback when the headset is unplugged
	private BroadcastReceiver mNoisyReceiver = new BroadcastReceiver() {

		// Starts false, so an unplug (state 0) is only recognized after a plug-in (state 1) has
		// been seen by this receiver.
		private boolean mPlugged = false;

		@Override
		public void onReceive(Context context, Intent intent) {

			if(intent.hasExtra("state")) {
				if(mPlugged && intent.getIntExtra("state", 0) == 0) {
					mPlugged = false;
					mHeadsetState = 0;
				} else if(!mPlugged && intent.getIntExtra("state", 0) == 1) {
					mPlugged = true;
					mHeadsetState = 1;
				}
			}

			// While mHeadsetState stays 0, every later broadcast pauses again, including one that
			// reports no change.
			switch(mHeadsetState) {
			case 0:
				onHeadsetUnplugged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		//create the service

		super.onCreate();
		//create player
		mPlayer = new MediaPlayer();
		//initialize

		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnBufferingUpdateListener(this);
		mPlayer.setOnSeekCompleteListener(this);
		mPlayer.setOnInfoListener(this);
		// Leaves the player in its idle state, ready for setDataSource in playTrack.
		mPlayer.reset();

		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		// Helper for converting time values.
		playbackHelper = new TimeFormatter();

		// Set here too, so stopping a service that never showed its notification can clear it.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Intent for notifying of the buffering
		bufferingIntent = new Intent("com.dordalor.workoutmusic.broadcastbuffer");

		// Registering a broadcast receiver for device unplug/plug monitoring
		registerReceiver(mNoisyReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

		// Reads MainActivity's static views at creation, so those fields must already hold live
		// views.
		bindViews();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Playlist and index are taken from MainActivity on each start, so every start plays
		// whatever the activity last selected.
		playlist = MainActivity.playlist;
		songIndex = MainActivity.songIndex;
		String songUrl = playlist.get(songIndex).getUrl();
		// A song with an empty URL is neither played nor announced in a notification, but its
		// title is still shown.
		if (songUrl.compareTo("") != 0) {
			playTrack(songUrl);
			showNotification(getBaseContext());
		}
		songTitleTxt.get().setText(playlist.get(songIndex).getName());

		// listener to detect incoming calls.
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A later start command replaces the listener, so the previous one stops listening.
		if (phoneStateListener != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		// Ringing and off-hook both pause and set CallActive; idle resumes only after one of them
		// has been seen.
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				Log.v( "TELEPHONESERVICE", "Starting CallStateChange" );
				switch(state) {
					case TelephonyManager.CALL_STATE_RINGING:
						if(mPlayer!=null) {
							pausePlayback();
							CallActive=true;
						}
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:
						if(mPlayer!=null) {
							pausePlayback();
							CallActive=true;
						}
						break;

					case TelephonyManager.CALL_STATE_IDLE:
						if(mPlayer!=null) {
							if (CallActive) {
								CallActive = false;
								startPlayback();
							}
						}
						break;
				}
			}
		};

		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		super.onStart(intent, startId);
        // START_STICKY asks the system to restart the service if it is killed.
        return Service.START_STICKY;
    }

	public void bindViews() {
		// Instantiate text fields
		currentTimeTxt = new WeakReference<TextView>(MainActivity.currentTimeText);
		totalTimeTxt = new WeakReference<TextView>(MainActivity.totalTimeText);
		songTitleTxt = new WeakReference<TextView>(MainActivity.songTitleText);

		// Instantiate buttons
		playBtn = new WeakReference<ImageView>(MainActivity.playButton);
		prevBtn = new WeakReference<ImageView>(MainActivity.previousButton);
		nextBtn = new WeakReference<ImageView>(MainActivity.nextButton);
		repeatBtn = new WeakReference<ImageView>(MainActivity.repeatButton);
		shuffleBtn = new WeakReference<ImageView>(MainActivity.shuffleButton);

		// The title and both layouts shown here are hidden again in onDestroy.
		songTitleTxt.get().setVisibility(View.VISIBLE);
		MainActivity.controlsLayout.setVisibility(View.VISIBLE);
        MainActivity.infoLayout.setVisibility(View.VISIBLE);

		// Register button click listeners
		playBtn.get().setOnClickListener(this);
		prevBtn.get().setOnClickListener(this);
		nextBtn.get().setOnClickListener(this);
		repeatBtn.get().setOnClickListener(this);
		shuffleBtn.get().setOnClickListener(this);

		// SeekBar progress
		progressBar = new WeakReference<SeekBar>(MainActivity.progressBar);

		// As the seek bar's listener the service stops progress updates when a touch starts and
		// seeks when it ends.
		progressBar.get().setOnSeekBarChangeListener(this);
	}

	/**
	 * The same intent is reused, so the extra is overwritten: "1" while preparing, "0" from
	 * onPrepared.
	 */
	private void broadcastBufferingOn() {
		bufferingIntent.putExtra("buffering", "1");
		sendBroadcast(bufferingIntent);
	}

	private void broadcastBufferingOff() {
		bufferingIntent.putExtra("buffering", "0");
		sendBroadcast(bufferingIntent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onClick(View view) {
		// Pausing also cancels all notifications and resuming posts it again; progressUpdater
		// keeps running while paused.
		switch (view.getId()) {
		case R.id.btn_play:
			if (mPlayer.isPlaying()) {

				if (mPlayer != null) {
					mPlayer.pause();
					playBtn.get().setImageResource(R.drawable.btn_play);
					Log.d("Player Service", "Pause");
					notificationManager.cancelAll();
				}
			} else {
				if (mPlayer != null) {
					mPlayer.start();
					playBtn.get().setImageResource(R.drawable.btn_pause);
					showNotification(getBaseContext());
				}
			}
			break;
		// Turning repeat on also switches shuffle off and resets its icon.
		case R.id.btnRepeat:
			if (repeatOption) {
				repeatOption = false;
				Toast.makeText(getApplicationContext(), "Repeat is OFF",
						Toast.LENGTH_SHORT).show();
				repeatBtn.get().setImageResource(R.drawable.btn_repeat);
			} else {
				repeatOption = true;
				Toast.makeText(getApplicationContext(), "Repeat is ON",
						Toast.LENGTH_SHORT).show();
				shuffleOption = false;
				repeatBtn.get().setImageResource(R.drawable.btn_repeat_focused);
				shuffleBtn.get().setImageResource(R.drawable.btn_shuffle);
			}
			break;
		case R.id.btnShuffle:
			if (shuffleOption) {
				shuffleOption = false;
				Toast.makeText(getApplicationContext(), "Shuffle is OFF",
						Toast.LENGTH_SHORT).show();
				shuffleBtn.get().setImageResource(R.drawable.btn_shuffle);
			} else {
				shuffleOption = true;
				Toast.makeText(getApplicationContext(), "Shuffle is ON",
						Toast.LENGTH_SHORT).show();
				repeatOption = false;
				shuffleBtn.get().setImageResource(R.drawable.btn_shuffle_focused);
				repeatBtn.get().setImageResource(R.drawable.btn_repeat);
			}
			break;
		// Next wraps around: with 3 songs, index 2 goes to 0.
		case R.id.btnNext:
			// check if next song is there or not
			if (songIndex < (playlist.size() - 1)) {
				songIndex = songIndex + 1;
				songTitleTxt.get().setText(playlist.get(songIndex).getName());
				playTrack(playlist.get(songIndex).getUrl());
			} else {
				// play first song
				songIndex = 0;
				songTitleTxt.get().setText(playlist.get(songIndex).getName());
				playTrack(playlist.get(songIndex).getUrl());
			}
			break;
		// Previous wraps around: with 3 songs, index 0 goes to 2.
		case R.id.btnPrevious:
			if (songIndex > 0) {
				songIndex = songIndex - 1;
				songTitleTxt.get().setText(playlist.get(songIndex).getName());
				playTrack(playlist.get(songIndex).getUrl());
			} else {
				// play last song
				songIndex = playlist.size() - 1;
				songTitleTxt.get().setText(playlist.get(songIndex).getName());
				playTrack(playlist.get(songIndex).getUrl());
			}
			break;
		}
	}

	/**
	 * Stops the progress loop first so the bar is not updated from a track that is not yet
	 * prepared.
	 */
	public void playTrack(String trackUrl) {
		/* When we are loading a new track, cancel the progress updates as we do not
		 * want to update the bar for a track that has not loaded yet.
		 */
		handler.removeCallbacks(progressUpdater);

		boolean dbFileExists;
		// play a song
		mPlayer.reset();

		// check for already playing
		if (mPlayer.isPlaying()) {
			return;
		} else {
			String databaseName;
			try {
				// check if a database file with this song name should be used instead
				databaseName = playlist.get(songIndex).getName();
				// The song's name, not its URL, is looked up; for a name "Run", a file "Run.db" in
				// the app's external storage folder is played in place of trackUrl.
				dbFileExists = StorageChecker.hasDatabase(databaseName);
				usingTrackDb = dbFileExists;

				if (dbFileExists) {
					// db file name
					databaseName = databaseName.concat(".db");
					// db file path
					String databasePath = Environment.getExternalStorageDirectory() + "/Workout_Music_Kohler/"
							+ databaseName;
					mPlayer.setDataSource(databasePath);
				} else {
					mPlayer.setDataSource(trackUrl);
				}

				// Buffering is announced before prepareAsync; onPrepared announces its end.
				// Progress restarts at 0 of a 100 maximum.
				broadcastBufferingOn();
				mPlayer.prepareAsync(); // prepare async to not block main thread
				playBtn.get().setImageResource(R.drawable.btn_pause);
				progressBar.get().setProgress(0);
				progressBar.get().setMax(100);
			} catch (IllegalArgumentException e) {
				// Failures from setDataSource or prepareAsync are only printed, and playback does
				// not start.
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called when prepareAsync finishes; this is the only place a newly loaded track begins
	 * playing.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		broadcastBufferingOff();
		startPlayback();
	}

	/**
	 * The isPlaying guard keeps a second call from posting a second progress loop.
	 */
	public void startPlayback() {
		if (!mPlayer.isPlaying()) {
			mPlayer.start();
			startProgressUpdates();
		}
	}

	/**
	 * Leaves progressUpdater running, so the bar keeps showing the paused position.
	 */
	public void pausePlayback() {
		if (mPlayer.isPlaying())
			mPlayer.pause();
	}

	public void startProgressUpdates() {
		handler.postDelayed(progressUpdater, 100);
	}

	/**
	 * Reads duration and position, falling back to 0 when the player throws IllegalStateException,
	 * then updates both time labels and the bar.
	 */
	private Runnable progressUpdater = new Runnable() {

		@Override
		public void run() {
			int progress;
			long totalTime;
			long currentTime;
			try {
				totalTime = mPlayer.getDuration();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				totalTime = 0;
			}
			try {
				currentTime = mPlayer.getCurrentPosition();
			} catch (IllegalStateException e) {
				currentTime = 0;
				e.printStackTrace();
			}

			// Displaying Total Duration time
			totalTimeTxt.get().setText(playbackHelper.formatDuration(totalTime));
			// Displaying time completed playing
			currentTimeTxt.get().setText(playbackHelper.formatDuration(currentTime));
			// Updating progress bar
			progress = playbackHelper.computePercent(currentTime, totalTime);
			progressBar.get().setProgress(progress);

			// Reposting keeps the loop alive every 100 ms until removeCallbacks is called.
			handler.postDelayed(this, 100);
		}

	};

	// Controlling the actual play head
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stopping updates keeps the loop from moving the thumb while the user drags it.
		handler.removeCallbacks(progressUpdater);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Removed before restarting so exactly one progress loop remains after the seek.
		handler.removeCallbacks(progressUpdater);
		final int totalTime = mPlayer.getDuration();
		// Converts the bar's progress and the duration into a position for seekTo.
		final int position = playbackHelper.computeOffset(seekBar.getProgress(), totalTime);
		mPlayer.seekTo(position);
		startProgressUpdates();
	}

	/**
	 * Repeat replays the same index, shuffle picks any index from 0 to size-1, otherwise the next
	 * song plays with wrap-around.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// check for repeat is ON or OFF
		if (repeatOption) {
			// repeat is on play same song again
			songTitleTxt.get().setText(playlist.get(songIndex).getName());
			playTrack(playlist.get(songIndex).getUrl());
		} else if (shuffleOption) {
			// shuffle is on - play a random song
			Random rand = new Random();
			// It may pick the song that just ended.
			songIndex = rand.nextInt(playlist.size());
			songTitleTxt.get().setText(playlist.get(songIndex).getName());
			playTrack(playlist.get(songIndex).getUrl());
		} else {
			// no repeat or shuffle ON - play next song
			if (songIndex < (playlist.size() - 1)) {
				songIndex = songIndex + 1;
				songTitleTxt.get().setText(playlist.get(songIndex).getName());
				playTrack(playlist.get(songIndex).getUrl());
			} else {
				// play first song
				songIndex = 0;
				songTitleTxt.get().setText(playlist.get(songIndex).getName());
				playTrack(playlist.get(songIndex).getUrl());
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Static, so code reading it after destruction sees -1 rather than a valid position.
		songIndex = -1;
		handler.removeCallbacks(progressUpdater);
		Log.d("Player Service", "Player Service Stopped");
		// Stop is only called while playing; release is always called on an existing player.
		if (mPlayer != null) {
			if (mPlayer.isPlaying())
				mPlayer.stop();
			mPlayer.release();
		}

		if (this.phoneStateListener != null) {
			this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}

		// Matches the registration in onCreate.
		unregisterReceiver(mNoisyReceiver);

		songTitleTxt.get().setVisibility(View.INVISIBLE);
		MainActivity.controlsLayout.setVisibility(View.INVISIBLE);
        MainActivity.infoLayout.setVisibility(View.INVISIBLE);

		notificationManager.cancelAll();


	}

	/** UTILITY METHODS */
	public static void showNotification(Context context) {
		// Static, so it reassigns the shared manager from whatever context it is given.
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(context, MainActivity.class);
		notification = new Notification(R.drawable.ic_launcher,
				context.getString(R.string.string_run), System.currentTimeMillis());
		// The pending intent opens MainActivity when the notification is tapped.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		notification.setLatestEventInfo(context, context.getString(R.string.app_name),
				context.getString(R.string.string_run), pendingIntent);
		// FLAG_NO_CLEAR keeps the notification when the user clears all; it is removed by
		// cancelAll on pause and in onDestroy.
		notification.flags |= Notification.FLAG_NO_CLEAR;

		// A fixed id makes each call replace the earlier notification instead of adding one.
		notificationManager.notify(1426, notification);
	}


	/** REQUIRED LISTENER METHODS */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer call onCompletion, so an error moves on as a finished
		// track would.
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Info events are not handled.
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
	}

	/**
	 * Pauses only; the track and its position are kept for a later resume.
	 */
	private void onHeadsetUnplugged() {
		pausePlayback();
	}

}
