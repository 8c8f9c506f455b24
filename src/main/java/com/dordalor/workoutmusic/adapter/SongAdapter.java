/*
 * Binds an album's track list to rows with a clickable title, a favorite button and a download
 * button, and handles all three clicks itself. getView tags each clickable view with the row
 * position, and onClick reads that tag back to get the Song. The favorite button saves the name
 * and URL through ContactsDao, and the download button passes them to
 * TrackListFragment.downloadTrack. The title sets MainActivity's static playlist and index to this
 * list and restarts PlayerService.
 */
package com.dordalor.workoutmusic.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordalor.workoutmusic.MainActivity;
import com.dordalor.workoutmusic.PlayerService;
import com.dordalor.workoutmusic.R;
import com.dordalor.workoutmusic.database.ContactsDao;
import com.dordalor.workoutmusic.fragment.TrackListFragment;
import com.dordalor.workoutmusic.util.StorageChecker;

import java.util.ArrayList;

public class SongAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private ArrayList<Song> songs = new ArrayList<Song>();
	private LayoutInflater inflater;
	/**
	 * Written by both getView and onClick, so it holds the song of the most recent bind or click.
	 */
	private Song currentSong;
	/**
	 * Public but reassigned on every bind, so it points at the holder of the last row bound.
	 */
	public SongViewHolder holder;


	public SongAdapter(Context c, ArrayList<Song> songs) {
		this.context = c;
		this.songs = songs;
		this.inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return songs.size();
	}

	@Override
	public Object getItem(int position) {
		return songs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// if view doesnt exist create a new one
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.songs_lv_custom_play, parent, false);
			holder = new SongViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.song_name);
			holder.favoriteButton = (ImageView) convertView.findViewById(R.id.img_Favorite);
			holder.downloadButton = (ImageView) convertView.findViewById(R.id.img_Download);
			convertView.setTag(holder);
		} else {
			holder = (SongViewHolder) convertView.getTag();
		}
		currentSong = (Song) getItem(position);
		holder.title.setText(currentSong.getName());
		// The position tags must be refreshed on every bind of a recycled row, because onClick
		// takes the position only from them.
		holder.title.setTag(position);
		holder.favoriteButton.setTag(position);
		holder.downloadButton.setTag(position);
		// One adapter instance serves as the click listener for every row.
		holder.title.setOnClickListener(this);
		holder.favoriteButton.setOnClickListener(this);
		holder.downloadButton.setOnClickListener(this);

		// Names that StorageChecker reports get the first color and have the download button
		// hidden; a recycled row for any other name shows it again.
		boolean hasDb = StorageChecker.hasDatabase(currentSong.getName());
		if (hasDb == true) {
			holder.title.setTextColor(0xff7713e7);
			holder.downloadButton.setVisibility(View.GONE);
		} else {
			holder.title.setTextColor(0xff9913f7);
			holder.downloadButton.setVisibility(View.VISIBLE);
		}

		return convertView;

	}

	public static class SongViewHolder {
		TextView title;
		ImageView favoriteButton;
		ImageView downloadButton;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Throws if the clicked view has no Integer tag from getView.
		int position = (Integer) v.getTag();

		currentSong = (Song) getItem(position);
		String name = currentSong.getName();
		String url = currentSong.getUrl();
		// CONDITIONS
		if (id == R.id.img_Favorite) {
			// Only the name and URL are saved; the Song's number is not passed on.
			ContactsDao.saveContact(context, name, url);
			Toast.makeText(context, "Add " + name + " To Favorite", Toast.LENGTH_SHORT).show();
		}
		if (id == R.id.img_Download) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			// downloadTrack works on TrackListFragment's static songs, songAdapter and listView,
			// which a loaded album view sets.
			TrackListFragment.downloadTrack(context,name,url,inflater);

		}
		if (id == R.id.song_name) {
			// The list is shared by reference, so MainActivity.playlist sees later changes to this
			// adapter's list.
			MainActivity.playlist = songs;
			MainActivity.songIndex = position;
			MainActivity.lastIndex = MainActivity.lastIndex + 1;
			Intent in = new Intent(context,PlayerService.class);
			// Stopping first ends a running PlayerService before the new start request.
			context.stopService(in);
			context.startService(in);        

		}
	}

}
