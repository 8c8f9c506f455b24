/*
 * Holds one track: a display name, a URL and a number. Constructors that omit a field leave it
 * null, or 0 for the number, and setters can change every field later.
 */
package com.dordalor.workoutmusic.adapter;

public class Song {

	private String name;
	private String url;
	private int number;

	public Song(int number, String name, String url) {
		this.name = name;
		this.url = url;
		this.number = number;
	}

	public Song(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public Song(String name) {
		this.name = name;
	}

	public Song() {

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

}
