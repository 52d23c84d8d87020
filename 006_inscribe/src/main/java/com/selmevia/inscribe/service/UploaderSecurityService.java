/*
 * Issues and checks uploader tickets kept in an in-memory LRU cache. A private key is made by
 * decrypting a request string with the shared secret and hashing the result with that secret. It
 * is cached with the username, creation time and client IP, and a ticket is a username encrypted
 * under that key. Validation tries every cached key against a ticket and accepts one only if the
 * name and IP match and the entry has not expired. initialize must run first, since it creates the
 * cache.
 */
package com.selmevia.inscribe.service;

import com.selmevia.inscribe.domain.UploaderSecurity;
import com.selmevia.insight.core.domain.cache.LRUCache;
import com.selmevia.insight.core.utils.PasswordEncryptUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class UploaderSecurityService {

	protected String sharedSecretKey = "";

	/**
	 * Maps each private key to its UploaderSecurity entry; null until initialize runs.
	 */
	protected LRUCache privateKeyCache;

	/**
	 * Capacity handed to the cache. It is read only in initialize, so setMaxPrivateKeyCache takes
	 * effect only before that call.
	 */
	protected int maxPrivateKeyCache = 5000;

	/**
	 * Once the cache holds more than this many entries, adding a key triggers a sweep of expired
	 * entries.
	 */
	protected int expiredTicketThreshold = 2500;

	protected boolean initialized = false;

	protected int expiredInDays = 3; //default

	/**
	 * Separator placed between the username and the shared secret in the digest input.
	 */
	protected static final String SEP = "]|#";

	private static final Logger logger = Logger.getLogger(UploaderSecurityService.class);

	/**
	 * Only the first call builds the cache, so later calls keep the keys already issued.
	 */
	public synchronized void initialize() {
		if (!initialized) {
			this.privateKeyCache = new LRUCache(maxPrivateKeyCache);
			initialized = true;
		}
	}

	/**
	 * generate private key from the encrypted requestString, which
	 * decrypts to the username
	 * 
	 * @param requestString
	 * @return the generated private key
	 */
	public String generatePrivateKey(String requestString, String algorithm, HttpServletRequest request) {
		// Stays null if decryption or hashing throws, because the catch below swallows the
		// exception.
		String key = null;
		try {

			String decrypted = PasswordEncryptUtils.decrypt(requestString,
					this.sharedSecretKey, algorithm);
			while (true) {
				key = PasswordEncryptUtils.digest(decrypted + SEP + sharedSecretKey);

				synchronized (this.privateKeyCache) {
					
					if (privateKeyCache.contains(key) ) {
						continue;
					}

					// Records the requester's IP, so tickets under this key are honoured only from
					// the same address.
					privateKeyCache.put(key, new UploaderSecurity(decrypted,
							  System.currentTimeMillis(),request.getRemoteAddr()));
	
					// The sweep runs inside the cache lock, right after the insert that pushed the
					// size past the threshold.
					if(privateKeyCache.size() > this.expiredTicketThreshold) {
						removeExpiredTickets();
					}
				}
				logger.debug("privateKeyCache size():" + privateKeyCache.size());
				break;
			}
		} catch (Exception e) {

		}
		return key;
	}

	/**
	 * Check whether the private key matches the request string combined
	 * with the shared secret
	 */
	public static boolean isPrivateKeyValid(String privateKey,
			String originalRequestString, String sharedSecret) {
		boolean isValid = false;
		try {
			// Rebuilds the same input generatePrivateKey hashes, so originalRequestString must be
			// the decrypted username, not the encrypted request.
			String strToCheck = originalRequestString + SEP + sharedSecret;
			if (PasswordEncryptUtils.matches(strToCheck, privateKey)) {
				isValid = true;
			}
		} catch (Exception e) {
		}
		return isValid;
	}

	/**
	 * generate a ticket by encrypting username based on the privateKey passed in
	 * @param username
	 * @param privateKey
	 * @param algorithm
	 * @return
	 */
	public static String generateTicket(String username, String privateKey, String algorithm) {
		String ticket = null;
		try {
			// The private key is the encryption key, so only the cached key that produced the
			// ticket can decrypt it back to the username.
			ticket = PasswordEncryptUtils.encrypt(username, privateKey, algorithm);
		} catch (Exception e) {
		}

		return ticket;
	}

	/**
	 * Check if the Ticket is valid
	 * 
	 * @param ticket
	 *            generated ticket
	 * @return
	 */
	public synchronized boolean isTicketValid(String ticket, String algorithm, String ipAddress) {
		boolean isValid = false;
		
		if (StringUtils.isBlank(ticket)) {
			return false;
		}

		// Each cached key is tried in turn. A key that cannot decrypt the ticket throws and is
		// skipped, so the cost grows with the cache size.
		List<String> pks = (List) this.privateKeyCache.getKeys();

		for (String pk : pks) {
			try {
				String username = PasswordEncryptUtils.decrypt(ticket, pk, algorithm);
				UploaderSecurity us = (UploaderSecurity) this.privateKeyCache
						.get(pk);
				// Example: a ticket decrypting to the name stored under a key passes only if that
				// entry came from the same IP and is less than expiredInDays old.
				if (StringUtils.equals(username, us.getUsername()) && StringUtils.equals(ipAddress, us.getRequestersIPAddress())){
					if (!isExpired(us.getCreatedTimeStamp())) {
						isValid = true;
						break;
					}
				}
			} catch (Exception e) { 
				e.getMessage();
			}
		}

		return isValid;
	}

	
	/**
	 * Get Username for a ticket 
	 * 
	 * @param ticket
	 *            generated ticket
	 * @return
	 */
	public synchronized String getUsername(String ticket, String algorithm, String ipAddress) {
		
		// Uses the same matching as isTicketValid but returns the name of the first live entry. No
		// blank-ticket check precedes the loop.
		List<String> pks = (List) this.privateKeyCache.getKeys();

		for (String pk : pks) {
			try {
				String username = PasswordEncryptUtils.decrypt(ticket, pk, algorithm);
				UploaderSecurity us = (UploaderSecurity) this.privateKeyCache.get(pk);
				if (StringUtils.equals(username, us.getUsername()) && StringUtils.equals(ipAddress, us.getRequestersIPAddress())){
					if (!isExpired(us.getCreatedTimeStamp())) {
						 return username;
					}
				}
			} catch (Exception e) { 

			}
		}

		return  null;
	}
	
	/**
	 * Remove the Ticket
	 * 
	 * @param ticket
	 *            encoded ticket.
	 */
	public synchronized void removeTicket(String ticket, String algorithm, String ipAddress) {
		List<String> pks = (List) this.privateKeyCache.getKeys();

		for (String pk : pks) {
			try {
				String username = PasswordEncryptUtils.decrypt(ticket, pk, algorithm);

				UploaderSecurity us = (UploaderSecurity) this.privateKeyCache
						.get(pk);
				if (StringUtils.equals(username, us.getUsername()) && StringUtils.equals(ipAddress, us.getRequestersIPAddress())){
					if (!isExpired(us.getCreatedTimeStamp())) {
						// Removes only the first live matching entry; expired matches stay until a
						// sweep clears them.
						this.privateKeyCache.remove(pk);
						break;
					}
				}
			} catch (Exception e) {
				e.getMessage();
			}
		}

	}
	
	 
	private void removeExpiredTickets() {

		List<String> pks = (List) this.privateKeyCache.getKeys();
		// Keys are copied into a list this method owns before any removal, so removals do not
		// touch the list being walked.
		List<String> pkscopy = new ArrayList<String>();
		
		for (String pk : pks) {
			pkscopy.add(pk);
		}
		for (String pk : pkscopy) {
			UploaderSecurity us = (UploaderSecurity) this.privateKeyCache.get(pk);
			if (isExpired(us.getCreatedTimeStamp())) {
				this.privateKeyCache.remove(pk);
			}
		}
	}

	
	private boolean isExpired(long startTimeMilli) {
		
		long currentTimeMilli = System.currentTimeMillis();
		
		// the ticket expires expiredInDays after it was created
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(startTimeMilli);
		c.add(Calendar.DATE, expiredInDays);
		
		long expiredTimeMilli = c.getTimeInMillis();
		
		// An entry is live only strictly between its creation time and that time plus
		// expiredInDays calendar days. With the default of 3, an entry made at noon stays live
		// until noon three days later.
		if (currentTimeMilli > startTimeMilli && currentTimeMilli < expiredTimeMilli) {
			return false;
		}

		return true;

	}

	public int getTicketCount() {
		// Counts all cached entries, including expired ones not yet swept.
		return this.privateKeyCache.size();
	}


	public void setMaxPrivateKeyCache(int maxPrivateKeyCache) {
		this.maxPrivateKeyCache = maxPrivateKeyCache;
	}

	public void setExpiredTicketThreshold(int expiredTicketThreshold) {
		this.expiredTicketThreshold = expiredTicketThreshold;
	}

	public void setExpiredInDays(int expiredInDays) {
		this.expiredInDays = expiredInDays;
	}

	public void setSharedSecretKey(String sharedSecretKey) {
		this.sharedSecretKey = sharedSecretKey;
	}

}
