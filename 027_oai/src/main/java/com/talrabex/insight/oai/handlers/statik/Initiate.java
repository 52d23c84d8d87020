/*
 * Handles the initiate request, which refreshes one registered static repository and reports the
 * outcome as an HTML page. The repository id comes from the initiate parameter, and
 * urlRegistry.refreshRegistryUrl performs the refresh. Its status and the upstream HTTP response
 * code are then mapped either to a message paragraph or to an HTTP error sent on the servlet
 * response. That servlet response is read from the $$response$$ property object. renderResponse
 * returns true on every path, including the error paths.
 */
package com.talrabex.insight.oai.handlers.statik;

import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRegistry;
import com.talrabex.insight.oai.iface.IRequestHandler;
import com.talrabex.insight.oai.util.Assert;
import com.talrabex.insight.oai.util.StaticRepository;
import com.talrabex.insight.oai.util.URLResponseResult;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public class Initiate extends BaseHTMLVerbHandler {    
        
    protected IRegistry urlRegistry;    
    
    public Initiate(IRegistry registry) {
        super("initiate");
        
        Assert.notNull(registry);
        this.urlRegistry = registry;
    }
    
    protected boolean isValidRequest(IRequestHandler requestHandler, List requestErrors, Map requestParams, IPropertySource uiProperties) {
        // Requires both the parameter check and a non-null initiate value, because the handler has
        // nothing to refresh without an id.
        return checkValidParameters(requestParams, IOAIConstants.INITIATE_REQUIRED_ARGS, IOAIConstants.INITIATE_OPTIONAL_ARGS, requestErrors) && requestParams.get("initiate") != null;
    } 
    
    protected boolean renderResponse(IRequestHandler requestHandler, List requestErrors, Map requestParams, IPropertySource uiProperties, PrintWriter out) throws IOException {
        String id = (String)requestParams.get("initiate"); 
        // The servlet response is needed here to send HTTP error codes directly, rather than
        // writing page text to out.
        HttpServletResponse resp = (HttpServletResponse)uiProperties.getObject("$$response$$");
        StaticRepository rp;

        rp = urlRegistry.refreshRegistryUrl(id);
        
        if (rp != null) {
            // While the repository is still initializing, the handler replies with 503 and a
            // Retry-After header of 600 seconds, and the response code is not examined.
            if (rp.getStatus() == StaticRepository.STATUS_INITIALIZING) {
                resp.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "Service unavailable");
                resp.setIntHeader("Retry-After", 600);
                return true;
            }

            URLResponseResult res = rp.getResponseResult();
            
            if (res.isValidResponse()) {
                // Upstream 403 and 404 both become 502 Bad Gateway. A 304 produces the not-changed
                // warning, and a 200 produces a message chosen by status. Any other code matches
                // no case, so nothing is written for it.
                switch (res.getResponseCode()) {
                    case HttpURLConnection.HTTP_FORBIDDEN:
                    case HttpURLConnection.HTTP_NOT_FOUND:                   
                        resp.sendError(HttpServletResponse.SC_BAD_GATEWAY, "Bad Gateway");
                        break;
                    case HttpURLConnection.HTTP_NOT_MODIFIED:
                        out.println("<p class='warning'>"
                                     + logger.getMessageSource().getMessage("oai.request.initiate.notchanged") 
                                         + "</p>");
                        break;
                    case HttpURLConnection.HTTP_OK:
                        // A 200 reply can still leave the repository in the error state. The
                        // status therefore decides between the error and ok messages.
                        if (rp.getStatus() == StaticRepository.STATUS_ERROR) {
                            out.println("<p class='message'>"
                                      + logger.getMessageSource().getMessage("oai.request.initiate.error")
                                          + "</p>");
                        }
                        else {
                            out.println("<p class='message'>"
                                     + logger.getMessageSource().getMessage("oai.request.initiate.ok")
                                         + "</p>");
                        }
                        break;
                }
            }
            else {
                resp.sendError(HttpServletResponse.SC_BAD_GATEWAY, "Bad Gateway");
            }
        }
        else {
            resp.sendError(HttpServletResponse.SC_BAD_GATEWAY, "Bad Gateway");
        }
        
        return true;
    }    
}
