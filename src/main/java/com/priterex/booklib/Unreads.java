package com.priterex.booklib;

import java.io.Serializable;

/**
 * Unread counts by kind, stored as the string "text,audio,video,app".
 */
public class Unreads implements Serializable {
	public int text, audio, video, app;

	public Unreads() {}

	public Unreads(String Str) {
		String[] Vals = Str.split(",");
		if (Vals.length == 4) {
			text = Integer.parseInt(Vals[0]);
			audio = Integer.parseInt(Vals[1]);
			video = Integer.parseInt(Vals[2]);
			app = Integer.parseInt(Vals[3]);
		}
	}

	public String Str() {
		return text + "," + audio + "," + video + "," + app;
	}

	public int Total() {
		return text + audio + video + app;
	}

	public boolean HasUnread() {
		return Total() > 0;
	}

	public int GetUnreadVal(MediaTypes Type) {
		switch (Type) {
			case AUDIO: case DOWNAUDIO: return audio;
			case VIDEO: return video;
			case APP: return app;
			default: return text;
		}
	}

	public void MinusUnreads(int Count, MediaTypes Type) {
		switch (Type) {
			case AUDIO: case DOWNAUDIO: audio -= Count; break;
			case VIDEO: video -= Count; break;
			case APP: app -= Count; break;
			default: text -= Count;
		}
	}
}
