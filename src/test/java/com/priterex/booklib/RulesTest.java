/*
 * Unit checks that need no screens: packed media flags, unread counts, MediaTypes ids, compressed
 * text read through GetBlob, and Solar Hijri conversion.
 */
package com.priterex.booklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import com.priterex.booklib.db.Compress;
import com.priterex.booklib.db.MyDBHelper;
import com.priterex.booklib.db.SolarCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: media bits, unread counts, blobs, Solar Hijri dates. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void MediaBitsAndUnreadCounts() {
		MediaInfo New = new MediaInfo(2 | 8 | 128);
		assertTrue(New.HasText && New.HasAudio && New.HasApp);
		assertFalse(New.HasVideo);
		// Packing moves each flag one bit down, so 2, 8 and 128 become 1, 4 and 64.
		assertEquals(1 | 4 | 64, New.packed());
		// From 0xFF only 0x55 survives, so the even input bits carry no flag.
		assertEquals(0x55, new MediaInfo(0xFF).packed());

		Unreads Counts = new Unreads("1,2,3,4");
		Counts.MinusUnreads(2, MediaTypes.AUDIO);
		Counts.MinusUnreads(1, MediaTypes.SEIR);
		// Both subtractions zero the first two counts, while the video and app counts, third and
		// fourth, keep their values.
		assertEquals("0,0,3,4", Counts.Str());
		assertEquals(3, Counts.GetUnreadVal(MediaTypes.VIDEO));
		assertEquals(4, Counts.GetUnreadVal(MediaTypes.APP));
		assertFalse(new Unreads("").HasUnread());
		for (MediaTypes Type : MediaTypes.values())
			assertEquals(Type, MediaTypes.Construct(Type.getId()));
	}

	@Test
	public void CompressedTextReadsBackThroughGetBlob() {
		MyDBHelper dbh = new MyDBHelper(Robolectric.setupActivity(MyActivity.class));
		MatrixCursor c = new MatrixCursor(new String[] {"Title", "Text"});
		c.addRow(new Object[] {Compress.compress("Water سلام"), null});
		c.moveToFirst();
		assertEquals("Water سلام", dbh.GetBlob(c, "Title"));
		assertEquals("", dbh.GetBlob(c, "Text"));
		// Empty text compresses to null, and a null cell reads back as the empty string, so empty
		// text survives the round trip.
		assertNull(Compress.compress(""));
	}

	@Test
	public void SolarHijriDates() {
		SolarCalendar Nowruz = new SolarCalendar(TocIDClass.GetDate("2026-03-21 12:00:00"));
		assertEquals("1405/1/1", Nowruz.year + "/" + Nowruz.month + "/" + Nowruz.date);
		SolarCalendar Autumn = new SolarCalendar(TocIDClass.GetDate("2026-12-14 12:00:00"));
		// 14 December is 268 days after 1405/1/1; six 31-day and two 30-day months use 246 of
		// them, leaving 22, so the date is day 23 of month 9.
		assertEquals("1405/9/23", Autumn.year + "/" + Autumn.month + "/" + Autumn.date);
	}
}
