package com.talrabex.insight.oai.util;

import com.talrabex.insight.oai.iface.IOAISkeletonManager;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

import org.springframework.core.io.Resource;

/**
 * Prepares insightRequest XML from a skeleton: a text whose {0}, {1} ... places take the
 * arguments a verb hands to prepare().
 */
public class SkeletonManager implements IOAISkeletonManager
{
	protected MessageFormat skeleton;

	/**
	 * Spring IoC setter method.
	 *
	 * @param resource the skeleton text (UTF-8)
	 */
	public void setSkeleton(Resource resource) throws IOException
	{
		InputStream in = resource.getInputStream();
		try
		{
			// Apostrophes in the skeleton are MessageFormat quotes; write '' for a literal one.
			skeleton = new MessageFormat(new String(in.readAllBytes(), "UTF-8"));
		}
		finally
		{
			in.close();
		}
	}

	public String prepare(Object[] prepareArgs)
	{
		// MessageFormat is not thread-safe, so concurrent requests share it under this lock;
		// setSkeleton must run first.
		synchronized (skeleton)
		{
			return skeleton.format(prepareArgs);
		}
	}
}
