/*
 * Checked exception with a message; the tests expect ProtocolAnalyzer to throw it for a
 * non-numeric job code.
 */
package com.mb.indigo2.imagent;

public class MissingProtocolException extends Exception {

	public MissingProtocolException(String message) {
		super(message);
	}
}
