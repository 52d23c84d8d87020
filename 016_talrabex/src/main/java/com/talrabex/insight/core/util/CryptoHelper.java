package com.talrabex.insight.core.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.Provider;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

/**
 * This class is a helper class for encrypting and decrypting text.
 */
public class CryptoHelper
{

	// property keys read by this class
	public static final String SECURITY_PROVIDER      = "security.jceprovider";
	public static final String SECURITY_PROVIDER_NAME = "security.jcename";
	public static final String SECURITY_ALGORITHM     = "security.algorithm";
	public static final String SECURITY_TRANSFORMATION= "security.transformation";
	public static final String SECURITY_DEBUG_LEVEL   = "security.debug.level";
	public static final String SECURITY_CORE_SK = "security.core.sk";

	public static final Properties DEFAULT_PROPERTIES = new Properties();

	public static final Properties DEFAULT_PROPERTIES_KS = new Properties();


	static {
		// debug(String) logs at level 0, and messages print only when their level is at least
		// debugLevel. At level 2 these messages are suppressed; a missing property gives level 0
		// and prints them all.
		DEFAULT_PROPERTIES.put (SECURITY_DEBUG_LEVEL, "2");
		DEFAULT_PROPERTIES_KS.put (SECURITY_DEBUG_LEVEL, "2");
		// Only the no-argument constructor uses this key.
		DEFAULT_PROPERTIES_KS.put (SECURITY_CORE_SK, "CORE_SECRET_KEY_PLACEHOLDER");

	}

	// A CryptoHelper for the core only
	public static final CryptoHelper CORE_CRYPTO_HELPER = new CryptoHelper();


	// provider
	protected String providerClassName = "org.bouncycastle.jce.provider.BouncyCastleProvider";
	protected String providerName = "BC";
	protected String algorithm = "PBEWithSHAAnd3-KeyTripleDES-CBC";
	protected String transformation = "PBEWithSHAAnd3-KeyTripleDES-CBC";
	protected int debugLevel = 0;
	protected AlgorithmParameterSpec paramSpec;
	protected SecretKey secretKey;
	protected Cipher cipher;
	protected Provider provider;


	/**
	 * default class constructor.
	 */
	public CryptoHelper() {
		setProperties(DEFAULT_PROPERTIES_KS);
	}

	/**
	 * class constructor that takes the secret key to use for encrytion
	 *
	 * @param secretKey
	 */
	public CryptoHelper(String secretKey) {
		// The defaults are cloned so the shared Properties never receive a caller's key.
		Properties props = (Properties)DEFAULT_PROPERTIES.clone();
        props.put(SECURITY_CORE_SK,secretKey);
		setProperties(props);
	}


	protected void setProperties (Properties props)
	{
		try {
			// default properties
			//Sets the debug Level
			debugLevel = Integer.parseInt (props.getProperty (SECURITY_DEBUG_LEVEL, "0"));

			// Sets the JCE provider
			providerClassName = props.getProperty (SECURITY_PROVIDER, providerClassName);
			debug ("JCE provider class name: " + providerClassName);

			// Sets the security algorithm
			algorithm = props.getProperty (SECURITY_ALGORITHM, algorithm);

			debug ("Security algorithm: " + algorithm);

			// Sets the JCE provider name
			providerName = props.getProperty (SECURITY_PROVIDER_NAME, providerName);
			debug ("Provider name: " + providerName);

			// Sets the JCE transformation
			transformation = props.getProperty (SECURITY_TRANSFORMATION, algorithm);
			debug ("Security transformation: " + transformation);

			// Reset the provider
			provider = null;

			String newSecretKey = props.getProperty(SECURITY_CORE_SK);
			if(newSecretKey != null)
			{
				setKeyString(newSecretKey);
			}
		}
		catch (Exception exc) {
			// This also catches the IllegalStateException from setKeyString. In that case the
			// constructor returns, the cipher stays null, and encrypt and decrypt then fail with
			// IllegalStateException.
			debug ("Exception in configure():\n" + exc.getStackTrace ());
		}
	}

	/**
	 * Prints the message at level 0.
	 *
	 * @param arg the message
	 */
	protected void debug (String arg)
	{
		debug (0, arg);
	}

	/**
	 * Prints the message if the level is at least the debug level.
	 *
	 * @param level the message level
	 * @param arg the message
	 */
	protected void debug (int level, String arg)
	{
		if (level >= debugLevel)
			System.out.println (arg);
	}

