package com.priterex.booklib.db;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Text to the blob form that MyDBHelper.GetBlob reads: windows-1256, gzip'd. No text is null.
 */
public class Compress {

	public static byte[] compress(String Str) {
		if (Str == null || Str.length() == 0) return null;
		try {
			ByteArrayOutputStream Out = new ByteArrayOutputStream();
			GZIPOutputStream GZ = new GZIPOutputStream(Out);
			GZ.write(Str.getBytes("windows-1256"));
			GZ.close();
			return Out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
