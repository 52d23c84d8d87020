package com.talrabex.insight.oai;

import com.talrabex.insight.oai.iface.IMessageWriter;
import com.talrabex.insight.oai.iface.IOAIConstants;

import java.util.Properties;
import java.util.Vector;

/**
 * A pool of reusable objects; free objects are held in the Vector itself.
 */
public abstract class BaseReusableObjectFactory extends Vector implements IOAIConstants
{
	protected static final int STRATEGY_GROW 		= 0;
	protected static final int STRATEGY_WARN 	= 1;
	protected static final int STRATEGY_WAIT 	= 2;
	protected static final int STRATEGY_FAIL 		= 3;

	/** The minimum size of the pool. */
	protected int minPoolSize = 1;

	/** The maximum size of the pool. */
	protected int maxPoolSize = Integer.MAX_VALUE;

	/** The current number of objects allocated from the pool that have not yet been returned to the pool. */
	protected int currPoolAllocations = 0;

	/** The maximum amount of time to wait for a free object from the pool. */
	protected long waitTimeout = Long.MAX_VALUE;

	/** The behavior used when the pool is exhausted. */
	protected int poolStrategy = STRATEGY_GROW;

	/** The configuration parameters for this pool. */
	protected Properties configProps = new Properties();

	/** A logger to write info, warning, and error messages to. */
	protected IMessageWriter logger = IMessageWriter.NULL_MESSAGE_WRITER;

	/**
   	 * Gets an object instance from the pool.
   	 * <p/><br/>
   	 *
 	 * @return an object instance from the pool of free objects
   	 */
	public Object getObjectInstance() throws Exception
   	{
		Object ret = null;

  		// Grows only under grow or warn and below maxPoolSize; otherwise waits up to waitTimeout
  		// for a returned object, or fails at once under fail.
  		if(isEmpty() && ((poolStrategy == STRATEGY_GROW) || (poolStrategy == STRATEGY_WARN)) && (currPoolAllocations < maxPoolSize))
  		{
			ret = allocateNewObject(logger);
		}
  		else
		{
			// Loops until an object is obtained; exceptions, including interruption, are rethrown
			// with the interrupted flag restored.
			long waitStart = System.currentTimeMillis();
			while(ret == null)
			{
				try
	         	{
	      			synchronized (this)
					{
						if(isEmpty())
						{
							// Checked again after waking, since another caller may have taken the
							// object first.
							long remaining = waitTimeout - (System.currentTimeMillis() - waitStart);
							if((poolStrategy == STRATEGY_FAIL) || (remaining <= 0))
							{
								throw new Exception("no free object available in pool");
							}
							wait(remaining);
						}
						if(!isEmpty())
						{
							ret = remove(0);
						}
					}
				}
				catch(Exception exc)
		     	{
					if(exc instanceof InterruptedException)
					{
						Thread.currentThread().interrupt();
					}
					throw exc;
				}
			}
		}

 		return ret;
  	}
	// end getObjectInstance()

	protected abstract Object allocateNewObject(IMessageWriter logger) throws Exception;

	/**
	 * Spring IoC setter method.
	 * <p/><br/>
	 *
	 * @param configProps Properties instance containing configuration values
	 */
	public void setConfigurationProperties(Properties configProps)
	{
		this.configProps = configProps;
	}
	// end setConfigurationProperties()
 	
	/**
	 * Spring IoC setter method.
	 * <p/><br/>
	 *
	 * @param newLogger  the new logging implementation class
	 */
   	public void setLogger(IMessageWriter newLogger)
   	{
      	logger = (newLogger != null ? newLogger : IMessageWriter.NULL_MESSAGE_WRITER);
   	}
   	// end setLogger()

   	/**
   	 * Returns an object instance back to the free pool.
   	 * <p/><br/>
   	 *
 	 * @param object the object instance to return to the pool
   	 */
   	public void  returnToPool(Object object)
  	{
    	synchronized (this)
     	{
	 		add(object);
	 		// Wakes a single waiter per returned object, matching one object to one taker.
	 		notify();
	 	}
  	}
	// end returnToPool()

	/**
   	 * Initializes the instance by filling the pool with minPoolSize objects.
   	 * <p/><br/>
   	 *
	 */
	public boolean init() throws Exception
   	{
   		Object newObj = null;

		// minPoolSize is at least 1, so init always pre-allocates at least one object.
		for(int i = 0; i < minPoolSize; i++)
		{
			newObj = allocateNewObject(logger);

			returnToPool(newObj);
		}

		return true;
	}
	// end init()

	/**
	 * Getter method.
	 * <p/><br/>
	 * 
	 * @return the int representing configured minimum pool size
	 */
	public int getMinPoolSize()
	{
		return minPoolSize;
	}
	// end getMinPoolSize()
 	
	/**
	 * Spring IoC setter method.
	 * <p/><br/>
	 *
	 * @param newPoolSize the new minimum pool size to set for pooled views
	 */
	public void setMinPoolSize(int newPoolSize)
	{
		// Values below 1 are raised to 1, e.g. 0 becomes 1.
		this.minPoolSize = Math.max(1, newPoolSize);
	}
	// end setMinPoolSize()
 	
	/**
	 * Getter method.
	 * <p/><br/>
	 * 
	 * @return the maximum configure pool size
	 */
	public int getMaxPoolSize()
	{
		return maxPoolSize;
	}
	// end getMaxPoolSize()
 	
	/**
	 * Spring IoC setter method.
	 * <p/><br/>
	 * 
	 * @param newMaxPoolSize the new maximum number of views to create
	 */
	public void setMaxPoolSize(int newMaxPoolSize)
	{
		this.maxPoolSize = newMaxPoolSize;
	}
	// end setMaxPoolSize()

	/**
	 * Getter method.
	 * <p/><br/>
	 * 
	 * @return the configured wait timeout
	 */
	public long getWaitTimeout()
	{
		return waitTimeout;	
	}
	// end getWaitTimeout()

	/**
	 * Spring IoC setter method.
	 * <p/><br/>
	 *
	 * @param newWaitTimeout the new wait timeout
	 */
	public void setWaitTimeout(long newWaitTimeout)
	{
		this.waitTimeout = newWaitTimeout;	
	}
	// end setWaitTimeout()
 	
	/**
	 * Spring IoC setter method.
	 * <p/><br/>
	 * 
	 * @param newPoolStrategy how the pool manager object is to behave if there are no instances to provide when requested
	 */
	public void setPoolStrategy(String newPoolStrategy)
	{
		if(newPoolStrategy != null)
		{
			if(newPoolStrategy.equalsIgnoreCase("grow"))
	        {
	            poolStrategy = STRATEGY_GROW;
	            return;
	        }
	        if(newPoolStrategy.equalsIgnoreCase("warn"))
	        {
	            poolStrategy = STRATEGY_WARN;
	            return;
	        }
	        if(newPoolStrategy.equalsIgnoreCase("wait"))
	        {
	            poolStrategy = STRATEGY_WAIT;
	            return;
	        }
	        if(newPoolStrategy.equalsIgnoreCase("fail"))
	        {
	            poolStrategy = STRATEGY_FAIL;
	            return;
	        }
		}
		// Null or unrecognised names throw; matching ignores case, so "WAIT" is accepted.
		throw new RuntimeException("invalid strategy specified: " + newPoolStrategy);
	}
	// end setPoolStrategy()
}
// end BaseReusableObjectFactory
