/*
 * Pins five behaviours of CoreUtilities, one self-contained test each: version detection, UTC time
 * formatting, writing an empty byte array, refusing to extract a full-path archive, and
 * XML-encoding a surrogate pair. The time-zone test changes the JVM-wide default zone and restores
 * it in finally, so later tests in the same JVM are not left with New York time.
 */
package com.talrabex.insight.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.TimeZone;

import org.junit.Test;

public class CoreUtilitiesTest
{
	@Test
	public void currentJavaCountsAsNewerThanOnePointFour()
	{
		// Whatever release this JVM is, it is expected to be reported as 140.
		assertEquals(140, CoreUtilities.detectJavaVersion());
	}

	@Test
	public void utcTimeStampInSummerTimeIsTheUtcClockTime()
	{
		TimeZone zone = TimeZone.getDefault();
		// New York is four hours behind UTC in summer, so a formatter that used the default zone
		// would print a clock time four hours earlier than the expected string.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try
		{
			// 2020-07-01 12:00:00 UTC, when New York keeps daylight saving time
			assertEquals("2020-07-01T12:00:00Z", CoreUtilities.formatDate(1593604800000L, CoreUtilities.UTC_DATE_FORMAT_Z));
		}
		finally
		{
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * The timeout fails the test if writing zero bytes does not return within ten seconds.
	 */
	@Test(timeout = 10000)
	public void emptyBytesAreWrittenWithoutWaiting() throws Exception
	{
		File file = File.createTempFile("empty", ".dat");
		try
		{
			assertTrue(CoreUtilities.exportFileBytes(file.getPath(), new byte[0]));
			assertEquals(0, file.length());
		}
		finally
		{
			file.delete();
		}
	}

	@Test
	public void aFullPathArchiveIsNotExtractedOverTheFilesItWasMadeFrom() throws Exception
	{
		File dir = Files.createTempDirectory("archived").toFile();
		File target = Files.createTempDirectory("target").toFile();
		File notes = new File(dir, "notes.txt");
		Files.writeString(notes.toPath(), "archived");
		// The archive is written beside the directory, not inside it, and the source is edited
		// afterwards, so an extraction over it would show as its text going back.
		File zip = CoreUtilities.compressDirectory(dir.getPath(), dir.getPath() + ".zip", CoreUtilities.FULL_PATH_INFO);
		Files.writeString(notes.toPath(), "edited since");

		assertThrows(IOException.class, () -> CoreUtilities.extractFiles(zip, target));
		assertEquals("edited since", Files.readString(notes.toPath()));
	}

	@Test
	public void characterOutsideTheBasicPlaneSurvivesXmlEncoding()
	{
		// The two escapes are the high and low surrogate of one code point, and both halves must
		// come back together and unchanged.
		assertEquals("x\uD83D\uDE00y", CoreUtilities.pcDataEncode("x\uD83D\uDE00y").toString());
	}
}
