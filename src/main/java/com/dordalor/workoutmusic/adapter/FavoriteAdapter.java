/*
 * Shows the saved favorite songs as rows with a title, a remove button and a download button, and
 * handles clicks on all three. Each bound row tags its three views with the row position, and
 * onClick reads that tag back to find the Song. Removing goes through ContactsDao, refills the
 * same list and installs a fresh adapter on TrackListFragment's static list view. Downloading is
 * handed to TrackListFragment.downloadFavorite. Tapping the title points MainActivity's static
 * playlist and index at this list and restarts PlayerService.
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

public class FavoriteAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private ArrayList<Song> favorites = new ArrayList<Song>();
	private LayoutInflater inflater;
	Song currentSong;
	/**
	 * Reassigned in every getView, so it holds the holder of the row bound last.
	 */
	public FavoriteViewHolder holder;
	/**
	 * Set for each bound row from StorageChecker and only meaningful inside getView.
	 */
	private boolean hasDb;

	public FavoriteAdapter(Context c, ArrayList<Song> source) {
		this.context = c;
		this.favorites = source;
		this.inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return favorites.size();
	}

	@Override
	public Object getItem(int position) {
		return favorites.get(position);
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
			holder = new FavoriteViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.song_name);
			holder.downloadButton = (ImageView) convertView.findViewById(R.id.img_Download);
			holder.favoriteButton = (ImageView) convertView.findViewById(R.id.img_Favorite);
			convertView.setTag(holder);
		} else {
			holder = (FavoriteViewHolder) convertView.getTag();
		}
		currentSong = (Song) getItem(position);
		holder.title.setText(currentSong.getName());
		// All three clickable views get the same position tag, because onClick receives only the
		// clicked view and reads the position from it; a recycled row must have these tags
		// refreshed on every bind.
		holder.title.setTag(position);
		holder.favoriteButton.setTag(position);
		holder.downloadButton.setTag(position);
		holder.title.setOnClickListener(this);
		holder.favoriteButton.setOnClickListener(this);
		holder.downloadButton.setOnClickListener(this);

		// Every row gets the remove icon, since each entry here is already a favorite.
		holder.favoriteButton.setBackgroundResource(R.drawable.ic_action_remove);

		// Used exactly as in SongAdapter.
		hasDb = StorageChecker.hasDatabase(currentSong.getName());
		// A recycled row may carry the other state, so both branches set the color and the
		// visibility.
		if (hasDb == true) {
			holder.title.setTextColor(0xff7713e7);
			holder.downloadButton.setVisibility(View.GONE);
		} else {
			holder.title.setTextColor(0xff9913f7);
			holder.downloadButton.setVisibility(View.VISIBLE);
		}

		return convertView;

	}

	public static class FavoriteViewHolder {
		TextView title;
		ImageView favoriteButton;
		ImageView downloadButton;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Relies on getView having stored an Integer position in the clicked view's tag.
		int position = (Integer) v.getTag();
		currentSong = (Song) getItem(position);
		String name = currentSong.getName();
		String url = currentSong.getUrl();
		// CONDITIONS
		if (id == R.id.img_Favorite) {
			// Deletes the entry at this position, then asks ContactsDao to load the stored
			// favorites into the same list object.
			ContactsDao.deleteContactAt(context,favorites, position);
			ContactsDao.loadContacts(context, favorites);
			// A new adapter over the same list goes onto the fragment's static list view, and
			// TrackListFragment.songs is pointed at that list so later favorite downloads hand it
			// to FileDownloader.
			FavoriteAdapter adapter = new FavoriteAdapter(context, favorites);
			adapter.notifyDataSetChanged();
			TrackListFragment.songs = favorites;
			TrackListFragment.listView.setAdapter(adapter);
			Toast.makeText(context, "Remove Favorite", Toast.LENGTH_SHORT).show();
		}
		if (id == R.id.img_Download) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			TrackListFragment.downloadFavorite(context,name,url,inflater);
		}
		if (id == R.id.song_name) {
			MainActivity.playlist = favorites;
			MainActivity.songIndex = position;
			// lastIndex goes up by one on every title tap; stopService before startService ends a
			// running PlayerService before the new start request.
			MainActivity.lastIndex = MainActivity.lastIndex + 1;
			Intent in = new Intent(context,PlayerService.class);
			context.stopService(in);
			context.startService(in);
		}
	}



}
