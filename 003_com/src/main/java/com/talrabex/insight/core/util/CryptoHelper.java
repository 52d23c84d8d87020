package com.talrabex.insight.core.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.Provider;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * CryptoHelper is simple Java object to perform symmetric encryption/decryption of String data.
 *
 * The only command-line use is:
 *
 * java CryptoHelper [-e|-d] string 
 *
 * where -e encrypts and -d decrypts string.
 *
 * Programmatic use by another Java class would look like:
 *
 * CryptoHelper ch = new CryptoHelper(secretKeyString);
 *
 * String secretValue = ch.encrypt("my name"); 
 * String cleartext = ch.decrypt(secretValue); // should return 'my name' 
 */

public class CryptoHelper
{
	public static final String SECURITY_PROVIDER 			= "security.jceprovider";          
	public static final String SECURITY_PROVIDER_NAME 		= "security.jcename";          
	public static final String SECURITY_ALGORITHM 			= "security.algorithm";            
	public static final String SECURITY_TRANSFORMATION 		= "security.transformation";       
	public static final String SECURITY_DEBUG_LEVEL 		= "security.debug.level";          
	public static final String SECURITY_CORE_SK 			= "security.core.sk";          

	/**
	 * These property sets must stay above CORE_CRYPTO_HELPER. Static fields initialize in text
	 * order, and its constructor reads them.
	 */
	public static final Properties DEFAULT_PROPERTIES = new Properties();
	static {
		DEFAULT_PROPERTIES.put(SECURITY_DEBUG_LEVEL,"2");
	}
	
	
	public static final Properties DEFAULT_PROPERTIES_KS = new Properties();
	static {
		DEFAULT_PROPERTIES_KS.put(SECURITY_DEBUG_LEVEL,"2");
		DEFAULT_PROPERTIES_KS.put(SECURITY_CORE_SK,"CORE_SK_PLACEHOLDER");
	}

	/**
	 * Shared instance built from DEFAULT_PROPERTIES_KS; main uses it.
	 */
	public static final CryptoHelper CORE_CRYPTO_HELPER = new CryptoHelper();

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
	 * Default constructor, uses default properties for SK
	 */
	public CryptoHelper ()
	{
		setProperties(DEFAULT_PROPERTIES_KS);
	}

	/**
	 * This constructor uses the default properties and a SK String for the encrypt/decrypt
	 * @param secretKey	Is used to initialize the crypto mechanism.
	 */
	public CryptoHelper (String secretKey)
	{
		Properties props = (Properties) DEFAULT_PROPERTIES.clone();
		props.put(SECURITY_CORE_SK,secretKey);
		setProperties(props);
	}

	/**
	 * Configures the properties of this CryptoHelper object from a Properties instance.
	 * @param props the property set to use
	 */
	protected void setProperties(Properties props)
	{
		try
		{
			// Read first so that the messages below obey it. A non-numeric value ends
			// configuration here and leaves no key set.
			debugLevel =Integer.parseInt(props.getProperty(SECURITY_DEBUG_LEVEL,"0"));
		
			providerClassName = props.getProperty(SECURITY_PROVIDER,providerClassName);
			debug("JCE provider class name: "+providerClassName);
			
			algorithm = props.getProperty(SECURITY_ALGORITHM,algorithm);
			debug("Security algorithm: "+algorithm);
	
			providerName = props.getProperty(SECURITY_PROVIDER_NAME,providerName);
			debug("Provider name: "+providerName);
		
			// Defaults to the algorithm just read, not to the previous transformation.
			transformation = props.getProperty(SECURITY_TRANSFORMATION,algorithm);
			debug("Security transformation: "+transformation);

			// Cleared so that setKeyString looks the provider up again under the current name.
			provider = null;

			String newSecretKey = props.getProperty(SECURITY_CORE_SK);
			
			// Without a key string the cipher stays null, and encrypt and decrypt then throw
			// IllegalStateException.
			if (newSecretKey != null)
				setKeyString(newSecretKey);
		}
		catch(Exception exc)
		{
			// Failures here, including the IllegalStateException from setKeyString, are only
			// logged; the constructor does not rethrow them.
			debug("Exception in configure():\n"+exc.getStackTrace());
		}
	}

	protected void debug(String arg)
	{
		debug(0,arg);
	}

	/**
	 * A message prints when its level is at least debugLevel. debug(String) uses level 0, so with
	 * the default level of 2 those messages stay silent.
	 */
	protected void debug(int level, String arg)
	{
		if (level >= debugLevel)
		{
			System.out.println(arg);
		}		
	}

