/*
 * Binds a list of AlbumItem entries to rows that show a name and a thumbnail, reusing row views
 * through a holder stored in each row's tag. For each bound row, getView tags the ImageView with
 * the item's image URL and starts an AsyncTask that downloads and decodes that URL off the UI
 * thread. When the task finishes, it sets the bitmap only if the ImageView's tag still equals the
 * URL it fetched, so a recycled row is not overwritten by an older download. The adapter keeps the
 * caller's list and reads it by index.
 */
package com.dordalor.workoutmusic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordalor.workoutmusic.R;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<AlbumItem> items = new ArrayList<AlbumItem>();
	private LayoutInflater inflater;
	/**
	 * Reassigned on every getView call, so it refers only to the item bound most recently.
	 */
	AlbumItem currentItem;
	public AlbumAdapter(Context c, ArrayList<AlbumItem> items) {
		this.context = c;
		this.items = items;
		this.inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position itself, so an item's id changes when items move in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumViewHolder holder;

		// if view doesnt exist create a new one
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adsme_listview_custom, parent, false);
			holder = new AlbumViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.app_name);
			holder.thumb = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			// A recycled row keeps the holder made when it was inflated, which saves the
			// findViewById lookups.
			holder = (AlbumViewHolder) convertView.getTag();
		}
		currentItem = (AlbumItem) getItem(position);

		// Load the image and set the title; the tag names the image this row waits for
		holder.thumb.setTag(currentItem.getImageUrl());
		// A new task starts on every bind, including a rebind of the same item, because no
		// downloaded bitmap is kept between binds.
		new AlbumImageTask(holder.thumb).execute(currentItem.getImageUrl());

		holder.title.setText(currentItem.getName());

		return convertView;

	}

	static class AlbumViewHolder {
		ImageView thumb;
		TextView title;
	}

	class AlbumImageTask extends AsyncTask<String, String, Bitmap> {
		ImageView imageView;
		/**
		 * Taken from args[0] in decodeBitmap and compared with the ImageView's tag in showBitmap.
		 */
		String url;

		public AlbumImageTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... args) {
			return decodeBitmap(args);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			showBitmap(bitmap);
		}

		// Downloading image asynchronously
		protected Bitmap decodeBitmap(String... args) {
			// Only the first argument is used.
			url = args[0];
			Bitmap img = null;
			try {
				URL aURL = new URL(url);
				URLConnection conn = aURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				// decodeStream gives null for bytes it cannot decode, and any exception also
				// leaves img null; that null is passed on to showBitmap unchanged.
				img = BitmapFactory.decodeStream(is);
				is.close();
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return img;
		}

		/**
		 * Runs on the UI thread through onPostExecute, so it may touch the ImageView. A row
		 * rebound to another item since keeps its new image.
		 */
		protected void showBitmap(Bitmap img) {
			super.onPostExecute(img);

			if (url.equals(imageView.getTag()))
				imageView.setImageBitmap(img);

		}
	}

}