	/**
	 * Creates the secret key and cipher needed to encrypt or decrypt text.
	 */
	public void setKeyString(String secretKeyStr)
	{
		try {

			if (provider == null) {
				// Locking on Security.class stops two instances from both registering the provider
				// class.
				synchronized (Security.class) {
					Provider[] providers = Security.getProviders ();
					for (int ix = 0; ix < providers.length; ix++) {
						if (providers[ix].getName().equals(providerName)) {
							provider = providers[ix];
							break;
						}
					}
					if (provider == null) {
						provider = (java.security.Provider) (Class.forName (providerClassName).newInstance ());
						Security.addProvider (provider);
					}
				}
			}

			// Salt
			byte[] salt = {
				(byte)0, (byte)0, (byte)0, (byte)0,
				(byte)0, (byte)0, (byte)0, (byte)0
            };

			// Iteration count
			int count = 11;

			// Create PBE parameter set
			paramSpec = new PBEParameterSpec (salt, count);

			// Create PBE Cipher
			KeySpec keySpec = new PBEKeySpec (secretKeyStr.toCharArray());
			// The salt and iteration count above are constants. The same key and cleartext always
			// give the same output, and stored ciphertext decrypts only while both constants stay
			// unchanged.
			SecretKeyFactory keyFac = SecretKeyFactory.getInstance (algorithm, provider.getName());
			secretKey = keyFac.generateSecret (keySpec);

			// One cipher is shared per instance, so encrypt and decrypt synchronize on it around
			// init and doFinal.
			cipher = Cipher.getInstance (transformation, provider.getName());
		}
		catch (Throwable exc) {
			debug ("Process error in initKey():\n" + exc.getStackTrace ());
			throw new IllegalStateException ("Key setup failed", exc);
		}

	}
	/**
	 * Will return the String clear text encrytped with the provider set
	 * call setKeyString before calling this method
	 *
	 * @param cleartext
	 * @return a String containing the URL safe encrypted cleartext
	 */
	public String encrypt (String cleartext)
	{
		try {
			synchronized (cipher) {
				// The cipher is reinitialized on every call because it switches between modes. The
				// ciphertext is Base64 encoded and then URL encoded, and getBytes uses the
				// platform charset, which decrypt must match.
				cipher.init (Cipher.ENCRYPT_MODE, secretKey, paramSpec);

				// Encode bytes to base64 to get a string
				return URLEncoder.encode (new BASE64Encoder().encode (cipher.doFinal(cleartext.getBytes())), "UTF-8");

			}
		}
		catch (Exception exc) {

			debug ("Exception in encrypt():\n" + exc.getStackTrace ());
			throw new IllegalStateException ("Encryption failed", exc);


		}

	}

	/**
	 * Will return the String containing the cleartext decrytped with the provider set
	 *
	 * @param encText
	 * @return a String containing the cleartext
	 */
	public String decrypt (String encText)
	{
		// An absent or empty setting has nothing to decrypt.
		if (encText == null || encText.length () == 0)
			return encText;

		try {
			synchronized (cipher) {
				// This reverses encrypt in the opposite order: URL decoding, then Base64 decoding,
				// then decryption.
				cipher.init (Cipher.DECRYPT_MODE, secretKey, paramSpec);

				// Decode base64 to get bytes and decrypt
				return new String (cipher.doFinal (new BASE64Decoder().decodeBuffer (URLDecoder.decode(encText, "UTF-8"))));
			}
		}
		catch (Exception exc) {

			debug ("Exception in decrypt():\n" + exc.getStackTrace ());
			throw new IllegalStateException ("Decryption failed", exc);

		}

	}


	/**
	 * Encrypts with -e or decrypts with -d using the core helper. Any other argument count prints
	 * nothing.
	 */
	public static void main (String[] args)
	{
		if (args.length == 2)
		{
			if (args[0].equals("-e"))
			{
				System.out.println ("plaintext: " + args[1] + " encrypted: " + CORE_CRYPTO_HELPER.encrypt (args[1]));
			}
			else if (args[0].equals ("-d"))
			{
				System.out.println ("encrypted: " + args[1] + " plaintext: " + CORE_CRYPTO_HELPER.decrypt (args[1]));
			}
		}
	}

}