	/**
	 * Used to set the secret key String value in this object
	 *
	 * @param secretKeyStr The key String value to set
	 */
	public void setKeyString(String secretKeyStr)
	{
		try
		{
			if (provider == null)
			{
				// Locking on Security.class keeps two instances from registering the provider at
				// the same time.
				synchronized (Security.class)
				{
					// enable security provider
					// check if it already exists
					Provider providers[] = Security.getProviders();
					for (int ix=0;ix<providers.length;ix++)
					{
						// A provider already registered under this name is reused rather than
						// added again.
						if (providers[ix].getName().equals(providerName))
						{
							provider = providers[ix];
							break;
						}
					}
					if (provider == null)
					{
						provider = (Provider)Class.forName(providerClassName).newInstance();
						Security.addProvider(provider);
					}
				}
			}

			// Salt and count are fixed, so the same key string always derives the same key and
			// values encrypted earlier stay decryptable. Changing either makes existing ciphertext
			// unreadable.
			byte[] salt = new byte[]{
				(byte) 0x01, (byte) 0x02, (byte) 0x03,	(byte) 0x04,
				(byte) 0x05, (byte) 0x06, (byte) 0x07, (byte) 0x08 };

			int count = 11;

			//Create the AlgorithmParameterSpec object
			paramSpec = new PBEParameterSpec(salt, count);
			
			KeySpec keySpec = new PBEKeySpec(secretKeyStr.toCharArray());

			// create key for doing symetric encyrption using the passed in key string
			SecretKeyFactory keyFac = SecretKeyFactory.getInstance(algorithm, provider.getName());
			secretKey = keyFac.generateSecret(keySpec);

			// Create the cipher    
			cipher = Cipher.getInstance(transformation, provider.getName());
		}
		catch(Throwable exc)
		{
			debug("Process error in initKey():\n"+exc.getStackTrace());
			// Any failure, such as a missing provider class, leaves the cipher unusable and is
			// reported as IllegalStateException.
			throw new IllegalStateException("Key setup failed", exc);
		}
	}

	/**
	 * Returns a encrypted form of the passed in "cleartext"
	 *
	 * @param cleartext The String to encrypt
	 * @return encryptedText The encrypted String
	 */
	public String encrypt(String cleartext)
	{
		try
		{
			// The cipher is shared, so init and doFinal must run under one lock or concurrent
			// calls would corrupt each other's state.
			synchronized (cipher)
			{
				cipher.init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);
		
				// Base64 output can contain +, / and =, so it is URL-encoded as well. The bytes
				// come from the platform default charset, which decrypt matches.
				return URLEncoder.encode(Base64.getEncoder().encodeToString(cipher.doFinal(cleartext.getBytes())), "UTF-8");
			}
		}
		catch(Exception exc)
		{
			debug("Exception in encrypt():\n"+exc.getStackTrace());
			throw new IllegalStateException("Encryption failed", exc);
		}
	}

	/**
	 * Returns the cleartext (decrypted) form of the passed in "encText"
	 *
	 * @param encText The String to decrypt
	 * @return cleartext The decypted String
	 */
	public String decrypt(String encText)
	{
		// An absent or empty setting has nothing to decrypt.
		if (encText == null || encText.length() == 0)
			return encText;

		try
		{
			synchronized (cipher)
			{
				cipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);

				// Reverses encrypt: URL-decode, then Base64-decode (the MIME decoder also skips
				// line breaks), then decrypt.
				return new String(cipher.doFinal(Base64.getMimeDecoder().decode(URLDecoder.decode(encText, "UTF-8"))));
			}
		}
		catch(Exception exc)
		{
			debug("Exception in decrypt():\n"+exc.getStackTrace());
			throw new IllegalStateException("Decryption failed", exc);
		}
	}

	/**
	 * Does nothing unless given exactly two arguments, the first being -e or -d; it uses the
	 * shared instance.
	 */
	public static void main(String[] args)
	{
		if (args.length == 2)
		{
			if (args[0].equals("-e"))
			{
				System.out.println("plaintext: "+args[1]+" encrypted: "+CORE_CRYPTO_HELPER.encrypt(args[1]));
			}
			else if (args[0].equals("-d"))
			{
				System.out.println("encrypted: "+args[1]+" plaintext: "+CORE_CRYPTO_HELPER.decrypt(args[1]));
			}
		}
	}
}
