/*
 * Hashes text with MD5 and writes the digest as fixed-width lower-case hex.
 */
package com.alderix.services;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns the device's ANDROID_ID into the id the app keeps for it.
 */
public class MD5GetDeviceId {

	/**
	 * The MD5 digest of the text as 32 lower-case hex digits; the caller upper-cases it.
	 */
	public String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			// Signum 1 reads the digest as non-negative, and %032x pads with zeros so a digest
			// starting with zero bytes still gives 32 digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// Wrapped unchecked, so callers need no catch.
			throw new IllegalStateException(e);
		}
	}
}
