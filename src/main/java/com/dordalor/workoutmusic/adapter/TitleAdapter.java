/*
 * Binds songs to one-line rows that show only the name and has no click handling of its own; row
 * views are recycled through a holder kept in each row's tag.
 */
package com.dordalor.workoutmusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordalor.workoutmusic.R;

import java.util.ArrayList;

public class TitleAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Song> songs = new ArrayList<Song>();
	private LayoutInflater inflater;
	/**
	 * Set on each getView call to the song being bound.
	 */
	Song currentSong;
	public TitleViewHolder holder;

	public TitleAdapter(Context c, ArrayList<Song> source) {
		this.context = c;
		this.songs = source;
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
		// The id is the position, so it changes when songs move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// if view doesnt exist create a new one
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.songs_lv_custom, parent, false);
			holder = new TitleViewHolder();
			// This layout's text view has the id app_name, not the song_name used by the layout
			// with buttons.
			holder.title = (TextView) convertView.findViewById(R.id.app_name);
			convertView.setTag(holder);
		} else {
			holder = (TitleViewHolder) convertView.getTag();
		}
		currentSong = (Song) getItem(position);
		holder.title.setText(currentSong.getName());
		
		return convertView;

	}

	public static class TitleViewHolder {
		TextView title;
	}

}
