package com.selmevia.orion.editor.publisher;

import com.selmevia.inscribe.domain.PublishEntity;
import com.selmevia.inscribe.service.PublishLogService;
import com.selmevia.insight.core.domain.User;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * Queues what the editor changed for publishing to the library: each publish request (records
 * and media to update in, or delete from, the library) is written to the publish log in the
 * order it was made, by one worker thread; the library publisher picks the entries up from there.
 */
public class LibraryPublishManager {

	private static final Logger logger = Logger.getLogger(LibraryPublishManager.class);

	private final BlockingQueue<PublishEntity> queue = new LinkedBlockingQueue<PublishEntity>();

	private PublishLogService publishLogService = new PublishLogService();

	private Thread worker;

	public void setPublishLogService(PublishLogService publishLogService) {
		this.publishLogService = publishLogService;
	}

	/**
	 * Starts the worker that writes the queued requests to the publish log.
	 */
	public synchronized void initialize() {
		// A second call leaves the running worker alone, so only one thread ever writes the log
		// and entries keep the order they were queued in.
		if (worker != null) {
			return;
		}
		worker = new Thread(new Runnable() {
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					try {
						PublishEntity entity = queue.take();
						if (!publishLogService.addPublishLog(entity)) {
							logger.error("Could not log publish request " + entity);
						}
					} catch (InterruptedException e) {
						// Restoring the interrupt flag ends the loop at its next check; this is
						// how shutdown stops the worker.
						Thread.currentThread().interrupt();
					} catch (RuntimeException e) {
						logger.error("Could not log publish request", e);
					}
				}
			}
		}, "LibraryPublishManager");
		// A daemon worker does not keep the JVM alive, so entries still queued at exit are never
		// written.
		worker.setDaemon(true);
		worker.start();
	}

	public synchronized void shutdown() {
		if (worker != null) {
			worker.interrupt();
			// The queue is kept, so a later initialize starts a new worker on whatever is still
			// queued.
			worker = null;
		}
	}

	public void addPublishEntity(PublishEntity entity, User user) throws InterruptedException {
		// Requests without a collection are logged and never queued.
		if (entity.getCollection() == null) {
			logger.error("Publish request without collection dropped: " + entity);
			return;
		}
		queue.put(entity);
	}
}
