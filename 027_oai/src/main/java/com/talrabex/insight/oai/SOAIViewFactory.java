/*
 * Builds pooled view objects for the static-repository OAI service. getViewInstance takes a
 * wrapper from the base pool and gives it the chosen verb handler, and the wrapper returns itself
 * to the pool after rendering. allocateNewObject is the pool's creation hook. It builds each
 * wrapper from the factory's shared configuration, parser class name and entity resolver.
 */
package com.talrabex.insight.oai;

import com.talrabex.insight.oai.iface.IMessageWriter;
import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IVerbHandler;
import com.talrabex.insight.oai.iface.IView;
import com.talrabex.insight.oai.iface.IViewFactory;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;

public class SOAIViewFactory extends BaseViewFactory implements IViewFactory, IOAIConstants
{
    public SOAIViewFactory(EntityResolver resolver)
    {
        super(resolver);
    }

    public IView getViewInstance(HttpServletRequest request, IVerbHandler verbHandler)
    throws Exception
    {
        SOAIViewWrapper wrapper = (SOAIViewWrapper) getObjectInstance();
        wrapper.setVerbHandler(verbHandler);
        return wrapper;
    }

    /**
     * Returns the base init result unchanged and logs its negation with the soai started message.
     */
    public boolean init() throws Exception
    {
        boolean isMultiMaster = super.init();

        logger.writeInfo("soai.vf.started", new Object[] { new Boolean(!isMultiMaster) });

        return isMultiMaster;
    }

    protected Object allocateNewObject(IMessageWriter logger) throws Exception
    {
        SOAIViewWrapper wrapper = new SOAIViewWrapper(logger, this);
        currPoolAllocations++;

        return wrapper;
    }

    /**
     * An inner wrapper that lets the base request handler be served as an IView. It keeps the
     * factory so that render can return the wrapper to that factory's pool.
     */
    private class SOAIViewWrapper extends BaseRequestHandler implements IView
    {
        SOAIViewFactory factory;

        SOAIViewWrapper(IMessageWriter logger, SOAIViewFactory factory) throws SAXException
        {
            super(logger, factory.configProps, factory.parserClassName, factory.resolver);
            this.factory = factory;
        }

        /**
         * The wrapper goes back to the pool once rendering finishes, whether or not super.render
         * throws.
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
