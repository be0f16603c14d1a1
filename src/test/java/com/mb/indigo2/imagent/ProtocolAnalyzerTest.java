/*
 * Checks how ProtocolAnalyzer splits a message on ^#: the first part is the numeric job code, the
 * rest are arguments with empty ones kept.
 */
package com.mb.indigo2.imagent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ProtocolAnalyzerTest {

	@Test
	void splitsCodeAndArguments() throws Exception {
		ProtocolAnalyzer pa = new ProtocolAnalyzer("110^#1234^#^#x");
		assertEquals(110, pa.getJobCode());
		assertArrayEquals(new String[] {"1234", "", "x"}, pa.getArgs());
		// A bare code with no separator yields an empty array, not null.
		assertEquals(0, new ProtocolAnalyzer("900").getArgs().length);
	}

	@Test
	void codeThatIsNotANumberIsRefused() {
		assertThrows(MissingProtocolException.class, () -> new ProtocolAnalyzer("ping^#1"));
	}
}
