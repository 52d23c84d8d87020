/*
 * Gives AbstractIiifQuartzJob a new ResourceDiscovery task and its class name; the scheduler
 * service picks this job for a null task type or one matching RESOURCE_DISCOVERY.
 */
package com.selmevia.publisher.distribution.quartz;

import com.selmevia.publisher.distribution.task.IiifTask;
import com.selmevia.publisher.distribution.task.ResourceDiscovery;

/**
 * Job for ResourceDiscovery tasks (harvesting a IIIF collection).
 */
public class IiifQuartzResourceDiscoveryJob extends AbstractIiifQuartzJob {

	@Override
	public IiifTask createTask() {
		return new ResourceDiscovery();
	}

	@Override
	public String getClassName() {
		return "ResourceDiscovery";
	}
}
