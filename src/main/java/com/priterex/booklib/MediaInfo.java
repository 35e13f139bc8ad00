package com.priterex.booklib;

import java.io.Serializable;

/**
 * The media kinds of a book or an item, packed as text 1, audio 4, video 16, app 64. Each kind's
 * bit times two marks it new (unread); a kind is present when either of its bits is set.
 */
public class MediaInfo implements Serializable {
	public boolean HasText, HasAudio, HasVideo, HasApp;

	public MediaInfo(int Packed) {
		HasText = (Packed & 3) != 0;
		HasAudio = (Packed & 12) != 0;
		HasVideo = (Packed & 48) != 0;
		HasApp = (Packed & 192) != 0;
	}

	/** The kinds without their new bits. */
	public int packed() {
		return (HasText ? 1 : 0) | (HasAudio ? 4 : 0) | (HasVideo ? 16 : 0) | (HasApp ? 64 : 0);
	}
}
