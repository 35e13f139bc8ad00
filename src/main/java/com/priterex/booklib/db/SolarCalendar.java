package com.priterex.booklib.db;

import android.icu.util.Calendar;
import android.icu.util.ULocale;

import java.util.Date;

/**
 * A date in the Solar Hijri calendar; month and date count from 1.
 */
public class SolarCalendar {
	public int year, month, date;

	public SolarCalendar(Date dt) {
		Calendar Cal = Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));
		Cal.setTime(dt);
		year = Cal.get(Calendar.YEAR);
		month = Cal.get(Calendar.MONTH) + 1;
		date = Cal.get(Calendar.DAY_OF_MONTH);
	}
}
