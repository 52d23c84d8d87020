/*
 * Holds the paging state of a resumption token (offset, page limit, set size and metadata prefix),
 * written as resume::offset::limit::setSize::prefix, for example resume::200::100::-1::oai_dc. One
 * constructor starts a fresh token at offset 0; the other parses and checks a token string sent
 * back by a client. tokenSegments mirrors the fields and is kept in step by the mutators, while
 * getTokenKey rebuilds the string from the fields through the getters.
 */
package com.talrabex.insight.oai;

import com.talrabex.insight.oai.iface.IRequestHandler;
import com.talrabex.insight.oai.iface.IResumptionToken;
import com.talrabex.insight.oai.util.InvalidTokenException;

import org.springframework.util.StringUtils;

public class BasicResumptionToken implements IResumptionToken
{
	protected static final String TOKEN_PREFIX    = "resume";

	protected static final String TOKEN_SEPARATOR = "::";

	protected int resumptionLimit = -1;

	protected long resumptionOffset = 0;

	protected long setSize = -1;

	protected String metaPrefix = "";

	protected String[] tokenSegments = new String[0];

	public BasicResumptionToken(int limit, String metadataPrefix)
	{
		this.resumptionLimit = limit;
		this.metaPrefix      = metadataPrefix;

		initializeTokenArray();
	}
	// end BasicResumptionToken()

	protected void initializeTokenArray()
	{
		// An array that is already allocated is kept, such as the six-slot one OAIResumptionToken
		// creates before calling this, so its extra slots survive.
		if(tokenSegments.length == 0)
		{
			tokenSegments = new String[5];
		}

		tokenSegments[0] = TOKEN_PREFIX;
		tokenSegments[1] = resumptionOffset + "";
		tokenSegments[2] = resumptionLimit + "";
		tokenSegments[3] = setSize + "";
		tokenSegments[4] = metaPrefix;
	}
	// end initializeTokenArray()

	public BasicResumptionToken(IRequestHandler context, String desiredToken) throws InvalidTokenException
	{
		// tokenizeToStringArray trims each piece and drops empty ones, so an empty segment shifts
		// the later ones left.
		String modifiedToken = desiredToken.replaceAll(TOKEN_SEPARATOR, "^");

		tokenSegments = StringUtils.tokenizeToStringArray(modifiedToken, "^");

		// Five or more segments are accepted so that subclasses can append their own, as
		// OAIResumptionToken does with the set spec.
		if(tokenSegments.length >= 5)
		{
			try
			{
				if(tokenSegments[0].equals(TOKEN_PREFIX))
				{
					resumptionOffset = Long.parseLong(tokenSegments[1]);

					resumptionLimit  = Integer.parseInt(tokenSegments[2]);

					setSize          = Long.parseLong(tokenSegments[3]);

					metaPrefix = tokenSegments[4];

					if(!context.isValidMetadataPrefix(metaPrefix))
					{
						throw new InvalidTokenException("Invalid metadata prefix");
					}
				}
				else
				{
					throw new InvalidTokenException("Invalid token format");
				}
			}
			catch(NumberFormatException exc)
			{
				// A non-numeric offset, limit or size is reported as a format error, with the
				// parse failure kept as the cause.
				throw new InvalidTokenException("Invalid token format", exc);
			}
		}
		else
		{
			throw new InvalidTokenException("Invalid token format");
		}
	}
	// end BasicResumptionToken()

	public long getResumptionOffset()
	{
		return resumptionOffset;
	}
	// end getResumptionOffset()

	public void incrementOffset()
	{
		// Offset 200 with limit 100 becomes 300.
		resumptionOffset += resumptionLimit;

		tokenSegments[1] = resumptionOffset + "";
	}
	// end incrementOffset()

	public int getResumptionLimit()
	{
		return resumptionLimit;
	}
	// end getResumptionLimit()

	public String getMetadataPrefix()
	{
		return metaPrefix;
	}
	// end getMetadataPrefix()

	public long getSetSize()
	{
		return setSize;
	}
	// end getSetSize()

	public void setSetSize(long newSize)
	{
		this.setSize = newSize;

		tokenSegments[3] = setSize + "";
	}
	// end setSetSize()

	public String getTokenKey()
	{
		StringBuffer token = new StringBuffer(TOKEN_PREFIX);

		token.append(TOKEN_SEPARATOR);
		token.append(getResumptionOffset());
		token.append(TOKEN_SEPARATOR);
		token.append(getResumptionLimit());
		token.append(TOKEN_SEPARATOR);
		token.append(getSetSize());
		token.append(TOKEN_SEPARATOR);
		token.append(getMetadataPrefix());

		return token.toString();
	}
	// end getTokenKey()
}
