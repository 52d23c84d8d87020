/*
 * Runs one collection's info download on its own thread. Downloaders share a holder for the first
 * failure and a set of still-running downloaders, which each one joins when constructed and leaves
 * when run ends.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.MutableObject;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.util.Set;

class CollectionInfoDownloader extends Thread {
	private MutableObject transException;
	private MutableObject nonFinishedDownloaders;
	private TrinityCollectionInfo tci;
	private String commonStandard;

	private final Insight insight;

	/**
	 * Joins the unfinished set here, so it counts as unfinished before its thread starts.
	 */
	public CollectionInfoDownloader(
	Insight insight,
	MutableObject transException,
	MutableObject nonFinishedDownloaders,
	TrinityCollectionInfo tci,
	String commonStandard) {
		this.insight = insight;
		this.nonFinishedDownloaders = nonFinishedDownloaders;
		this.transException = transException;
		this.tci = tci;
		this.commonStandard = commonStandard;

		((Set) nonFinishedDownloaders.getValue()).add(this);
	}

	public void run() {
		final InsightSmartClient client = new InsightSmartClient(tci);
		try {
			// A failed connection check goes through the same catch, so it is recorded like any
			// other transmission failure.
			if (!client.areConnectionsGood()) {
				Insight.debugOut("Error: could not connect to collection "
					+ tci.getCollectionName());

				throw new InvalidTransmissionException();
			}

			// Skips the download once another downloader has recorded a failure; this read is made
			// without the lock.
			if (transException.getValue() == null) {
				this.insight.downloadCollectionInfo(client, tci, commonStandard);
			}
		} catch(InvalidTransmissionException ite) {
			// only the first failure is recorded
			synchronized(transException) {
				if (transException.getValue() == null) {
					transException.setValue(ite);
				}
			}
		} finally {
			// Closes connections and leaves the unfinished set even when the download throws.
			if (client != null)
				client.closeConnections();

			((Set) nonFinishedDownloaders.getValue()).remove(this);
		}
	}
}
