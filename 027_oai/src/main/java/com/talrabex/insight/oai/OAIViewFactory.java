package com.talrabex.insight.oai;

import com.talrabex.insight.oai.iface.IMessageWriter;
import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IVerbHandler;
import com.talrabex.insight.oai.iface.IView;
import com.talrabex.insight.oai.iface.IViewFactory;
import com.talrabex.insight.server.InsightUserClient;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;

/**
 * OAIViewFactory is the OAI-specific implementation of IViewFactory.  It extends
 * BaseViewFactory to create instances of OAIRequestHandler which process the OAI service
 * responses.
 * <p>
 */

public class OAIViewFactory extends BaseViewFactory implements IViewFactory, IOAIConstants
{
    /**
     * Accepted values for the standardsCache option; only "servlet-init" is acted on in this
     * class.
     */
    public static final Set STANDARDS_CACHE_OPTIONS;
    static {
        STANDARDS_CACHE_OPTIONS = new HashSet();
        STANDARDS_CACHE_OPTIONS.add("servlet-init");
        STANDARDS_CACHE_OPTIONS.add("collection-lazy");
    }

    protected int maxClientProxies = 0;

    /** Location of the user server */
    protected String userServerAddress;
    /** User server login name */
    protected String username;
    /** User server password for the above login name */
    protected String password;
    /** Field standards caching option */
    protected String standardsCache;

    protected InsightUserClient userClient;
    
    /** Contains Java representations of the collections in the OAI-requestable scope */
    protected Vector collections = new Vector();

    /**
     * C'tor
     */
    public OAIViewFactory(EntityResolver resolver)
    {
        super(resolver);
    }

    /* (non-Javadoc)
     * @see com.talrabex.insight.oai.BaseViewFactory#getViewInstance(javax.servlet.http.HttpServletRequest, com.talrabex.insight.oai.iface.IVerbHandler)
     */
    public IView getViewInstance(HttpServletRequest request, IVerbHandler verbHandler) 
    throws Exception
    {
        // The cast holds because allocateNewObject in this class only ever creates OAIViewWrapper
        // instances.
        OAIViewWrapper wrapper = (OAIViewWrapper) getObjectInstance();
        wrapper.setVerbHandler(verbHandler);
        return wrapper;
    }

    /* (non-Javadoc)
     * @see com.talrabex.insight.oai.BaseViewFactory#init()
     */
    public boolean init() throws Exception
    {
        boolean success = true;

        // the user server, the account and the account's collections, which every pooled handler
        // is made with
        userServerAddress = configProps.getProperty(CONFIG_OAI_USERSERVER);
        username = configProps.getProperty(CONFIG_OAI_USERNAME);
        password = configProps.getProperty(CONFIG_OAI_PASSWORD);
        standardsCache = configProps.getProperty(CONFIG_OAI_STANDARDS_CACHE);
        userClient = new InsightUserClient(userServerAddress);
        if (userClient.isConnectionGood())
        {
            collections.addAll(userClient.getAvailableCollections(username, password));
            userClient.closeConnection();
        }

        // init and log our success
        super.init(); 
        // success is always true here, so the logged flag is always false; the result of
        // super.init() is not used.
        logger.writeInfo("oai.vf.started",
                		 new Object[] { new Boolean(!success) });

        return success;
    }

    /* (non-Javadoc)
     * @see com.talrabex.insight.oai.BaseViewFactory#allocateNewObject(com.talrabex.insight.oai.iface.IMessageWriter)
     */
    protected Object allocateNewObject(IMessageWriter logger) throws Exception
    {
        // Only the first wrapper the pool builds loads field standards, and only when the cache
        // option is "servlet-init"; currPoolAllocations is still 0 for that first call because it
        // is incremented after this check.
        OAIViewWrapper wrapper = new OAIViewWrapper(this, logger, this);
        if (currPoolAllocations == 0 &&
            standardsCache != null &&
            standardsCache.equals("servlet-init"))
        {
            logger.writeInfo("oai.config.init_fieldstandards");
            wrapper.initializeFieldStandards();
            logger.writeInfo("oai.config.init_fieldstandards_ret");
        }

        // The count must rise after the check above, otherwise the first allocation would already
        // see 1 and field standards would never be loaded.
        currPoolAllocations++;

        return wrapper;
    }

    /**
     * We extend the OAIRequestHandler with an implementation of IView
     */
    private static class OAIViewWrapper extends OAIRequestHandler implements IView
    {
        OAIViewFactory factory;
        private final OAIViewFactory owner;
        
        OAIViewWrapper(OAIViewFactory owner, IMessageWriter logger, OAIViewFactory factory) throws SAXException
        {
        	// The wrapper copies its settings from the factory fields at construction time, so
        	// fields set after a wrapper is pooled do not reach that wrapper.
        	super(logger,
        		  factory.configProps,
        		  factory.collections,
        		  factory.parserClassName,
        		  factory.username,
        		  factory.userServerAddress,
        		  factory.resolver);
        	
            this.owner = owner;
            this.factory = factory;

            // The replacement is applied only when configured, leaving the handler's own default
            // in place otherwise.
            if (factory.invalidXMLReplacement != null) {
                setInvalidXMLReplacement(factory.invalidXMLReplacement);
            }
        }

        /**
         * The wrapper hands itself back to the pool once rendering finishes, whether or not
         * super.render throws.
         */
        public void render(Map objectMap, HttpServletRequest request, HttpServletResponse response) throws Exception
        {
            try {
                super.render(objectMap, request, response);
            } finally {
                factory.returnToPool(this);
            }
        }
    }
}
