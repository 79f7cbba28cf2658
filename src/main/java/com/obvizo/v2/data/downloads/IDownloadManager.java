/*
 * Contract for starting, tracking, cancelling and listing media downloads by item and system
 * download id, and for choosing where a sound plays from.
 */
package com.obvizo.v2.data.downloads;

import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBSound;

import java.util.Map;

public interface IDownloadManager {
	boolean beginDownload(GBItem item,String secName);
	int getDownloadProgress(long downloadReference);
	void deleteItemFromDownloadsDirectory(GBItem item);
	boolean isItemDownloadedOrDownloading(GBItem item);
	Map<GBItem, String> getMediasDownloaded();
	long getReferenceOfItemIfInQueue(GBItem item);
	String getDataSource(GBSound sound);

}
