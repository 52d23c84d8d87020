package com.talrabex.insight.client.links;

import com.talrabex.insight.client.media.ImageViewer;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.server.links.AnnotationLinkData;
import com.talrabex.insight.server.links.ImageLinkData;
import com.talrabex.insight.server.links.LinkData;
import com.talrabex.insight.server.links.WebLinkData;

/**
 * Class LinkFactory
 * is a static collection of methods that create an instance of a Link.
 */
public class LinkFactory
{
	/**
	* Creates a Link instance using the specified parameters, and returns the result.
	*/
	public static Link createLink(LinkData ld, ImageViewer iv, MediaWorkspace iw, boolean isEditMode)
	{
		// Dispatches on the concrete LinkData subtype; any other subtype, or a null ld, yields
		// null, so callers must check the result before using it.
		if(ld instanceof AnnotationLinkData)
			return(new AnnotationLink((AnnotationLinkData)ld, iv, iw, isEditMode));
		else if(ld instanceof ImageLinkData)
			return(new ImageLink((ImageLinkData)ld, iv, iw, isEditMode));
		else if(ld instanceof WebLinkData)
			return(new WebLink((WebLinkData)ld, iv, iw, isEditMode));
		else
			return(null);
	}

} // End LinkFactory.java
