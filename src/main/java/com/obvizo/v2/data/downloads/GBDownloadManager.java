/*
 * Tracks media downloads through the Android DownloadManager and keeps two records in a DiskCache
 * named "downloaded": the set of pending queue entries under "downloadEnqueues", and a map from
 * finished item ids to section ids under "downloads". The single lazily created instance checks
 * entries left from an earlier session against the system's status when it is built. Successful
 * entries move into the finished map and failed ones are dropped. beginDownload enqueues a
 * request, records the entry and registers a completion receiver, which moves completed entries
 * into the finished map. Presence checks compare a file name derived from the download URL with
 * the media directory listing.
 */
package com.obvizo.v2.data.downloads;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBItemOnDownloadQueue;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.DiskCache;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class GBDownloadManager implements IDownloadManager
{
	private static final String TAG = GBDownloadManager.class.getSimpleName();
	/**
	 * Holds both records; each change to the queue set or the finished map is written back through
	 * saveObject right away.
	 */
	private DiskCache downloadedCache;	
	private DownloadManager mDownloadManager;
	private File mediaDir;
	/**
	 * Snapshot of the mediaDir listing, rebuilt by refreshListOfDownloadedFiles before each
	 * presence check.
	 */
	private ArrayList<File> filesInMediaDir = new ArrayList<File>();
	/**
	 * Entries whose system download id has not yet reported completion; lookups elsewhere match
	 * them by item id, not by object equality.
	 */
	private HashSet<GBItemOnDownloadQueue> mItemsOnDownloadQueue;
	private static IDownloadManager instance = null;
    BroadcastReceiver mReceiver;
    IntentFilter mIntentFilter;
	
    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized IDownloadManager instance()
	{
		if(instance == null)
			instance = new GBDownloadManager();

		return instance;
	}
	
	private GBDownloadManager()
	{
		if(Utils.hasGingerbread_API9())
		{
			mDownloadManager = (DownloadManager) GBApplication.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
			downloadedCache = new DiskCache("downloaded");
			// create a local folder where the medias will be downloaded
			mediaDir = GBApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PODCASTS);		
			// getExternalFilesDir returns null when external storage is unavailable, so a podcasts
			// folder in internal storage is used instead.
			if(mediaDir == null)
			{
				mediaDir = new File(GBApplication.getAppContext().getFilesDir(), Environment.DIRECTORY_PODCASTS);
				mediaDir.mkdirs();
			}
			GBLog.d(TAG,"path mediaFile: "+mediaDir.getAbsolutePath());				
			// Order matters: mediaDir must be set before it is listed, and
			// initializeCorrespondancyFile may delete every file in it when no finished map exists
			// yet.
			refreshListOfDownloadedFiles();
			initializeCorrespondancyFile();

			mIntentFilter=new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			mReceiver=new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context ctx, Intent i)
				{		
					if(mItemsOnDownloadQueue!=null)
					{
						// -1 is the default when the extra is missing and is never treated as a
						// match below.
						long downloadCompletedReference=i.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
						Iterator<GBItemOnDownloadQueue> iterator=mItemsOnDownloadQueue.iterator();				
						while(iterator.hasNext()){
							GBItemOnDownloadQueue itemOnQueue=iterator.next();
							if(downloadCompletedReference!=-1 && downloadCompletedReference==itemOnQueue.downloadReference){
								addDownloadedItem(itemOnQueue.item,itemOnQueue.sectionId);
								// Removing through the iterator avoids a
								// ConcurrentModificationException on the set being walked.
								iterator.remove();
							}
						}
						// Once nothing is pending the receiver unregisters itself; beginDownload
						// registers it again for the next request.
						if(mItemsOnDownloadQueue.size()==0){
							GBApplication.getAppContext().unregisterReceiver(this);
						}
						downloadedCache.saveObject(mItemsOnDownloadQueue,"downloadEnqueues");	
					}


				}
			};

			// A missing file means no downloads were pending when the app last ran.
			if(!downloadedCache.getFile("downloadEnqueues", false).exists())
			{
				GBLog.d(TAG,"No items downloading in last session");
				mItemsOnDownloadQueue = new HashSet<GBItemOnDownloadQueue>();
			}
			else
			{
				mItemsOnDownloadQueue=(HashSet<GBItemOnDownloadQueue>) downloadedCache.getObject("downloadEnqueues");
			}
			Iterator<GBItemOnDownloadQueue> iterator=mItemsOnDownloadQueue.iterator();
			while(iterator.hasNext())
			{
				GBItemOnDownloadQueue itemOnDownloadQueue=iterator.next();
				// returnStatus gives -1 when the system has no row for the id; such entries, like
				// pending, running or paused ones, stay on the queue.
				int status=returnStatus(itemOnDownloadQueue.downloadReference);
				if(status==DownloadManager.STATUS_FAILED)
				{
					iterator.remove();
				}
				else if(status==DownloadManager.STATUS_SUCCESSFUL)
				{
					// The item is looked up again by id in the data cache, falling back to the
					// stored copy when it is not cached.
					GBItem cachedItem = DataManager.instance().getItemByIdInCache(itemOnDownloadQueue.item.getId());
					addDownloadedItem(cachedItem != null ? cachedItem : itemOnDownloadQueue.item, itemOnDownloadQueue.sectionId);
					iterator.remove();
				} 
			}
			GBLog.d(TAG,"initializing");
		}

		// The receiver is needed only while reconciled entries are still pending.
		if(mItemsOnDownloadQueue.size()!=0)
			GBApplication.getAppContext().registerReceiver(mReceiver, mIntentFilter);

		// Saves the reconciled set so removed entries are not checked again on the next start.
		downloadedCache.saveObject(mItemsOnDownloadQueue,"downloadEnqueues");		
	}

	/**
	 * Reads COLUMN_STATUS for one download id, or returns -1 when the query finds no row.
	 */
	private int returnStatus(long downloadReference)
	{
		int status=-1;
		DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
		myDownloadQuery.setFilterById(downloadReference);
		Cursor cursor = mDownloadManager.query(myDownloadQuery);
		if(cursor.moveToFirst())
		{
			int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
			status=cursor.getInt(columnIndex);
			cursor.close();
		}
		else
			cursor.close();


		return status;
	}
	/**
	 * Returns a percentage while running, 100 when successful, -2 when failed, and -1 for
	 * reference -1, an unknown id, or any other status such as pending or paused.
	 */
	@Override
	public int getDownloadProgress(long downloadReference)
	{
		int progress=-1;
		if(downloadReference!=-1){
			DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
			myDownloadQuery.setFilterById(downloadReference);
			Cursor cursor = mDownloadManager.query(myDownloadQuery);


			if(cursor.moveToFirst())
			{
				int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
				if(cursor.getInt(columnIndex)==DownloadManager.STATUS_RUNNING)
				{
					long total_size=0,so_far=0;

					columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
					total_size=cursor.getLong(columnIndex);
					columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
					so_far=cursor.getLong(columnIndex);
					// Float division, then truncation: 2,500,000 of 10,000,000 bytes gives
					// (int)(0.25*100) = 25.
					progress = (int)((float)so_far/total_size*100) ;
					cursor.close();
				}
				else if(cursor.getInt(columnIndex)==DownloadManager.STATUS_SUCCESSFUL)
				{
					progress=100;
					cursor.close();
				}
				else if(cursor.getInt(columnIndex)==DownloadManager.STATUS_FAILED)
				{
					progress=-2;
					cursor.close();
				}
				else
					cursor.close();
			}

			else
				cursor.close();
		}


		return progress;
	}

	/**
	 * Only sounds and videos with a non-empty download URL are enqueued; anything else, or an API
	 * level below 9, returns false.
	 */
	public boolean beginDownload(GBItem item,String sectionId) 
	{
		if(Utils.hasGingerbread_API9())
		{
			String url=null;
			if(item instanceof GBSound)
				url = ((GBSound)item).getDownloadUrl();
			else if (item instanceof GBVideo)
				url = ((GBVideo)item).getDownloadUrl();

			if(url!=null&&url.length() > 0)
			{			
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
				request.setDescription(item.getUrl());
				request.setTitle(item.getTitle());
				if(Utils.hasHoneycombMR2_API13())
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
				// The file is named by formatUrlToFileName so that presence checks and deletion
				// can find it again with the same rule.
				request.setDestinationInExternalFilesDir(GBApplication.getAppContext(), Environment.DIRECTORY_PODCASTS, formatUrlToFileName(url));
				request.setVisibleInDownloadsUi(false);
				long downloadReference= mDownloadManager.enqueue(request);


				// Lets the completion broadcast for this reference move the entry into the
				// finished map.
				GBApplication.getAppContext().registerReceiver(mReceiver, mIntentFilter);
				GBLog.d(TAG,"receiver registered: downloading "+url);

				mItemsOnDownloadQueue.add(new GBItemOnDownloadQueue(item, downloadReference,sectionId));
				// Persisted immediately so that a restart can reconcile this entry against the
				// system status.
				downloadedCache.saveObject(mItemsOnDownloadQueue,"downloadEnqueues");
				return true;
			}
		}

		return false;
	}


	/**
	 * True only when a file with the derived name is listed and the item is not on the queue, so a
	 * queued item counts as not downloaded even if its file name already appears.
	 */
	public boolean isFileDownloaded(GBItem media)
	{
		refreshListOfDownloadedFiles();

		boolean present = false;
		String fileName =  null;
		if(media instanceof GBSound)
		{
			GBSound sound = (GBSound)media;
			if(sound.getDownloadUrl()!=null && sound.getDownloadUrl().length() > 0)
			{		
				fileName = formatUrlToFileName(sound.getDownloadUrl());
				for(int i = 0;i<filesInMediaDir.size();i++)
				{
					if(filesInMediaDir.get(i).getName().contentEquals(fileName))
					{
						present=true;					
					}
				}			
				GBLog.d(TAG,"is present? "+String.valueOf(present)+" "+sound.toString());

			}
		}

		else if(media instanceof GBVideo)
		{
			GBVideo video = (GBVideo)media;
			if(video.getDownloadUrl()!=null && video.getDownloadUrl().length() > 0)
			{
				fileName = formatUrlToFileName(video.getDownloadUrl());
				for(int i = 0;i<filesInMediaDir.size();i++)
				{
					if(filesInMediaDir.get(i).getName().contentEquals(fileName))
					{
						present=true;					
					}
				}
				GBLog.d(TAG,"is present? "+String.valueOf(present)+" "+video.toString());			
			}
		}

		return present && !isFileDownloading(media) ? true : false;
	}


	/**
	 * A queued item is cancelled through DownloadManager.remove and dropped from the queue;
	 * otherwise its file is deleted. The finished map is not touched here, and getMediasDownloaded
	 * later prunes ids whose files are gone.
	 */
	public void deleteItemFromDownloadsDirectory(GBItem item) 
	{
		refreshListOfDownloadedFiles();	
		String itemFileName="";
		// Item types other than SOUND and VIDEO leave the name empty, which matches no file name.
		switch (item.getItemType()) {
		case SOUND:
			itemFileName=formatUrlToFileName(((GBSound)item).getDownloadUrl());
			break;
		case VIDEO:
			itemFileName=formatUrlToFileName(((GBVideo)item).getDownloadUrl());
			break;
		}
		GBItemOnDownloadQueue itemDownloading=getItemOndownloadQueueIfOnQueue(item);
		if(itemDownloading!=null){
			GBLog.d(TAG, "canceling "+item.toString());
			mDownloadManager.remove(itemDownloading.downloadReference);
			mItemsOnDownloadQueue.remove(itemDownloading);
			downloadedCache.saveObject(mItemsOnDownloadQueue,"downloadEnqueues");
		}
		else{
			File[] files = mediaDir.listFiles();	
			for(File f : files)
			{			
				if(f.getName().contentEquals(itemFileName))
				{
					GBLog.d(TAG,"deleting "+itemFileName);				
					f.delete();
				}		   	    
			}
		}
	}
	/**
	 * Counts an item as present when its file is listed or it is still on the queue.
	 */
	public boolean isItemDownloadedOrDownloading(GBItem item)
	{
		return (isFileDownloaded(item)||isFileDownloading(item)) ? true : false;
	}

	private void refreshListOfDownloadedFiles()
	{
		File[] files = mediaDir.listFiles();	
		filesInMediaDir.clear();
		for(File f : files)
		{		
			GBLog.d(TAG,"name file: "+f.getName());
			filesInMediaDir.add(f);
		}		
	}

	/**
	 * Matches on item id strings, so a different GBItem object with the same id counts as
	 * downloading.
	 */
	public boolean isFileDownloading(GBItem item)
	{
		boolean isDownloading=false;
		Iterator<GBItemOnDownloadQueue> iterator=mItemsOnDownloadQueue.iterator();
		while(iterator.hasNext()){
			if(iterator.next().item.getId().contentEquals(item.getId())){
				isDownloading=true;
				break;			
			}
		}
		return isDownloading;
	}
	/**
	 * Removes every file in mediaDir, not only those recorded in the finished map.
	 */
	public void deleteAllItemFromDownloadsDirectory()
	{			
		File[] files = mediaDir.listFiles();	
		for(File f : files)
		{		   	
			GBLog.d(TAG,"name file: "+f.getName());				
			f.delete();		   	    
		}		
		refreshListOfDownloadedFiles();
	}
	/**
	 * Walks the finished map in insertion order and resolves each id through DataManager's cache.
	 * Items whose files exist are returned with their section id. Cached items whose files are
	 * gone are removed from the persisted map, while ids not in the cache are skipped but kept.
	 */
	public Map<GBItem, String> getMediasDownloaded()
	{
		Map<GBItem, String> list = new LinkedHashMap<GBItem, String>();
		Map<String, String> idList = getDownloadedIds();
		Iterator<Map.Entry<String, String>> iterator=idList.entrySet().iterator();
		while(iterator.hasNext())
		{
			Map.Entry<String, String> currentItem=iterator.next();
			GBItem item = DataManager.instance().getItemByIdInCache(currentItem.getKey());
			if( item!=null && isFileDownloaded(item)==true)
				list.put(item, currentItem.getValue());
			else if(item!=null)
				removeDownloadedItem(item);
		}

		return list;
	}

	/**
	 * When the "downloads" record is missing, all media files are deleted and an empty map is
	 * returned without being saved, so no file on disk outlives its record.
	 */
	private Map<String, String> getDownloadedIds() 
	{
		Map<String, String> downloadedIds=null;
		if(!downloadedCache.getFile("downloads", false).exists())
		{	    
			GBLog.w(TAG,"No downloads: files is maybe corrupt");
			deleteAllItemFromDownloadsDirectory();
			downloadedIds = new LinkedHashMap<String, String>();
		}
		else
		{
			downloadedIds = (LinkedHashMap<String, String>) downloadedCache.getObject("downloads");
		}
		return downloadedIds;
	}

	/**
	 * Adds id to section only when the id is absent; for a duplicate it returns false and keeps
	 * the first section id.
	 */
	public boolean addDownloadedItem(GBItem item,String sectionId)
	{
		boolean added = false;
		Map<String, String> downloadedIds = getDownloadedIds();
		if(!downloadedIds.containsKey(item.getId()))
		{
			downloadedIds.put(item.getId(),sectionId);
			GBLog.d(TAG,"item downloaded"+item.getId()+" in section "+sectionId);
			downloadedCache.saveObject(downloadedIds,"downloads");
			added = true;
		}
		else
			GBLog.w(TAG,"item will be downloaded again");
		return added;
	}

	/**
	 * On first use, or when the record has been lost, the media directory is cleared and an empty
	 * finished map is written.
	 */
	private void initializeCorrespondancyFile() 
	{
		if(!downloadedCache.getFile("downloads", false).exists())
		{
			GBLog.d(TAG,"No downloads yet");
			deleteAllItemFromDownloadsDirectory();
			downloadedCache.saveObject(new LinkedHashMap<String, String>(),"downloads");
		}
	}
	/**
	 * Returns false, and leaves the record unchanged, when the id is not in the finished map.
	 */
	private boolean removeDownloadedItem(GBItem item) 
	{
		boolean remove = false;
		Map<String, String> downloadedIds = getDownloadedIds();
		if(downloadedIds.containsKey(item.getId()))
		{
			downloadedIds.remove(item.getId());
			GBLog.d(TAG,"item removed"+item.getId());
			downloadedCache.saveObject(downloadedIds,"downloads");
			remove = true;
		}
		else
			GBLog.w(TAG,"item doesn't exist in list");

		return remove;
	}

	private String formatUrlToFileName(String url) 
	{		 
		String filename = url.replaceAll("\\W+", "_");		
		GBLog.i(TAG,"filename : "+filename);
		return filename;
	}

	/**
	 * Falls back to the stream URL and switches to the local file path only when isFileDownloaded
	 * confirms the file is complete.
	 */
	@Override
	public String getDataSource(GBSound sound) 
	{
		String dataSource = sound.getStreamUrl();

		if (Utils.hasGingerbread_API9()) 
		{
			if (isFileDownloaded(sound)) 
				dataSource = mediaDir.getAbsolutePath()+"/"+formatUrlToFileName(sound.getDownloadUrl());

			GBLog.d(TAG,"dataSource: "+dataSource);
		}
		return dataSource;
	}
	/**
	 * -1 means not queued, which getDownloadProgress also reports as -1.
	 */
	@Override
	public long getReferenceOfItemIfInQueue(GBItem item) {
		GBItemOnDownloadQueue itemDownloading=getItemOndownloadQueueIfOnQueue(item);
		return itemDownloading!=null ? itemDownloading.downloadReference:-1;
	}
	/**
	 * Returns the first queued entry whose item id matches, or null.
	 */
	private GBItemOnDownloadQueue getItemOndownloadQueueIfOnQueue(GBItem item) {
		Iterator<GBItemOnDownloadQueue> iterator=mItemsOnDownloadQueue.iterator();
		while(iterator.hasNext()){
			GBItemOnDownloadQueue currentItem = iterator.next();
			if(currentItem.item.getId().contentEquals(item.getId())){
				return currentItem;
			}
		}
		return null;
	}
}
