package com.obvizo.v2.models;

import java.io.Serializable;

/**
 * An item whose file the system download manager is fetching: the item, the download manager's
 * reference of the download and the section the item came from. Kept (serialized) in the
 * downloads cache until the download completes.
 */
public class GBItemOnDownloadQueue implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Serialized with the entry, so every field of the item has to be Serializable as well.
	 */
	public final GBItem item;
	public final long downloadReference;
	public final String sectionId;

	public GBItemOnDownloadQueue(GBItem pItem, long pDownloadReference, String pSectionId) {
		item = pItem;
		downloadReference = pDownloadReference;
		sectionId = pSectionId;
	}

	/**
	 * One entry per download: two entries are the same when they have the same reference.
	 */
	@Override
	public boolean equals(Object o) {
		return (o instanceof GBItemOnDownloadQueue) && ((GBItemOnDownloadQueue) o).downloadReference == downloadReference;
	}

	@Override
	public int hashCode() {
		// Same value as Long.hashCode of the reference, so it agrees with equals: equal entries
		// share a hash.
		return (int) (downloadReference ^ (downloadReference >>> 32));
	}
}
