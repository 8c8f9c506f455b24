/*
 * Checks downloads from the album list and from favorites. It covers the file's bytes, the row's
 * look when bound fresh and when recycled, playback from the file, and that a failed download
 * leaves no file. Downloads run in place, so one idle(0) delivers onPostExecute.
 */
package com.dordalor.workoutmusic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dordalor.workoutmusic.fragment.TrackListFragment;
import com.dordalor.workoutmusic.util.StorageChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import musicserver.MusicServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private static File saved(String name) {
		return new File(Environment.getExternalStorageDirectory(), "Workout_Music_Kohler/" + name + ".db");
	}

	private static void assertShownDownloaded(View row) {
		// The name's colour and the hidden download icon are what the adapters show for a saved
		// track.
		assertEquals(0xff7713e7, ((TextView) row.findViewById(R.id.song_name)).getCurrentTextColor());
		assertEquals(View.GONE, row.findViewById(R.id.img_Download).getVisibility());
	}

	/** A row that showed a saved track, bound again for row 1, which is not saved. */
	private static void assertOffersDownloadWhenRecycled(ListView list, View savedRow) {
		// Passing the saved row as convertView checks that the adapter makes the icon visible
		// again rather than keeping the GONE it had.
		View row = list.getAdapter().getView(1, savedRow, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_Download).getVisibility());
	}

	@Test
	public void downloadedTrackIsSavedShownAndPlayedFromTheFile() throws Exception {
		MainActivity activity = App.start().get();
		ListView album = App.openAlbum(2);
		App.row(album, 2).findViewById(R.id.img_Download).performClick();
		App.idle(0);
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/tracks/rest.wav")),
				Files.readAllBytes(saved("Rest").toPath()));
		assertShownDownloaded(App.row(album, 2));
		assertOffersDownloadWhenRecycled(album, App.row(album, 2));
		// A second tap on a track that is already saved is expected to toast Done instead of
		// downloading again.
		App.row(album, 2).findViewById(R.id.img_Download).performClick();
		assertEquals("Done", ShadowToast.getTextOfLatestToast());

		App.tap(App.row(album, 2).findViewById(R.id.song_name));
		// Once the track is saved, the player's data source is the local file path, not the server
		// url.
		assertEquals(DataSource.toDataSource(saved("Rest").getPath()), shadowOf(PlayerService.mPlayer).getDataSource());

		// Favoriting rows 0 and 1 gives the favorites list two entries. The download there then
		// goes through FavoriteAdapter, and the recycled check can bind its row 1.
		App.row(album, 0).findViewById(R.id.img_Favorite).performClick();
		App.row(album, 1).findViewById(R.id.img_Favorite).performClick();
		ListView favorites = FavoritesTest.openFavorites(activity);
		App.row(favorites, 0).findViewById(R.id.img_Download).performClick();
		App.idle(0);
		assertShownDownloaded(App.row(favorites, 0));
		assertOffersDownloadWhenRecycled(favorites, App.row(favorites, 0));
	}

	@Test
	public void failedDownloadLeavesNoSavedTrack() throws Exception {
		MainActivity activity = App.start().get();
		App.openAlbum(0);
		// Calls downloadTrack directly with a url the server has no track for, so the request
		// fails in doInBackground.
		TrackListFragment.downloadTrack(activity, "Missing", MusicServer.URL + "tracks/missing.wav",
				LayoutInflater.from(activity));
		App.idle(0);
		assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
		assertFalse(StorageChecker.hasDatabase("Missing"));
	}
}
