/*
 * Servlet that forwards every GET or POST to a local XML gateway servlet and copies that servlet's
 * reply back to the caller. doPost opens a POST connection, writes a fixed search request
 * document, closes the writer so the request body is complete, and then reads the reply line by
 * line into the response writer. Failures are only printed to standard output or standard error,
 * so the caller gets whatever was written before the failure.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GatewayTester extends HttpServlet {
  String gw;
  String ipaddr;
  int port;
  Socket socket;

  public GatewayTester() {
  }

  public void init() throws ServletException {
  }

  public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    // GET requests run the same fixed search as POST, and no request parameters are read.
    doPost(req, res);
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    URL url = null;
    try
    {
      url = new URL("http://localhost:8081/servlet/InsightXMLGateway");
      HttpURLConnection con = (HttpURLConnection) url.openConnection();
      // Output must be enabled before getOutputStream is called, or the request body cannot be
      // written.
      con.setDoOutput(true);
      con.setDoInput(true);
      con.setRequestMethod("POST");

      OutputStream toServlet = con.getOutputStream();
      OutputStreamWriter wr = new OutputStreamWriter(toServlet);

      wr.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      wr.write("<!DOCTYPE insightRequest SYSTEM \"http://dtd.example/support/dtd/insightXMLGateway/v4.1/insightrequest.dtd\">");
      wr.write("<insightRequest>");
      // Asks for ten records, starting at the first, without full data records.
      wr.write("<searchRequest maxImageSize=\"0\" recordCount=\"10\" firstRecordIndex=\"1\" includeFullDataRecord=\"false\" >");
      wr.write("<searchCollection cid=\"100::VRA::NA\"/>");
      wr.write("<sortField name=\"Display Date\"/>");
      wr.write("<returnResultIn mappingType=\"native\">");
      wr.write("</returnResultIn>");
      wr.write("<criteria condition=\"EQUALS\" booleanOperator=\"AND\">bach*</criteria>");
      wr.write("</searchRequest>");
      wr.write("</insightRequest>");

      wr.flush();
      // Closing completes the request body, so the reply is read only after the whole request has
      // been written.
      wr.close();

      PrintWriter out = res.getWriter();
      InputStream fromServlet = con.getInputStream();
      InputStream reply = null;
      BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
      String line;
      // println replaces each original line ending with the writer's own, and an empty reply
      // writes nothing.
      while ((line = rd.readLine()) != null)
        out.println(line);
    }
    catch (MalformedURLException me)
    {
      System.out.println("url:" + url);
      me.printStackTrace(System.out);
    }
    catch (Exception e)
    {
      System.err.println(e);
      e.printStackTrace(System.out);
    }
  }

  /**
   * Sends a 404 error with the message wrapped in an H2 heading.
   */
  private void reportProblem(HttpServletResponse resp, String msg) throws IOException {
    resp.sendError(HttpServletResponse.SC_NOT_FOUND, "<H2>" + msg + "</H2>");
  }
}
