/*
 * Shows the media items recorded by the download manager as a list inside a navbar section, styled
 * from that section's settings, with a bordered panel for the empty state. The map of downloaded
 * items to section ids is fetched in the constructor, and clicks look items up by position in a
 * list copied from that map's keys. An item that is no longer queued opens a detail activity
 * chosen by its type and by the detail template of the section the map gives it. A still-queued
 * item instead prompts the user to cancel and delete its download. Ad callbacks show or hide the
 * inherited ad container.
 */
package com.obvizo.v2.fragments.downloads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.SoundPodcastDetailActivity;
import com.obvizo.v2.activities.VideoDetailClassicActivity;
import com.obvizo.v2.activities.VideoDetailToolbarUpActivity;
import com.obvizo.v2.adapters.DownloadsListClassicAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.ads.AdsManagerListener;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadsListClassic extends SimpleNavbarFragment implements AdsManagerListener
{
    private static final String TAG = DownloadsListClassic.class.getSimpleName();
    
    /**
     * Empty-state panel; its background colour, opacity and margins all come from the section
     * settings in onCreateView.
     */
    private RelativeLayout emptyContainer;
    
    /**
     * Downloaded item mapped to the id of the section whose settings its detail screen must use;
     * filled in by both constructors before any view exists.
     */
    private Map<GBItem, String> mDownloadsMap;
    private ListView downloadList;
    
    public DownloadsListClassic()
    {
        super();
        mDownloadsMap = GBDownloadManager.instance().getMediasDownloaded();
    }
    
    public DownloadsListClassic(String pSectionId)
    {
    	super( pSectionId, -1 );
    	mDownloadsMap = GBDownloadManager.instance().getMediasDownloaded();
    }
    
    
    
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The parent view must be built first so that getContentView() returns the container this
        // layout is inflated into and attached to.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        
        inflater.inflate(R.layout.downloads_list_classic_fragment, getContentView(), true);

	// The four margins are read once and reused: the empty panel takes all four, while the list
	// takes only the horizontal ones as margins and the vertical ones as padding.
	int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
        int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
        int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
        int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);

	//Initialize empty screen
        emptyContainer = (RelativeLayout)v.findViewById(R.id.downloads_empty);
        // background bcolor
        float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId);
        // The list background colour is combined with the section's opacity before it is set.
        emptyContainer.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId), opacity));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(marginLeft, marginTop , marginRight, marginBottom);
        emptyContainer.setLayoutParams(lp);
        
        int borderColor =  Settings.getGbsettingsSectionsBordercolor(mSectionId);
        v.findViewById(R.id.cell_border_top).setBackgroundColor( borderColor );
        v.findViewById(R.id.cell_border_left).setBackgroundColor( borderColor );
        v.findViewById(R.id.cell_border_right).setBackgroundColor( borderColor );
        v.findViewById(R.id.cell_border_bottom).setBackgroundColor( borderColor );

        
        TextView tv= (TextView)v.findViewById(R.id.downloads_nocontent_text);
        tv.setTypeface( DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId) ));
        tv.setTextSize(Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId));
        tv.setTextColor(Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId));
        tv.setText("No podcast has been downloaded");
        
        downloadList = (ListView)v.findViewById(R.id.downloads_list);
        
        UiUtils.reinitListView(downloadList);

        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(marginLeft,0,marginRight,0);
        downloadList.setLayoutParams(lp);
    	// The top padding clears the navbar height plus the top margin, e.g. a 48 px navbar and a
    	// 10 px margin give 58 px, so the first row starts below the bar while the list itself
    	// still fills the whole height.
    	downloadList.setPadding(0,  getResources().getDimensionPixelOffset(R.dimen.navbar_height) + marginTop, 0, marginBottom);
    	
    	// The adapter is given this fragment along with the activity and section id.
    	downloadList.setAdapter(new DownloadsListClassicAdapter(this, getActivity(), mSectionId));
        downloadList.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position indexes a fresh copy of the map's keys, so the adapter rows and
                // this list must follow the same order for a click to reach the right item.
                GBItem currentItem = getMediasList().get(position);
                
                //On ouvre l'item correpondant
                String sectionIdToUse = mDownloadsMap.get(currentItem);

                //Si l'item est encore en queue on ne l'ouvre pas
                if(GBDownloadManager.instance().getReferenceOfItemIfInQueue(currentItem) == -1)
                {
                    GBLog.d(TAG, "Item "+currentItem.getId()+" sera ouvert avec la section "+sectionIdToUse);
                    Class<?> detailClass = null;
                    // The template comes from the item's own section in the map, not from this
                    // fragment's mSectionId.
                    SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(sectionIdToUse);
                    
                    switch(currentItem.getItemType())
                    {
                        case VIDEO :
                            
                            // Only the toolbar-up template selects the toolbar-up screen; every
                            // other template, including null, falls through to the classic video
                            // screen.
                            if(type == SettingsConstants.TemplateType.VIDEO_DETAIL_TOOLBARUP)
                                detailClass = VideoDetailToolbarUpActivity.class;
                            else
                                detailClass = VideoDetailClassicActivity.class;
                            
                            break;
                            
                        case SOUND :
                            
                            detailClass = SoundPodcastDetailActivity.class;
                            
                            break;
                            
                        // Other item types leave detailClass null, so the click does nothing.
                        default :
                            break;
                    }
                    
                    if (detailClass != null)
                    {
                        Activity currentActivity = getActivity();
                        Intent intent = new Intent(currentActivity, detailClass);

                        // A one-element list is passed, so selectedItem 0 points at the clicked
                        // item and the detail screen has no other items to move to.
                        ArrayList<GBItem> itemsList = new ArrayList<GBItem>();
                        itemsList.add(currentItem);
                        
                        intent.putParcelableArrayListExtra("items",itemsList);
                        intent.putExtra("selectedItem", 0);                     // index in itemsList
                        intent.putExtra("sectionIndex", sectionIdToUse);        // sectionIndex from the items parent to take his settings

                        Activity activity = getActivity();
                        GBLog.w(TAG, activity.getClass().getName());
                        activity.startActivity(intent);
                        // The slide transition is applied right after startActivity so it replaces
                        // the default animation for this launch.
                        activity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
                    }
                }
                else
                {
                    //ALORS  DIALOG pour supprimer
                    buildAlertDialogToRemovePodcast(getActivity(), currentItem).show();
                }
            }
        });
         
        return v;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    /**
     * Returns a new list on each call, so changing it leaves the map untouched; its order is
     * whatever order the map's key set iterates in.
     */
    public List<GBItem> getMediasList()
    {
        return new ArrayList<GBItem>(mDownloadsMap.keySet());
    }
    
    /**
     * The lint warning is suppressed because the themed constructor needs API 11, which the
     * runtime check guards.
     */
    @SuppressLint("NewApi")
    private AlertDialog.Builder buildAlertDialogToRemovePodcast(Context context, final GBItem item)
    {
        AlertDialog.Builder adb;
        
        if(Utils.hasHoneycomb_API11())
            adb = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
        else
            adb = new AlertDialog.Builder(context);

        adb.setMessage("Cancel downloading?"); 

        adb.setPositiveButton("YES", new DialogInterface.OnClickListener() { 
            @Override
			public void onClick(DialogInterface dialog, int which) 
            {
                dialog.dismiss();
                // The item is deleted from the downloads directory, then onResume is called, which
                // here only forwards to the superclass.
                GBDownloadManager.instance().deleteItemFromDownloadsDirectory(item);
                onResume();
            } 
        });

        // Declining only closes the dialog and leaves the download in place.
        adb.setNegativeButton("NO", new DialogInterface.OnClickListener() { 
            @Override
			public void onClick(DialogInterface dialog, int which) 
            {
                dialog.dismiss();
            } 
        });

        return adb;
    }
    
	@Override
	public void onAdExists(View v) 
	{
		// Any earlier ad view is removed first, so the container holds only the latest ad.
		mAdView.removeAllViews();
		mAdView.addView(v);
		mAdView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAdFailed() 
	{
		// GONE rather than INVISIBLE, so the empty ad container takes no layout space.
		mAdView.setVisibility(View.GONE);
	}
}
