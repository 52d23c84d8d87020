package com.talrabex.insight.server.links;

import com.talrabex.insight.server.FieldStandard;

/**
 *	Describes the mappings for the link search fields, using the
 *	LinkFieldMappings of this class.
 *
 *	<p><hr>
 *
 */
public class LinkFieldStandard extends FieldStandard
{
	public static final String LINK_STANDARD_NAME = "Link Search Fields";

  	//////***** CONSTRUCTOR *****//////
	public LinkFieldStandard()
	{
		super();
		standardName = LINK_STANDARD_NAME;
	}


 	//////***** METHODS *****//////
 	/**
 	 *	Adds a LinkFieldMapping to the standard.
 	 */
	public void addFieldMapping(LinkFieldMapping lfm)
	{
  		// This narrows the parameter type so that only LinkFieldMappings are added through this
  		// type.
  		super.addFieldMapping(lfm);
  	}


	/**
	 *	Returns true if this link field standard supports link searching. Returns true if the
	 *	standard has at least one LinkFieldMapping.
	 *
	 *	@return true if this link field standard supports link searching
	 */
	public boolean supportsLinkSearching()
	{
		// An empty standard reports that link search is unsupported.
		return getFieldMappingsCount() > 0;
	}

}
