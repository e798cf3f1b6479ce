package com.ibm.rcl.reporting.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the report jobs rest on: schedule times, relative data durations, conversions, XML safety. */
class UtilitiesTest {

	@TempDir
	static Path server;
	static Path data;
	static Logger logger = Logger.getLogger(UtilitiesTest.class);

	@BeforeAll
	static void serverFolder() {
		// Set before any Utilities call, because the files it writes land under this folder (see
		// the daily usage test).
		System.setProperty("CURRPATH", server.toString());
		data = server.resolve("Reports/Data/jdoe");
	}

	private static long next(String start, String end, String type, String category, String offset, String... options) throws Exception {
		return Utilities.calculateNextScheduleRunTime(logger, start, end, type, category, new ArrayList<String>(Arrays.asList(options)), offset, 0L);
	}

	private static long utc(String date) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Parsed in UTC, so the expected times carry no local zone.
		return format.parse(date).getTime();
	}

	@Test
	void scheduleRunsFallOnTheirDaysAtTheLifetimesTimeOfDay() throws Exception {
		// every day at 06:00 for a user 5 hours behind UTC
		assertEquals(utc("2099-01-01 11:00"), next("01/01/2099/06:00", "12/31/2099/06:00", "1", "2", "5", "1"));
		// 10:00 for a user 5.5 hours ahead of UTC is 04:30 UTC; the run is at the next whole UTC hour
		assertEquals(utc("2099-01-01 05:00"), next("01/01/2099/10:00", "12/31/2099/06:00", "1", "2", "-5.5", "1"));
		// every week on Wednesday (3): the first Wednesday of the lifetime
		assertEquals(utc("2099-01-07 06:00"), next("01/01/2099/06:00", "12/31/2099/06:00", "2", "1", "0", "1", "3"));
		// every month on day 31, which February lacks
		assertEquals(utc("2099-02-28 00:00"), next("02/01/2099/00:00", "12/31/2099/00:00", "3", "2", "0", "31", "1"));
		// every year on the second Monday (1) of March (3)
		assertEquals(utc("2099-03-09 00:00"), next("01/01/2099/00:00", "12/31/2100/00:00", "4", "1", "0", "2", "1", "3"));
		// a lifetime that is over has no next run
		assertEquals(-1, next("01/01/2020/00:00", "12/31/2021/00:00", "1", "1", "0", "1"));
		// a running schedule's next run comes after the current time, on the hour of its day
		long now = System.currentTimeMillis();
		// The lifetime began in the past, so the next run is the first 06:00 UTC after now.
		long run = next("01/01/2024/06:00", "12/31/2099/06:00", "1", "2", "0", "1");
		assertTrue(run > now && run <= now + 86400000L && 6 == (run / 3600000) % 24);
	}

	@Test
	void relativeDurationsCountBackFromTheRunAndFromTheUsersDay() throws Exception {
		Utilities utilities = new Utilities();
		// Two days back keeps the time of day: 03/04 10:00 becomes 03/02 10:00.
		assertEquals("03/02/2024/10:00", utilities.calculateEffectiveEndDate(utc("2024-03-04 10:00"), "Days", "2"));
		// for a user 3 hours ahead of UTC, a month back from the user's midnight (21:00 UTC the day before)
		Calendar midnight = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// The user's midnight in UTC. For example, 2024-03-04 22:30 UTC + 3 h is 01:30 on 03-05.
		// Cut to the day that is 03-05 00:00, and less 3 h it is 03-04 21:00 UTC. An offset of
		// "-3" means 3 hours ahead.
		midnight.setTimeInMillis((System.currentTimeMillis() + 3 * 3600000L) / 86400000L * 86400000L - 3 * 3600000L);
		midnight.add(Calendar.MONTH, -1);
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy/HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		assertEquals(format.format(midnight.getTime()), utilities.calculateEffectiveStartDate("Months", "1", "-3"));
	}

	@Test
	void dailyUserUsageSumsTheHoursOfEachDay() throws Exception {
		String hour = "<result><binding name=\"username\"><literal>alice</literal></binding><binding name=\"host\"><literal>h</literal></binding>"
				+ "<binding name=\"product\"><literal>Designer</literal></binding><binding name=\"licenseType\"><literal>JAZZ_FLOATING</literal></binding>"
				+ "<binding name=\"startDateTime\"><literal>2024-03-04T%sZ</literal></binding><binding name=\"licensehour\"><literal>%s</literal></binding></result>";
		// Two hours of the same day, 1 and 0.5, should sum to 1.5 in a single result.
		String daily = new Utilities().setupUserBasedData("<sparql><head/><results>" + String.format(hour, "09:00:00", "1")
				+ String.format(hour, "10:00:00", "0.5") + "</results></sparql>", "jdoe");
		assertTrue(daily.replaceAll("\\s", "").contains(">2024-03-04</literal></binding><bindingname=\"licensehour\"><literal>1.5</literal>"), daily);
		assertEquals(1, daily.split("<result>").length - 1);
		// The result is also written to the user's data folder as "User Based_0.xml".
		assertEquals(daily, Files.readString(data.resolve("User Based_0.xml")));
	}

	@Test
	void externalEntitiesAreReadAsNothing() throws Exception {
		Path secret = Files.writeString(server.resolve("secret.txt"), "secret");
		SAXBuilder builder = new SAXBuilder();
		builder.setEntityResolver(new IgnoreExternalEntitiesInXML());
		// The entity names a real file, yet the resolver makes it read as empty text.
		String xml = "<!DOCTYPE report [<!ENTITY e SYSTEM \"" + secret.toUri() + "\">]><report>&e;</report>";
		assertEquals("", builder.build(new StringReader(xml)).getRootElement().getText());
	}
}
