package com.selmevia.insight.core.domain.logic;

/**
 * Something that keeps data in memory and reloads it after maintenance of the data it reads.
 */
public interface Maintainable {

	/**
	 * Both methods may throw any Exception, which callers must handle.
	 */
	public void startMaintenance() throws Exception;

	public void endMaintenance() throws Exception;
}
