/*
 * Opens the favorites database for each call and closes it before returning, so no connection is
 * held between calls. deleteContactAt removes a row but leaves the caller's list unchanged, so
 * callers load again to see the removal.
 */
package com.dordalor.workoutmusic.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dordalor.workoutmusic.adapter.Song;

import java.util.ArrayList;

/**
 * Favorite tracks, kept in the app's own SQLite database. Each loaded Song carries its row id in
 * number, which deleteContactAt uses.
 */
public class ContactsDao {

	private static SQLiteDatabase open(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase("favorites.db", Context.MODE_PRIVATE, null);
		// Runs on every open, so whichever method is called first creates the table.
		db.execSQL("CREATE TABLE IF NOT EXISTS contacts (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url TEXT)");
		return db;
	}

	public static void saveContact(Context context, String name, String url) {
		SQLiteDatabase db = open(context);
		db.execSQL("INSERT INTO contacts (name, url) VALUES (?, ?)", new Object[] { name, url });
		db.close();
	}

	/**
	 * Clears the list, then fills it with the stored favorites in the order they were added.
	 */
	public static void loadContacts(Context context, ArrayList<Song> list) {
		list.clear();
		SQLiteDatabase db = open(context);
		Cursor cursor = db.rawQuery("SELECT id, name, url FROM contacts ORDER BY id", null);
		while (cursor.moveToNext()) {
			list.add(new Song(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
		}
		cursor.close();
		db.close();
	}

	public static void deleteContactAt(Context context, ArrayList<Song> list, int position) {
		SQLiteDatabase db = open(context);
		// Deleting by row id rather than by name removes just that row when several favorites
		// share a name; position must index a list filled by loadContacts.
		db.execSQL("DELETE FROM contacts WHERE id = ?", new Object[] { list.get(position).getNumber() });
		db.close();
	}
}
