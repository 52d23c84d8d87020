package com.selmevia.insight.core.utils;

import org.apache.commons.lang.StringUtils;
import org.jasypt.digest.StandardStringDigester;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;

/**
 * Password based encryption of short texts (user names, tickets) and salted digests, over jasypt.
 * A blank algorithm means PBEWithMD5AndDES.
 */
public class PasswordEncryptUtils {

	public static final String DEFAULT_ALGORITHM = "PBEWithMD5AndDES";

	private static StandardPBEStringEncryptor encryptor(String key, String algorithm) {
		// A new encryptor per call, so key and algorithm never carry over between calls.
		StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
		encryptor.setPassword(key);
		// Blank covers null, empty and whitespace-only names.
		encryptor.setAlgorithm(StringUtils.isBlank(algorithm) ? DEFAULT_ALGORITHM : algorithm);
		return encryptor;
	}

	public static String encrypt(String text, String key, String algorithm) {
		// The salt is random, so the same text encrypts differently each time; decrypt reads every
		// variant.
		return encryptor(key, algorithm).encrypt(text);
	}

	/**
	 * Throws when the text was not encrypted with that key and algorithm.
	 */
	public static String decrypt(String encrypted, String key, String algorithm) {
		return encryptor(key, algorithm).decrypt(encrypted);
	}

	/**
	 * A salted digest: digesting the same text twice gives two different digests, and matches
	 * accepts both.
	 */
	public static String digest(String text) {
		return new StandardStringDigester().digest(text);
	}

	public static boolean matches(String text, String digest) {
		return new StandardStringDigester().matches(text, digest);
	}
}
