package com.talrabex.insight.server.security;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/** The security Context for a given HTTP request. */
public class Context
   implements MediaSecurityConstants
{
   /**
    * Log helpers prefix messages with the class name; the one-argument form logs at level 2.
    */
   public static void debugOut(String astring)
   {
      debugOut(astring, Debug.MEDIUM);
   }

   public static void debugOut(String astring, int i)
   {
      Debug.debugOut("Context: " + astring, i);
   }


   /** The processing start time. */
   protected long processingStart;

   /** The HttpServlet request. */
   protected HttpServletRequest request;

   /** The HttpServlet response. */
   protected HttpServletResponse response;

   /** The servlet context. */
   protected ServletContext servletContext;

   /** The Context's command. */
   protected String command;

   /** The content type of the request. */
   protected String requestContentType;

   /** Did the Context set the content type? */
   protected boolean isContentTypeSet = false;

   /** Is this a new session. */
   protected boolean newSession = false;

   /** Should we send any content to the Client. */
   protected boolean content = true;

   /** Wrapped HttpServletRequest. */
   protected HttpServletRequestWrapper requestWrapper;



   /** Creates a new Context instance. */
   public Context(HttpServletRequest arequest, HttpServletResponse aresponse, ServletContext aservletContext)
   {
      // Captured at construction so getDuration() measures from the moment the request was
      // wrapped.
      processingStart = System.currentTimeMillis();

      request  = arequest;
      response = aresponse;
      servletContext = aservletContext;
      // The command stays null until setCommand() or gatherCommand() runs, so getCommand() callers
      // must call one of them first.
      command  = null;

      // The wrapper stores this Context as a request attribute, letting code that only holds the
      // request find it again.
      requestWrapper = new HttpServletRequestWrapper(arequest);
      requestWrapper.setAttribute("Context", this);
   }

   /** Returns the human readable text associated with this instance. */
   public String toString()
   {
      return ("Context [" + getClientIP() + "]");
   }

   //********************************************
   //  Context information routines
   //********************************************

   /** Gets then Context command. */
   public String getCommand()
   {
      return (command);
   }

   /** Sets the command. */
   public void setCommand(String acmd)
   {
      command = acmd;
   }


   /** Returns the request's command. */
   public String gatherCommand()
   {
      // A request without a "cmd" parameter is treated as "getmedia".
      command = getRequestValue("cmd", "getmedia");
      return (command);
   }

   /** Gets then HttpServletRequest. */
   public HttpServletRequest getRequest()
   {
      // Returns the underlying request, not the wrapper.
      return ((HttpServletRequest)requestWrapper.getRequest());
   }

   /** Gets then HttpServletResponse. */
   public HttpServletResponse getResponse()
   {
      return (response);
   }

   /** Gets then ServletContext. */
   public ServletContext getServletContext()
   {
      return (servletContext);
   }

   /** Gets then Context start time. */
   public long getStartTime()
   {
      return (processingStart);
   }

   /** Gets the duration of the commands running time. */
   public long getDuration()
   {
      // Elapsed milliseconds since construction; keeps growing while the instance is in use.
      return ((System.currentTimeMillis() - processingStart));
   }

   //********************************************
   //  Context state methods
   //********************************************

   public boolean isContent()
   {
      return (content);
   }

   /**
    * Flags whether any content should be sent to the client; the flag is only stored here.
    */
   public void setContent(boolean alive)
   {
      content = alive;
   }


   //********************************************
   //    Ouput to Client routines
   //********************************************
   /////////////////////
   // print() methods //
   /////////////////////

   /** Prints a string to the Client. */
   public void print(String atext)
   {
      try
      {
         // Write failures are logged and swallowed, so callers get no signal that output was lost.
         response.getWriter().println(atext);
      }
      catch(Exception exc)
      {
         debugOut("IOException on print():\n" + InsightUtilities.getStackTrace(exc));
      }
   }

   /**
    * Writes the stack trace into the response body; failures while doing so are only logged.
    */
   public void printException(Throwable exc)
   {
      try
      {
         exc.printStackTrace(response.getWriter());
      }
      catch(Exception exc2)
      {
         debugOut("Exception while attempting to print exception to Context:\n" + InsightUtilities.getStackTrace(exc2));
      }
   }

   //////////////////////
   // flush() methods //
   /////////////////////

   public void flush()
   {
      try
      {
         response.getWriter().flush();
      }
      catch(Exception exc)
      {
         debugOut("Exception flush():\n" + InsightUtilities.getStackTrace(exc));
      }
   }

   //********************************************
   //    Client info's routines
   //********************************************

   /** Gets the HTTP header with the given name from the request. */
   public String getHeader(String aname)
   {
      return (requestWrapper.getHeader(aname));
   }

   /** Gets the referer information from the request. */
   public String getReferer()
   {
      return (getHeader("Referer"));
   }

   /**
    * Returns null both when the parameter is absent and when the container throws
    * IllegalArgumentException.
    */
   public String[] getRequestValues(String aname)
   {
      try
      {
         return (requestWrapper.getParameterValues(aname));
      }
      catch(IllegalArgumentException exc)
      {
         debugOut("Exception in getRequestValues(" + aname + "):\n" + InsightUtilities.getStackTrace(exc));
         return (null);
      }
   }


   /**
    * Never returns null; an absent parameter yields an array of asize null entries.
    */
   public String[] getRequestValues(String aname, int asize)
   {
      String[] array = getRequestValues(aname);

      if(array == null)
         array = new String[asize];

      return (array);
   }


   /**
    * Values that are not integers become 0 instead of failing the whole array; e.g. ["5","x"]
    * gives [5,0].
    */
   public int[] getIntRequestValues(String aname)
   {
      String[] values= getRequestValues(aname);

      if(values != null)
      {
         int[] toReturn = new int[values.length];

         for(int ii=0; ii<values.length; ii++)
         {
            try
            {
               toReturn[ii] = Integer.parseInt(values[ii]);
            }
            catch(NumberFormatException nfexc)
            {
               toReturn[ii] = 0;
            }
         }

         return (toReturn);
      }
      else
      {
         return (null);
      }
   }

   /**
    * Never returns null; an absent parameter yields asize zeros.
    */
   public int[] getIntRequestValues(String aname, int asize)
   {
      int[] array = getIntRequestValues(aname);

      if(array == null)
         array = new int[asize];

      return (array);
   }

   /**
    * An absent parameter and a container error both yield adefault.
    */
   public String getRequestValue(String aname, String adefault)
   {
      try
      {
         String toReturn = getRequestValue(aname);
         if(toReturn == null)
            return (adefault);

         return (toReturn);
      }
      catch(IllegalArgumentException exc)
      {
         debugOut("Exception in getRequestValue(" + aname + ", " + adefault + "):\n" + InsightUtilities.getStackTrace(exc));
         return (adefault);
      }
   }

   public String getParameter(String aname, String adefault)
   {
      return (getRequestValue(aname, adefault));
   }


   public String getRequestValue(String aname)
   {
      try
      {
         return (requestWrapper.getParameter(aname));
      }
      catch(IllegalArgumentException exc)
      {
         debugOut("Exception in getRequestValue(" + aname + "):\n" + InsightUtilities.getStackTrace(exc));
         return (null);
      }
   }

   public String getParameter(String aname)
   {
      return (getRequestValue(aname));
   }


   /** Gets a requests value in int format.
       @return The value for the parameter or the default value */
   public int getIntRequestValue(String aname, int adefault)
   {
      // Absent (null) or non-numeric values leave the default, because parseInt throws and the
      // catch is empty.
      int toReturn = adefault;

      try
      {
         toReturn = Integer.parseInt(requestWrapper.getParameter(aname));
      }
      catch(Exception exc)
      {
      }

      return (toReturn);
   }

   /** Gets a requests value in int format.
       @return The value for the parameter or the default value */
   public int getIntRequestValue(String aname, int adefault, int alowerBound, int aupperBound)
   {
      // Parsed values are clamped into range, e.g. 500 with bounds 1..100 gives 100; the default
      // itself is never clamped.
      int toReturn = adefault;

      try
      {
         toReturn = Integer.parseInt(requestWrapper.getParameter(aname));

         if(toReturn < alowerBound)
            toReturn = alowerBound;

         if(toReturn > aupperBound)
            toReturn = aupperBound;
      }
      catch(Exception exc)
      {
      }

      return (toReturn);
   }

   /** Gets a requests value in int format.
       @return The value for the parameter or zero*/
   public int getIntRequestValue(String aname)
   {
      return (getIntRequestValue(aname, 0));
   }

   /**
    * Rebuilds the full URL, appending "?query" only when a query string is present.
    */
   public String getRequestSignature()
   {
      String queryString = request.getQueryString();
      if(queryString != null && queryString.length() > 0)
         return (request.getRequestURL().append("?" + queryString).toString());
      else
         return (request.getRequestURL().toString());
   }

   /** Gets the IP of the client. */
   public String getClientIP()
   {
      return (requestWrapper.getRemoteAddr());
   }

   /** Gets the methods used in the request (GET or POST). */
   public String getRequestMethod()
   {
      return (requestWrapper.getMethod());
   }


   //********************************************
   //    Response to client commands
   //********************************************

   public void sendHTTPRedirect(String aurl)
      throws IOException
   {
      response.sendRedirect(aurl);
   }

   /**
    * Reports redirect failure as false instead of throwing.
    */
   public boolean sendHTTPRedirectCaught(String aurl)
   {
      try
      {
         sendHTTPRedirect(aurl);
         return (true);
      }
      catch(IOException ioexc)
      {
         return (false);
      }
   }

   public void setResponseHeader(String name, String value)
   {
      response.setHeader(name, value);
   }

   //********************************************
   //    Response Stream control routines
   //********************************************
   /** Gets the OutputStream of the Servlet response. */
   public OutputStream getOutputStream()
      throws IOException
   {
      return (response.getOutputStream());
   }

   public boolean isContentTypeSet()
   {
      return (isContentTypeSet);
   }

   /**
    * Records that a type was set so later code can check isContentTypeSet() before choosing a
    * default.
    */
   public void setContentType(String atype)
   {
      response.setContentType(atype);
      isContentTypeSet = true;
   }

   public void setContentLength(int alength)
   {
      response.setContentLength(alength);
   }

   public void setStatusCode(int acode)
   {
      response.setStatus(acode);
   }

   public void setExpiration(int asecondsFromNow)
   {
      // The long literal keeps the multiplication from overflowing int; e.g. 3600 gives an expiry
      // one hour ahead in milliseconds.
      response.setDateHeader("Expires", (System.currentTimeMillis() + (asecondsFromNow * 1000L)));
   }


   //********************************************
   //    URL encoding routines
   //********************************************
   public String encodeURL(String aurl)
   {
      return (response.encodeURL(aurl));
   }

   public String makeLink(String aurl)
   {
      // The URL goes through encodeURL, which may append session info, but is not HTML-escaped.
      return ("<a href=\"" + encodeURL(aurl) + "\">");
   }

   public String makeLink(String aurl, String atarget)
   {
      return ("<a href=\"" + encodeURL(aurl) + "\" target=\"" + atarget + "\">");
   }
}
