/*
 * Builds an upload ticket the way the client does: a private key from the service, then the user
 * name encrypted with that key. The same ticket, user and address are accepted first and refused
 * once the expiry limit drops to zero days.
 */
package com.selmevia.inscribe.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selmevia.insight.core.utils.PasswordEncryptUtils;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * Upload tickets stop being accepted once they are older than the configured number of days.
 */
public class UploaderSecurityServiceTest {

	@Test
	public void aTicketIsRefusedOnceExpired() throws Exception {
		UploaderSecurityService security = new UploaderSecurityService();
		security.setSharedSecretKey("secret");
		security.initialize();
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> "getRemoteAddr".equals(method
						.getName()) ? "127.0.0.1" : null);
		String privateKey = security.generatePrivateKey(PasswordEncryptUtils.encrypt("alice", "secret", null), null,
				request);
		String ticket = UploaderSecurityService.generateTicket("alice", privateKey, null);
		// The sleep leaves the ticket a few milliseconds old before either check, so its age is
		// above zero once the limit becomes zero days.
		Thread.sleep(5);
		assertEquals("alice", security.getUsername(ticket, null, "127.0.0.1"));

		// A zero-day limit accepts no ticket age, so the unchanged ticket now maps to null.
		security.setExpiredInDays(0);
		assertNull(security.getUsername(ticket, null, "127.0.0.1"));
	}
}
