/*
 * Plain JUnit tests, without Robolectric, of the string helpers behind web item labels and item
 * types.
 */
package com.lorritor.sec.novalauncher;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest {

	/** Web item labels: the host without scheme, port or path, then its last two segments. */
	@Test
	public void hostAndLastSegment() {
		assertEquals("www.example.org", Utils.extractHost("https://www.example.org:8443/a/b"));
		assertEquals("example.org", Utils.extractHost("example.org/path"));
		// Empty and null input both give an empty host rather than throwing.
		assertEquals("", Utils.extractHost(""));
		assertEquals("", Utils.extractHost(null));
		assertEquals("example.org", Utils.getLastHostSegment("http://a.b.example.org:80/x.html"));
		// A single-segment host like localhost stays whole.
		assertEquals("localhost", Utils.getLastHostSegment("http://localhost:8080/"));
		assertEquals("", Utils.getLastHostSegment(""));
	}

	/** Item types: numbers parse, anything else gives -1. */
	@Test
	public void parseIntSafe() {
		assertEquals(3, Utils.parseIntSafe("3"));
		assertEquals(-1, Utils.parseIntSafe("web"));
		assertEquals(-1, Utils.parseIntSafe(null));
	}
}
