package com.talrabex.insight.oai;

import com.talrabex.insight.oai.iface.IOAIRequestHandler;
import com.talrabex.insight.oai.util.InvalidTokenException;

/**
 * A resumption token using in OAI repositories where large sets of records cannot be returned via a
 * single OAI request
 * <p/>
 */
public class OAIResumptionToken extends BasicResumptionToken
{
	protected String setSpec = "";

	public OAIResumptionToken(int limit, String metadataPrefix, String currentSetSpec)
	{
		super(limit, metadataPrefix);

		// Strips the "collection:" prefix unconditionally; a shorter set spec throws.
		setSpec = currentSetSpec.substring("collection:".length());
	}

	// end OAIResumptionToken()

	public OAIResumptionToken(IOAIRequestHandler context, String desiredToken) throws InvalidTokenException
	{
		super(context, desiredToken);

		// Exactly six segments: five base fields plus the set spec.
		if(tokenSegments.length == 6)
		{
			setSpec = tokenSegments[5];

			if(!context.isValidCollectionID(setSpec))
			{
				throw new InvalidTokenException("Invalid setSpec");
			}
		}
		else
		{
			throw new InvalidTokenException("Invalid token format");
		}
	}
	// end OAIResumptionToken()

	protected void initializeTokenArray()
	{
		// Sized to six before super fills the first five. Runs from the super constructor, before
		// setSpec is assigned, so the sixth slot starts null.
		tokenSegments = new String[6];

		super.initializeTokenArray();

		tokenSegments[5] = setSpec;
	}
	// end initializeTokenArray()

	public String getSetSpec()
	{
		return setSpec;
	}
	// end getSetSpec()

	public String getTokenKey()
	{
		// Appends the set spec as the sixth "::" separated segment.
		return super.getTokenKey() + TOKEN_SEPARATOR + getSetSpec();
	}
	// end getTokenKey()
}
