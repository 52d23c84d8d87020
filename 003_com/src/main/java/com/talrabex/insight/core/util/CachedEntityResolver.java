package com.talrabex.insight.core.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A caching implementation of the <code>EntityResolver</code> interface.
 * Entity contents are kept in this map, keyed by the entity source string.
 */
public class CachedEntityResolver
	extends HashMap 
	implements EntityResolver
{
	/**
	 * Create a new <code>CachedEntityResolver</code>.
	 */
	public CachedEntityResolver()
	{
		super();
	}

	/**
	 * Loads the given entity using the CoreUtilities.getResourceAsBytes method and
	 * caches its contents under the trimmed source string.
	 *
	 * @param source The entity source to load.
	 * @exception IOException A processing exception (such as a file-not-found).
	 */
	public synchronized void setEntitySource(String source)
		throws IOException 
	{
		// The key is trimmed, but the resource is loaded from the source exactly as given.
		put(source.trim(), CoreUtilities.getResourceAsBytes(source));
	}

	/**
	 * Caches the contents of each of the provided sources.  Callers should do something
	 * along the lines of the following, before needing to resolveEntities :<br>
	 * <pre>
	 * 	List sources = new ArrayList();
	 * 	sources.add("my.html");
	 * 	sources.add("file2.html");
	 *	resolver.setEntitySources(sources);
	 *	...
	 *	InputSource source = resolver.resolveEntity("junk", "file2.html"); 
	 * </pre>
	 *
	 * @param sources A List of Strings to cache.
	 * @exception IOException  A processing exception (such as a file-not-found).
	 */
	public synchronized void setEntitySources(List sources)
		throws IOException 
	{
		String source;
		for (Iterator i = sources.iterator(); i.hasNext();) 
		{
			source = (String)i.next();
			setEntitySource(source);
		}
	}

	/**
	 * If this resolver is caching this entity, returns the cached copy - otherwise 
	 * loads it using the CoreUtilities.getResourceAsBytes method.  If that yields no
	 * contents, a cached entry whose key ends with the same file name is used instead.
	 *
	 * @param publicId The Public Identifer of this entity, or null if none.
	 * @param systemId The System Identifier of this entity, which could be an url.
	 * @return An input source over the contents of the entity.
	 * @exception SAXException A SAX processing exception.
	 * @exception IOException A processing exception (such as a file-not-found).
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId)
		throws SAXException, IOException 
	{
		// The system identifier is preferred; the public one is used only when it is null.
		String target = (systemId != null) ? systemId : publicId;
		byte[] contents = (byte[])get(target);
		// An empty cached entry counts as a miss, so the load is tried again.
		if (contents == null || contents.length == 0)
		{
			// not in the cache, try to load the file.
			setEntitySource(target);
			
			contents = ((byte[])get(target));	
			
			// grab the filename from the target
			if (contents == null || contents.length == 0) 
			{
				// Example: "dtd/a.dtd" gives "a.dtd". Without a slash, lastIndexOf is -1 and the
				// whole target is used.
				String fileName = target.substring(target.lastIndexOf("/") + 1);
					
				Iterator iter = keySet().iterator();
					
				while (iter.hasNext()) 
				{
					String k = (String)iter.next();
						
					// check if the key from the hashmap ends with the filename that we got from
					// the full path
					if (k.endsWith(fileName) && (!k.equals(target)))
					{
						contents = (byte[])get(k);
							
						// Storing the match under the target lets the next lookup hit directly.
						put(target,contents);
						break;
					}
				}
			}
		}
			
		// A null return tells the SAX parser to open the identifier itself. Empty contents still
		// yield an empty stream.
		if (contents == null)
			return null;

		// return a input source for this entity.
		return new InputSource(new ByteArrayInputStream(contents));
	}                    

}
