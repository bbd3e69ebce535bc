package com.elbebex.comm.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class Md5UtilTest {

	@Test
	public void digestsAStringAndAFileAsLowercaseHex() throws Exception {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"));
		File file = File.createTempFile("md5", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), new byte[] { 'a', 'b', 'c' });
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.fileMd5(file));
	}
}
