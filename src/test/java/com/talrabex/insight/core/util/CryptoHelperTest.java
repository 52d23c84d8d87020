package com.talrabex.insight.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class CryptoHelperTest
{
	@Test
	public void encryptedTextDecryptsWithTheSameKeyOnly()
	{
		CryptoHelper helper = new CryptoHelper("a secret key");
		String secret = helper.encrypt("my name & more\nlines");

		assertNotEquals("my name & more\nlines", secret);
		// URL-encoded: safe to hand around as a parameter value
		assertFalse(secret.matches(".*[+/=\\s].*"));
		assertEquals("my name & more\nlines", helper.decrypt(secret));
		// A fresh helper with the same key also decrypts, so decryption needs only the key, not
		// the encrypting instance.
		assertEquals("my name & more\nlines", new CryptoHelper("a secret key").decrypt(secret));
		// a wrongly keyed token is refused, not handed back as if it were the plaintext
		assertThrows(IllegalStateException.class, () -> new CryptoHelper("another key").decrypt(secret));
	}
}
