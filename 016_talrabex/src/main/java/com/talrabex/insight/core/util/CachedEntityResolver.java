/*
 * Caches entity bodies as byte arrays keyed by their source string and serves them to a SAX
 * parser. resolveEntity looks up the system id, or the public id when that is null, loads it
 * through setEntitySource on a miss, and then falls back to any cached entry with the same file
 * name. It stores that entry under the requested key.
 */
package com.talrabex.insight.core.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CachedEntityResolver extends HashMap implements EntityResolver
{

	public synchronized void setEntitySource (String source)
			throws IOException
	{
		put (source.trim(), CoreUtilities.getResourceAsBytes (source));
	}

	public synchronized void setEntitySources (List sources)
			throws IOException
	{
		for (Iterator iter=sources.iterator(); iter.hasNext();)
		{
			String source = (String) iter.next();
			setEntitySource (source);
		}
	}

	public InputSource resolveEntity (String publicId, String systemId)
			throws SAXException, IOException
	{
		String key = systemId != null ? systemId : publicId;
		byte[] val = (byte[]) get(key);
		if (val == null || val.length == 0)
		{
			setEntitySource (key);
			val = (byte[]) get (key);
			if (val == null || val.length == 0)
			{
				// fall back to a cached entry with the same file name
				String fileName = key.substring (key.lastIndexOf ("/"));
				// fileName keeps its leading slash, so "a/b/x.dtd" matches a cached "c/x.dtd" but
				// not "c/yx.dtd". The first match in HashMap iteration order wins.
				for (Iterator iter = keySet().iterator(); iter.hasNext();)
				{
					String item = (String) iter.next();
					if (item.endsWith (fileName) && !item.equals (key))
					{
						val = (byte[]) get (item);
						put (key, val);
						break;
					}
				}
			}
		}
		// Returning null lets the SAX parser open the entity itself. An empty cached array still
		// yields an empty stream.
		if (val == null)
			return null;
		return new InputSource (new ByteArrayInputStream (val));
	}

}
