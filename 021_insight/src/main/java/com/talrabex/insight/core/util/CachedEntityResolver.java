/*
 * Caches entity bytes by id in the map this class extends, and hands them to a SAX parser as
 * entity input. Entries are either preloaded through the setter methods or loaded when
 * resolveEntity misses. If a load still yields nothing, the bytes of another cached id with the
 * same final path segment are reused.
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
	
	public synchronized void setEntitySource(String pResource) throws IOException {
		
		// The key is the trimmed name, while the value is loaded using the untrimmed name.
		put(pResource.trim(), CoreUtilities.getResourceAsBytes(pResource));
		
	}	
	
	public synchronized void setEntitySources(List pResources) throws IOException {
		
		for (Iterator iter = pResources.iterator(); iter.hasNext(); )
			setEntitySource((String) iter.next());
			
	}
	
	public InputSource resolveEntity(String pPublicId, String pSystemId) throws SAXException, IOException {
	
		// The system id wins, and the public id is used only when the system id is null.
		String       lookupId = (pSystemId != null ? pSystemId : pPublicId);
		byte []      entity = (byte []) get(lookupId);
		InputSource  inputSource;
		
		// not cached yet: load the resource for the full id
		if (entity == null || entity.length == 0) {
			setEntitySource(lookupId);
			entity = (byte []) get(lookupId);
			
			// still nothing: reuse a cached entry whose id ends with the same last path segment
			if (entity == null || entity.length == 0) {
				int      idxToLookup = lookupId.lastIndexOf("/");
				// The segment keeps its leading slash, so "a/b/c.dtd" gives "/c.dtd", which
				// matches "x/c.dtd" but not "xc.dtd".
				String   lookupSubKey = lookupId.substring(idxToLookup);
				Iterator iter = keySet().iterator();
				String   curSysId;
				
				while (iter.hasNext()) {
					curSysId = (String) iter.next();
					if (curSysId.endsWith(lookupSubKey) && !curSysId.equals(lookupId)) {
						entity = (byte []) get(curSysId);
						// Only the first match in key iteration order is used, and it is stored
						// under the requested id so later lookups hit at once.
						put(lookupId, entity);
						break;
					}
				}
				
			}
			
		}
	
		// Returning null lets the SAX parser open the system id itself.
		if (entity == null)
			return null;
		
		inputSource = new InputSource(new ByteArrayInputStream(entity));
		
		return inputSource;
		
	}
	
}
