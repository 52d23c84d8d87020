/*
 * Shared argument checks for verbs that page through results. Each check adds OAI errors to the
 * caller's list and returns whether its argument passed. Parsing a resumption token is left to the
 * subclass through createResumptionToken, and a parsed token is stored on the request for the
 * later rendering step.
 */
package com.talrabex.insight.oai.handlers;

import com.talrabex.insight.oai.BasicResumptionToken;
import com.talrabex.insight.oai.iface.IOAIRequestHandler;
import com.talrabex.insight.oai.iface.IRequestHandler;
import com.talrabex.insight.oai.util.InvalidTokenException;

import java.util.List;
import java.util.Map;

/**
 * BaseResumableVerb is the base class extended by verbs required to
 * support 'resumption tokens'
 * <p>
 */

public abstract class BaseResumableVerb extends BaseVerbHandler
{
	protected BaseResumableVerb(String verb)
	{
		super(verb);
	}

	protected boolean checkResumptionToken(IRequestHandler request, Map arguments, List errors)
	{
		boolean hasResumptionToken = false;
		String tokenKey = (String) arguments.get("resumptionToken");

		// A missing or empty token adds no error and creates no token; the method just returns
		// false.
		if( tokenKey != null && !tokenKey.equals("") )
		{
			try
			{
	    		// Stored under this key so the subclass rendering step picks up this token instead
	    		// of starting a new one.
	    		request.setRequestObject(
	    					"$$resumptionTokenKey$$",
	    					createResumptionToken(request, tokenKey));
	    		hasResumptionToken = true;
			}
			catch( InvalidTokenException exc )
			{
	        	// A token that cannot be parsed adds badResumptionToken and leaves nothing stored
	        	// on the request.
	        	errors.add(new OAIError("badResumptionToken",
							  logger.getMessageSource().getMessage("oai.badtoken")));
			}
		}

    	return hasResumptionToken;
	}

	protected abstract BasicResumptionToken createResumptionToken(
								IRequestHandler request,
								String tokenKey) throws InvalidTokenException;


	protected boolean validateSetName(IRequestHandler request, Map arguments, List errors)
	{
        boolean nameOk = false;
        String setName = (String) arguments.get("set");

        if( setName == null || setName.equals("") )
        {
        	errors.add(new OAIError("badArgument",
							  logger.getMessageSource().getMessage("oai.nullset")));
        }
        else if( setName.equals("collection:-1:ALL:-1:-1") )
        {
        	// The all-collections set name is accepted without a collection lookup. It is the same
        	// value used as the default set when rendering without one.
        	nameOk = true;
        }
        else if( !((IOAIRequestHandler)request).isValidCollectionID(setName) )
        {
        	errors.add(new OAIError("badArgument",
				  logger.getMessageSource().getMessage(
							  "oai.badset",
							  new Object[]{setName})));
        }
        else
        {
        	nameOk = true;
        }

        return nameOk;
	}

	protected boolean validateMetadataPrefix(
							IRequestHandler request,
							Map arguments,
							List errors)
	{
		boolean prefixOk = true;
        String mdPrefix = (String) arguments.get("metadataPrefix");

        if( mdPrefix == null || mdPrefix.equals("") )
        {
        	errors.add(new OAIError("badArgument",
							  logger.getMessageSource().getMessage("oai.nullmdp")));
        	prefixOk = false;
        }
        else if( !request.isValidMetadataPrefix(mdPrefix))
		{
			// A prefix that is present but unsupported gets cannotDisseminateFormat rather than
			// badArgument.
			errors.add(new OAIError("cannotDisseminateFormat",
						      logger.getMessageSource().getMessage(
										"oai.badmdp",
										new Object[]{mdPrefix})));

       		prefixOk = false;
		}

        return prefixOk;
	}

}
