/*
 * Runs InsightReg.install on an InstallerProxy in two cases: against a local JDK HttpServer that
 * records the raw query and answers a two-line reply, and against a port where nothing listens.
 * The first case checks the user id kept from the reply and the order of the query parameters; the
 * second checks that no id is set and that the request address still reaches the install log.
 */
package insight.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class InsightRegTest
{
	/** The registration goes to the address in postURL, and the reply's last line longer than one character becomes REG_USERID. */
	@Test
	public void installRegistersAndKeepsUserId() throws Exception
	{
		// A one-element array lets the handler lambda hand the captured raw query back to the test
		// thread.
		final String[] query = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/cgi-bin/iRegister.pl", exchange -> {
			query[0] = exchange.getRequestURI().getRawQuery();
			// Of the lines "U-1234" and "1", only the first is longer than one character, so it is
			// the one expected as REG_USERID.
			byte[] reply = "U-1234\n1\n".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(reply); }
		});
		server.start();
		try {
			InstallerProxy ip = new InstallerProxy();
			ip.setVariable("postURL", "http://127.0.0.1:" + server.getAddress().getPort() + "/cgi-bin/iRegister.pl");
			ip.setVariable("postURL_add", "source=test");
			ip.setVariable("PRODUCT_NAME", "Insight");
			ip.setVariable("F_USERNAME", "Ann Lee");
			ip.setVariable("F_EMAIL", "ann@example.org");
			new InsightReg().install(ip);
			assertEquals("U-1234", ip.getVariable("REG_USERID"));
			// The query starts with '&', spaces are sent as %20 and '@' as %40, and postURL_add
			// comes after ReqType.
			assertTrue(query[0], query[0].startsWith("&contact=Ann%20Lee&email=ann%40example.org&ReqType=product%20registration&source=test"));
			// The literal null appears for registration.type, which no variable here sets.
			assertTrue(query[0], query[0].contains("&registration.registration=Insight&registration.type=null&sys="));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	/** An unreachable server leaves REG_USERID unset; the query still goes to the install log. */
	@Test
	public void installWithoutServerSetsNoUserId() throws Exception
	{
		int port;
		// Opening and closing a socket on port 0 yields a port that was free, so the install's
		// connection is refused.
		try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
		InstallerProxy ip = new InstallerProxy();
		ip.setVariable("postURL", "http://127.0.0.1:" + port + "/cgi-bin/iRegister.pl?");
		new InsightReg().install(ip);
		assertNull(ip.getVariable("REG_USERID"));
		// The logged line begins with postURL, which here already ends in '?', followed by
		// "&ReqType=".
		String logged = new UninstallerProxy(ip).getLogInput().readUTF();
		assertTrue(logged, logged.startsWith("http://127.0.0.1:" + port + "/cgi-bin/iRegister.pl?&ReqType="));
	}
}
