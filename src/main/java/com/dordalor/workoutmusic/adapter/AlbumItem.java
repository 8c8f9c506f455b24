/*
 * Immutable pair of strings set once in the constructor; AdsDialog fills one from each served
 * entry's name and url keys.
 */
package com.dordalor.workoutmusic.adapter;

/**
 * A row of the more-apps list: a name and the url of its image.
 */
public class AlbumItem {

	private String name;
	private String imageUrl;

	public AlbumItem(String name, String imageUrl) {
		this.name = name;
		this.imageUrl = imageUrl;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
