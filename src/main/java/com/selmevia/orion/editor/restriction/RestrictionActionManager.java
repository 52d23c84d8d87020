package com.selmevia.orion.editor.restriction;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the queued restriction actions one after the other in the background.
 */
public class RestrictionActionManager {

	/**
	 * With one thread, actions run in the order added and never two at once.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public void add(RestrictionProcessor processor) {
		executor.execute(processor);
	}

	public void shutdown() {
		// This interrupts the running action and drops queued actions that have not started.
		executor.shutdownNow();
	}
}
