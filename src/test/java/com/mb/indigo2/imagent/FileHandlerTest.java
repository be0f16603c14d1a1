/*
 * Round-trips a value through FileHandler in a temporary directory: reading adds a trailing
 * newline, and deleting a file that is already gone throws IOException.
 */
package com.mb.indigo2.imagent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileHandlerTest {

	@Test
	void writesReadsAndDeletes(@TempDir Path dir) throws Exception {
		FileHandler fh = new FileHandler();
		// The pid folder does not exist yet, so the write only succeeds if writeFile creates the
		// parent directory.
		String path = dir.resolve("pid/adaptorA").toString();
		fh.writeFile("1234", path);
		assertEquals("1234\n", fh.readFile(path));
		fh.deleteFile(path);
		assertFalse(new File(path).exists());
		assertThrows(IOException.class, () -> fh.deleteFile(path));
	}
}
