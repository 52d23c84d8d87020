/*
 * Handles requests whose verb is missing or unknown and is registered under the Error name. It
 * records a badVerb error and writes no response body.
 */
package com.talrabex.insight.oai.handlers;

import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRequestHandler;

import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BadFormatHandler extends BaseVerbHandler
{
    public BadFormatHandler()
    {
        super("Error");
    }

    protected boolean isValidRequest(IRequestHandler request, List errors, Map arguments, IPropertySource propSource)
    {
        String verb = propSource.getProperty("verb");

        // With a verb, the message gets the verb as its argument and as its default text. Without
        // one, the null-verb message is used.
        String errorMessage = verb != null ? logger.getMessageSource().getMessage("oai.badverb",
                                                                                new Object[] { verb },
                                                                                verb,
                                                                                Locale.getDefault()) :
                                             logger.getMessageSource().getMessage("oai.nullverb");

        errors.add(new OAIError("badVerb", errorMessage));

        // The badVerb error is already in the list, and checkValidParameters returns true only for
        // an empty list. So this always returns false, and render never reaches renderResponse.
        return checkValidParameters(arguments, BASE_VALID_ARGS, DUMMY_ARG_LIST, errors);
    }

    protected boolean renderResponse(IRequestHandler request, List errors, Map arguments, IPropertySource propSource, PrintWriter out)
    {
        // there is no response body for badVerb requests
        return true;
    }

}
