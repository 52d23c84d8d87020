package com.talrabex.insight.admin;

import com.talrabex.insight.server.InsightUtilities;

import java.io.File;
import java.net.URLEncoder;
import java.util.StringTokenizer;

public class InsightAdministratorHelp
{
  //#######################################################################################
  //#############################  CLASS CONSTANTS  #######################################
  //#######################################################################################

  public static final String WEB_HELP = "http://www.vendor.example/admin/help.html";

  public static final String LUNA_HOME = "http://www.vendor.example/";


  //#######################################################################################
  //##############################  PUBLIC METHOD HANDLERS  ###############################
  //#######################################################################################

  public boolean launchHelp()
  {
    return startBrowser(InsightAdministrator.HELP_FILE);
  }


  public boolean launchLunaHome()
  {
    return startBrowser(LUNA_HOME);
  }


  /**
   * Opens url in a browser. Names not starting with "http" in any case, which also covers "https",
   * are resolved to the doc directory under user.dir. Returns false only when launching throws.
   */
  public boolean startBrowser(String url)
  {
    // If url is not http*, then it is a file in the doc directory under the working directory.
    //
    if (!url.toLowerCase().startsWith("http"))
    {
      url = System.getProperty("user.dir") + File.separator + "doc" + File.separator + url;
    }

    try
    {
      // exec does not wait for the browser, so true means only that the command was started.
      if (System.getProperty("os.name").startsWith("Windows"))
        Runtime.getRuntime().exec(new String[] {"cmd", "/c", "start", "iexplore", url});
      else if (System.getProperty("os.name").toLowerCase().startsWith("mac os x"))
        Runtime.getRuntime().exec(new String[] {"open", url});

      return true;
    }
    catch (Exception e)
    {
      System.out.println("Exception while opening browser with URL or file: " + e);
      return false;
    }
  }


  // Spaces are first turned into %20, then the whole path is URL-encoded,
  //	which turns those into %2520; these are substituted back to %20.
  //	A leading '/' is kept unencoded.
  public static String spaceAndUrlEncode(String path)
  {

    // Example: "/my docs/a.html" gives "/my%20docs%2Fa.html"; URLEncoder also turns inner slashes
    // into %2F.
    if (path.startsWith("/"))
    {
      return "/" + InsightUtilities.replaceSubstrings(
          URLEncoder.encode(encode(path.substring(1))), "%2520", "%20", false);
    }
    else
    {
      return InsightUtilities.replaceSubstrings(
          URLEncoder.encode(encode(path)), "%2520", "%20", false);
    }
  }


  // Find all the single spaces in s and replace them with %20
  public static String encode(String s)
  {
    // With returnDelims true each space is its own token, so every space in a run becomes %20: "a
    // b" gives "a%20%20b".
    StringTokenizer tok = new StringTokenizer(s, " ", true);
    StringBuffer buf = new StringBuffer(s.length() + 2);

    while (tok.hasMoreTokens())
    {

      String next = tok.nextToken();

      if (next.equals(" "))
        buf.append("%20");
      else
        buf.append(next);
    } // end of while-loop

    return buf.toString();
  }
}
