/*
 * Mutable holder with no checks: both fields stay null until set; AlbumDialog shows the name and
 * fetches photos by the id.
 */
package com.telvora.makemesaen;

/**
 * A Facebook album: its Graph id and its name.
 */
public class Album {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
