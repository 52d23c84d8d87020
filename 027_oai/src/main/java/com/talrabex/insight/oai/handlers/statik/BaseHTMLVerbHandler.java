/*
 * Renders OAI verb responses as HTML pages instead of XML, for handlers that extend it. A subclass
 * writes renderResponseHeader first, then its own body content, and renderResponseFooter last. The
 * header opens the html and body elements, and the footer closes them. The parameter and error
 * helpers each write one self-contained two-column table that fits between those calls. All fixed
 * labels come from the logger's message source. The content type and the meta tag both declare
 * UTF-8, so the page and the HTTP header agree on the encoding.
 */
package com.talrabex.insight.oai.handlers.statik;

import com.talrabex.insight.oai.handlers.BaseVerbHandler;
import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IOAIError;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BaseHTMLVerbHandler extends BaseVerbHandler implements IOAIConstants {
    protected BaseHTMLVerbHandler(String verbName) {
        super(verbName);
    }
    
    /**
     * Writes every request parameter as one row, with the key in the left column and the value in
     * the right. Both keys and values are cast to String, so the map must hold only strings. Both
     * are passed through escapeHtml before output. A null value makes escapeHtml return null, and
     * string concatenation then prints it as the text null.
     */
    protected void insertRequestParameters(String verb, Map requestParams, PrintWriter out) {
        out.println("<table class='simple'>\n");
        out.println("<tr><th class='title' >"  + logger.getMessageSource().getMessage("oai.request.params") + "</th></tr>");
        
        out.println("<tr>"
                    + "<th width='20%'>"
                    + logger.getMessageSource().getMessage("oai.request.param.key")
                    + "</th>"
                    + "<th width='80%'>"
                    + logger.getMessageSource().getMessage("oai.request.param.value")
                    + "</th>"
                    + "</tr>");
                    
        // Rows follow the key set's iteration order, so their order depends on the map
        // implementation passed in.
        for (Iterator ki = requestParams.keySet().iterator(); ki.hasNext();) {
            String k = (String)ki.next(), 
                   v = (String)requestParams.get(k);
                   
            out.println("<tr class='simple'><td class='title' width='20%'>" + escapeHtml(k) + "</td><td class='value' width='80%'>" + escapeHtml(v) + "</td></tr>");
        }
        
        out.println("</table>\n");
    }
    
    // Escapes request text before it is echoed into the HTML page
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only the five markup-significant characters are replaced. For example, a<b & 'c'
            // becomes a&lt;b &amp; &#39;c&#39;.
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Matches the charset declared in the meta tag that renderResponseHeader writes.
     */
    public String getResponseContentType() {
        return "text/html; charset=UTF-8";
    }     
        
    public void renderResponseFooter(PrintWriter out) {
        out.println("</body></html>");
    }
    
    /**
     * Leaves the body element open; renderResponseFooter must be called after the content to close
     * body and html. The title text is the oai.response.title message with the handler's verb name
     * as its single argument.
     */
    public void renderResponseHeader(PrintWriter out) {
        out.println("<!DOCTYPE HTML PUBLIC '-//IETF//DTD HTML//EN'>");
        out.println("<html>\n"
                    + "<head>\n"
                    + "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>\n"
                    + "<link rel='stylesheet' type='text/css' href='css/oai_styles.css' />\n"); 
    
        out.println("<title>" + logger.getMessageSource().getMessage("oai.response.title", new Object[] { verbName }) + "</title>\n");
        out.println("</head><body>");
    }
    
    /**
     * Each element of errs must be an IOAIError, because of the cast below. An empty list still
     * produces the table with its title and column headers but no data rows.
     */
    public void renderErrorList(PrintWriter out, List errs) {
        Iterator ei = errs.iterator();
        
        out.println("<table class='simple'>");
    
        out.println("<tr><th class='title'>"  + logger.getMessageSource().getMessage("oai.request.errors") + "</th></tr>");
        out.println("<tr>"
                        + "<th width='20%'>"
                        + logger.getMessageSource().getMessage("oai.request.error.code")
                        + "</th>"
                        + "<th width='80%'>"
                        + logger.getMessageSource().getMessage("oai.request.error.message")
                        + "</th>"
                        + "</tr>");
        
        while (ei.hasNext()) {
            IOAIError err = (IOAIError)ei.next();
                        
            out.println("<tr class='simple'>"
                          +"<td class='title' width='20%'>" + err.getErrorCode() + "</td>"
                          +"<td width='80%'>" + err.getErrorMessage() + "</td>"
                        + "</tr>");
        }
     
        out.println("</table>");                        
    }
}
