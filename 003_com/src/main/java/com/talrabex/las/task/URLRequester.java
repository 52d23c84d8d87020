package com.talrabex.las.task;

import com.talrabex.las.LASException;
import com.talrabex.las.util.ExceptionUtil;
import com.talrabex.las.util.net.LASClientCommunication;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Makes a request to the URL specified given the parameters and the request method. Names and values of the parameters
 * should be given in an array of strings. So, if names = ("first","second") and values = ("one","two"), then the parameters field
 * will look like:
 * 
 * <pre>
 * &lt;param name=&quot;first&quot; value=&quot;one&quot; /&gt;
 * &lt;param name=&quot;second&quot; value=&quot;two&quot; /&gt;
 * </pre>
 */
public class URLRequester extends AbstractTask
{
    public static final long serialVersionUID = 551L;

    public static final String taskType = "url-requester";

    /** the URL request method type . */
    protected String method = null;
    /** the parameter names. */
    protected String[] names = null;
    /** the parameter values. */
    protected String[] values = null;
    // logger instance
    protected final Log logger = LogFactory.getLog(getClass());

    /** The task type (AbstractTask.getTaskType), as the other tasks give it. */
    public String toString()
    {
        return taskType;
    }

    /**
     * Sends the the request through a http connection
     */
    public void execute()
            throws LASException
    {
        LASClientCommunication lcc = new LASClientCommunication(targetURL);
        int responseCode = 0;
        String result = null;
        try
        {
            // if we do not specify the method type, we'll default to POST
            if (method == null || method.length() == 0)
            {
                method = "POST";
            }

            // The comparison is case sensitive, so "post" goes to the unsupported-method branch.
            if (method.equals("POST") || method.equals("PUT"))
            {
                // The names and values lists are matched by position, and both arrays must be
                // non-null here.
                // a task without parameters sends none
                result = lcc.sendRequest(method, names == null ? new ArrayList<String>() : Arrays.asList(names),
                        values == null ? new ArrayList<String>() : Arrays.asList(values));
            }
            else if (method.equals("GET"))
            {
                result = lcc.send();
            }
            else
                ExceptionUtil.throwLASException("error.unsupported-method-in-url-task", method);

            responseCode = lcc.getResponseCode();
            // Only 2xx codes count as success; for example, a 302 redirect fails the task.
            if (responseCode >= 200 && responseCode < 300)
            {
                logger.info("URL Task completed. Response Code = " + responseCode);
            }
            else
            {
                logger.error("URL Task failed. Response Code = " + responseCode);
                ExceptionUtil.throwLASException("error.url-task", Integer.toString(responseCode));
            }
        }
        catch (Exception e)
        {
            logger.error("execute(): URL Task failed. message = " + e.getMessage());
            e.printStackTrace();
            ExceptionUtil.throwLASException("error.url-task");
        }
        logger.debug("execute(): result = " + result);
    }

    /**
     * @return Returns the names.
     */
    public String[] getNames()
    {
        return names;
    }

    /**
     * @param names The names to set.
     */
    public void setNames(String[] names)
    {
        this.names = names;
    }

    /**
     * @return Returns the values.
     */
    public String[] getValues()
    {
        return values;
    }

    /**
     * @param values The values to set.
     */
    public void setValues(String[] values)
    {
        this.values = values;
    }

    /**
     * @return Returns the method.
     */
    public String getMethod()
    {
        return method;
    }

    /**
     * @param method The method to set.
     */
    public void setMethod(String method)
    {
        this.method = method;
    }
}
