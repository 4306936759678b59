/*
 * Immutable pair of a track's display name and the URL it plays from, built from each element of
 * the server's JSON answer.
 */
package com.lansafen.sdk;

/**
 * A track of the catalogue: its name and the URL it plays from.
 */
public class Track {

	private final String mTrackName;
	private final String mTrackUrl;

	public Track(final String trackName, final String trackUrl) {
		mTrackName = trackName;
		mTrackUrl = trackUrl;
	}

	public String getTrackName() {
		return mTrackName;
	}

	public String getTrackUrl() {
		return mTrackUrl;
	}
}
