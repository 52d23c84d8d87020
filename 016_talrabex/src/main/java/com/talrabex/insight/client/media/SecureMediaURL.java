package com.talrabex.insight.client.media;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.security.MediaSecurityUtilities;

import java.net.URL;

/**
 * SecureMediaURL is a helper class that requests a media ticket from the
 * server and appends it to media URLs.
 */
public class SecureMediaURL
{
	public static void debugOut(String x)
	{
		debugOut(x, Debug.MEDIUM);
	}
	
	public static void debugOut(String x, int debugDetailLevel)
	{
	   // The debug prefix is "QuickTimeMediaPlayer", not this class name.
	   Debug.debugOut("QuickTimeMediaPlayer: " + x, debugDetailLevel);
	}
	
	public static URL getSecureImageURL(ImageFile imageFile, CollectionKey collectionKey)
	{
      // Collection info decides whether this collection needs media tickets.
      TrinityCollectionInfo tci = TrinityCollectionInfo.getTci(CollectionConfiguration.SELECTED_COLLECTIONS, collectionKey);
	  // With no security, in ticketless mode, or when no ticket is obtained, the plain image URL
	  // is returned unchanged.
	  URL secureImageURL = InsightUtilities.getUrl(imageFile.URL);

      // Only request a ticket if media security is enabled
      // and we are NOT running in ticketless mode.
      if(tci.getMediaSecurityEnabled() && !tci.getMediaSecurityTicketlessMode())	  
      {
	     // A new client connection is opened for each call and closed again below, even when the
	     // connection check fails.
	     InsightSmartClient isc = new InsightSmartClient(tci);
		if( isc.areConnectionsGood() )
		{
		   // Request a media ticket for the specified collection.
         String ticket = isc.getMediaTicket(collectionKey);
			if(ticket != null)
			{
			   // A null or empty ticket leaves the URL unchanged.
			   if( ticket.length() > 0) {
				  secureImageURL = MediaSecurityUtilities.appendTicketToUrl(secureImageURL, ticket);
				}
			}
		}
		
		// closes the connection
      isc.closeConnections();
		
	  }

     return secureImageURL;
	}
}
