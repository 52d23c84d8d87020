package com.talrabex.las.util.xml;

import org.xml.sax.SAXException;

/**SAX exception related to the index cache.
 * 
 *
 */
public class IndexCacheException extends SAXException {
	
}
