/*
 * Turns an IIIF-style image path into an internal media request and forwards it on the same
 * server. doGet takes the path apart from the right (quality.format, then rotation, size and
 * region), rebuilds the identifier, and maps region, size and rotation onto query parameters of a
 * "/srvr?mediaFile=" URL passed to the request dispatcher. Any parsing or forwarding exception is
 * printed and logged, and nothing is written to the response in that case.
 */
package com.talrabex.insight.server.security;

import com.talrabex.insight.server.Debug;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MediaIIIFServlet extends HttpServlet {
  public static void debugOut(String s) {
    debugOut(s, null, 2);
  }

  public static void debugOut(String s, Context ctx) {
    debugOut(s, ctx, 2);
  }

  public static void debugOut(String s, Context ctx, int level) {

    if(ctx == null) {
      Debug.debugOut("MediaSecurityHandler: " + s, level);
    } else {
      Debug.debugOut("MSecHndlr(" + ctx.getClientIP() +"): " + s, level);
    }
  }

  public void doGet(HttpServletRequest request,
		    HttpServletResponse response)
  {
    String url = request.getPathInfo();
    debugOut("**********url = "+url);
    try
    {
////////////////////////
/////quality and format
////////////////////////
  int slash = url.lastIndexOf("/");
  // The last segment must contain a dot: quality is the text before it and format the text after,
  // so "default.jpg" gives "default" and "jpg".
  String quality = url.substring(slash+1,url.indexOf(".",slash));
  debugOut("quality = "+quality);
  String format  = url.substring(url.indexOf(".",slash)+1);
  debugOut("format = "+format);
  url = url.substring(0,slash);
///////////////////////////
/////rotation//////////////
/////////////////////////
  slash = url.lastIndexOf("/");
  String rotationStr = url.substring(slash+1);
  debugOut("rotation = " + rotationStr);
  int rotationInt = 0;
  if (rotationStr != null)
  {
      // A rotation segment that is not an integer throws here and ends the request in the outer
      // catch.
      rotationInt = Integer.parseInt(rotationStr);
  }
  url = url.substring(0,slash);
  debugOut("url  = " + url);
  /////////////////////////////
  ////size
  ///////////////
  slash = url.lastIndexOf("/");
  String size = url.substring(slash+1);
  debugOut("size = "+size);
  /////////////////////////
  /////////////region
  /////////////////
  url = url.substring(0,slash);
  slash = url.lastIndexOf("/");
  String region = url.substring(slash+1);
  debugOut("region = "+region);
  ///////////////////////////
  /////////////identifier
  /////////////////
  url = url.substring(0,slash);
  slash = url.lastIndexOf("/");
  debugOut("url = "+url);
  StringBuilder identifier = new StringBuilder();
  int firstUrltilde = 0;
  int secondUrltilde = 0;
  int thirdUrltilde = 0;
  // tildes after the third one stand for path separators
  firstUrltilde = url.indexOf("~");
  secondUrltilde = url.indexOf("~",firstUrltilde+1);
  thirdUrltilde = url.indexOf("~",secondUrltilde+1);
  int suox= thirdUrltilde;

  identifier.append(url.substring(0,suox));
  identifier.append(url.substring(suox).replaceAll("~","/"));
  debugOut("identifier = "+identifier);
////////////////default value
  int x = 0;
  int y = 0;
  int width = 0;
  int height = 0;
  StringBuilder mediaUrl = new StringBuilder("/srvr?mediaFile=");
  String sizeStr = "Size0";
  if ( format.equalsIgnoreCase("jp2") )
  {
          sizeStr = "JP2K";
  }
  else
  {
          sizeStr = "Size4";
  }
  // Every request that reaches this point asks for the JP2K size and the jp2 extension, whatever
  // format was requested.
  sizeStr = "JP2K";
  format = "jp2";
//////////////////////////
  int commaIndex = region.indexOf(",");
  // x, y, width and height are set only by a region of exactly four comma-separated parts, and a
  // part that fails to parse stays 0 and is logged. A region with no comma that is not "full"
  // leaves all four at 0.
  if(commaIndex > 0)
  {
      String[] strArr = region.split(",");
      if(strArr != null && strArr.length == 4)
      {
              try
              {
                      x = Integer.parseInt(strArr[0]);
              }
              catch(Exception e)
              {
                      debugOut("******"+e.toString());
              }
              try
              {
                      y = Integer.parseInt(strArr[1]);
              }
              catch(Exception e)
              {
                      debugOut("******"+e.toString());
              }
              try
              {
                      width = Integer.parseInt(strArr[2]);
              }
              catch(Exception e)
              {
                      debugOut("******"+e.toString());
              }
              try
              {
                      height = Integer.parseInt(strArr[3]);
              }
              catch(Exception e)
              {
                      debugOut("******"+e.toString());
              }
      }
  }
  else // full
  {
		  // A full region ignores the size segment and forwards to the Size4 JPEG of the whole
		  // image, adding rotation only when it is positive.
		  if ( "full".equals(region) ) {
				sizeStr = "Size4";
			  mediaUrl.append(sizeStr).append("/").append(identifier).append(".jpg");
			  if ( rotationInt > 0 ) {
			  		mediaUrl.append("&rotation=").append(rotationInt);
			  }
			  request.getRequestDispatcher(mediaUrl.toString()).forward(request, response);
			  return;
		  }
  }
////////////////////////////////////////////////////  
  
  if(width > 0 || height > 0) {
          mediaUrl.append(sizeStr);
  }
      
  mediaUrl.append(identifier).append(".").append(format);
  if(x >=0) {
  	mediaUrl.append("&x=").append(x);
  }
  if(y >= 0) {
  	mediaUrl.append("&y=").append(y);
  }
  if(width > 0) {
  	mediaUrl.append("&width=").append(width);
  }
  if(height > 0 ) {
  	mediaUrl.append("&height=").append(height);
  }
  mediaUrl.append("&level=0");
////////////////////////////////////////////////////////  
  int reswidth = 0;
  int resheight = 0;
  
  commaIndex = size.indexOf(",");
  if(commaIndex > 0)
  {
      // split drops trailing empty strings, so "200," gives one element. Reading strArr[1] then
      // throws and is logged, and only resultWidth=200 is added.
      String[] strArr = size.split(",");
      if(strArr != null && strArr.length > 0)
      {
              try
              {
                      reswidth = Integer.parseInt(strArr[0]);
              }
              catch(Exception e)
              {
                      debugOut("******"+e.toString());
              }
              try
              {
                      resheight = Integer.parseInt(strArr[1]);
              }
              catch(Exception e)
              {
                      debugOut("******"+e.toString());
              }
              
              if(reswidth > 0 ) {
              	mediaUrl.append("&resultWidth=").append(reswidth);
              }
              
              if(resheight > 0 ) {
              	mediaUrl.append("&resultHeight=").append(resheight);
              }
      }
  }
  
  if(rotationInt > 0 ) {
  	mediaUrl.append("&rotation=").append(rotationInt);
  }

///////////////////////////////////////////////////////
  debugOut("mediaUrl = "+mediaUrl.toString());    
  // For example, "/a~b~c~d~e/0,0,100,50/200,/90/default.jpg" forwards to
  // "/srvr?mediaFile=JP2K/a~b~c/d/e.jp2&x=0&y=0&width=100&height=50&level=0&resultWidth=200&rotation=90".
  request.getRequestDispatcher(mediaUrl.toString()).forward(request, response);            
    }
    catch(Exception e)
    {
        e.printStackTrace();
        Debug.debugOutAlways("IIIF Request error******"+e.toString());
    }
  }
  
}
