/*
 * Shows a swipeable set of map items for one section, opened from an intent that names the
 * section, the starting index and the items, given either as parcelables or as ids looked up in
 * the DataManager cache. onCreate builds the navbar with a back button and a toolbar, sets the
 * section background, then attaches the inherited pager adapter, whose pages come from newFragment
 * and nbFragments over mMaps. Each page change refreshes the toolbar's comment button and records
 * stats through setCurrentSelection. Toolbar clicks act on the item at the pager's current
 * position. onScroll slides the navbar, and the ad view under it, when the section's navbar effect
 * is HIDE.
 */
package com.obvizo.v2.activities;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.map.MapsDetailFragment;
import com.obvizo.v2.fragments.map.MapsDetailGridFragment;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.AbstractToolbar;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.MapsDetailClassicToolbar;

import java.util.ArrayList;
import java.util.List;

public class MapsDetailClassicActivity extends DetailSwipeActivity implements AbstractToolbar.CommonToolbarListener {

    private static final String TAG = MapsDetailClassicActivity.class.getSimpleName();
    
    /**
     * Section-wide template used for any item that carries no template string of its own; onCreate
     * resolves it before the adapter is attached.
     */
    protected SettingsConstants.ContentTemplateType mContentTemplateType = SettingsConstants.ContentTemplateType.UNKNOWN; 
    
    private List<GBMaps> mMaps;
    private String mSectionId;
    private int mSelectedIndex;
    
    private MapsDetailClassicToolbar toolbar;
    
    private CommonNavbar navbar;
    
    private boolean mHasAdView;
    private ViewGroup mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        // Extracting parameters from the intent
        final Bundle extras = getIntent().getExtras();
        mSectionId = extras.getString("sectionIndex");
        mSelectedIndex = extras.getInt("selectedItem");
        extras.getInt("subsectionIndex");

        // Load the maps
        mMaps = this.getIntent().getParcelableArrayListExtra("items_parcel");
        if (mMaps == null) {
        	ArrayList<String> ids = extras.getStringArrayList("items");
	        mMaps = (List<GBMaps>)(List<?>)DataManager.instance().getItemsFromCacheForDetails(ids);
        }
        
        setContentView(R.layout.maps_detail_activity);
        
        navbar = (CommonNavbar) findViewById(R.id.navbar);
        navbar.initUI(mSectionId, -1); // TODO initUI useless ?
        
        CommonNavbarButton back = CommonNavbarButton.createBackButton(this, mSectionId);
        navbar.addLeftButton(back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        toolbar = new MapsDetailClassicToolbar(this);
        toolbar.initUI(this, mSectionId,  this);
        
        navbar.addToolbar(toolbar,
                Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId), 
                Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId));
        
        final ImageView background = (ImageView)findViewById(R.id.main_background);
        final Drawable backgroundDrawable = DataManager.getDefaultDrawable(
                Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), 
                Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
        background.setImageDrawable(backgroundDrawable);
        
        // Initialize the Pager
        mPager = (ViewPager)findViewById(R.id.viewpager);
        
        // Read once here and captured by the listener, so every later page change knows whether to
        // report its position as the activity result.
        final boolean needToReturnPageNumber = getIntent().getExtras().getBoolean("pageNumberReturn", false);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // A result code of 0 would equal Activity.RESULT_CANCELED, so the first page sends
                // -555 instead; page 3 is sent as 3.
                if (needToReturnPageNumber) {
                    // the first page is reported as -555
                    setResult(position == 0 ? -555 : position);
                }
                
                setCurrentSelection(position);
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        
        // Must run before setAdapter below, because newFragment falls back to this field for items
        // without their own template; an UNKNOWN setting becomes CLASSIC.
        mContentTemplateType = Settings.getGbsettingsSectionDetailContenttemplate(mSectionId);
        if (mContentTemplateType == SettingsConstants.ContentTemplateType.UNKNOWN) {
            mContentTemplateType = getContentTypeByDefault();
        } 
        
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(mSelectedIndex);
        
        // setCurrentSelection reads mMaps at the pager position, which would throw on an empty
        // list, hence the guard.
        if (!mMaps.isEmpty()){
	        setCurrentSelection(mSelectedIndex); // initialize the current selection for the first shown page
        }
        
        mAdView = (ViewGroup) findViewById(R.id.ad_view);
        
    }
    
    /**
     * Stores the index, then takes the shown item from the pager's current position to set the
     * comment button's enabled flag and count, log a MapDetail page view and add the item to the
     * stats list.
     */
    private void setCurrentSelection(int index) {
        mSelectedIndex = index;
        
        GBMaps currentMap = mMaps.get(mPager.getCurrentItem());
        toolbar.showCommentButton(currentMap.isCommentsEnabled(), false, currentMap.getNbComments());
        
        StatsManager.getInstance().trackPageView("MapDetail");
        StatsManager.getInstance().checkListAndAddItemForStats(currentMap, currentMap.getThumbnail(), mSectionId);
    }

    @Override
    public void onResume() {
        super.onResume();
    }  
    
    /**
     * Returns null for positions outside 0 to mMaps.size()-1. A template string on the item
     * overrides the section template; HTML gives MapsDetailGridFragment, and every other type,
     * CLASSIC included, gives MapsDetailFragment after logging a warning.
     */
    @Override
    protected Fragment newFragment(int position) {
        Fragment fragment = null;
        
        if (position < mMaps.size() && position > -1) {
            
            SettingsConstants.ContentTemplateType contentTemplateType;
            if (mMaps.get(position).getContentTemplate() != null){
                contentTemplateType = getMapsContentTemplateType(mMaps.get(position).getContentTemplate());
            }else {
                contentTemplateType = mContentTemplateType;
            }
            
            switch (contentTemplateType) {
                case HTML:
                    fragment = new MapsDetailGridFragment(mSectionId, mMaps.get(position), mHasAdView);
                    break;
                    
                default:
                    GBLog.w(TAG, "Cannot instanciate contentTemplate fragment for section" + mSectionId);
                    fragment = new MapsDetailFragment(mSectionId, mMaps.get(position), mHasAdView);
                    break;
            }
        }
        
        return fragment;
    }

    @Override
    protected int nbFragments() {
        return mMaps.size();
    }
    
	/**
	 * Acts only when the navbar effect is HIDE. The bar height is the toolbar height for the
	 * ARTICLE_DETAIL_TOOLBARUP template, else the navbar height. Example with height 100 and newY
	 * 40: factorY is 0.6 and the container and background image are laid out from -40 to 60, so
	 * the bar slides up by the scroll amount and scales from the previous factor to the new one.
	 */
	public void onScroll(float oldY, float newY) {
		if (navbar.mNavbarEffect == SettingsConstants.NavbarEffect.HIDE) {
			Resources res = getResources();
			SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
			float heightNavBar = type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP ? res.getDimension(R.dimen.toolbar_height) : res.getDimension(R.dimen.navbar_height);
			float factorY = 1-Math.abs(newY) / heightNavBar;
			float oldFactorY = 1-Math.abs(oldY) / heightNavBar;
			int width = res.getDisplayMetrics().widthPixels;
			navbar.getContainer().layout(0, (int)(-newY), width, (int)(-newY+heightNavBar));
			navbar.getBackgroundImage().layout(0, (int)(-newY), width, (int)(-newY+heightNavBar));
			navbar.checkNavBarLayout((int)(-newY+heightNavBar));
			navbar.setAspectScaleAnim(oldFactorY, factorY);
			
			// keep the ad view right below the navbar
			if (mAdView != null && mAdView.isShown()){
				// With height 100 and newY 40 the ad view's top is 60; once newY passes 100 the
				// top is clamped to 0. Its height is the toolbar height whatever the template.
				int offsetY = (int)((heightNavBar)-newY);
				offsetY = offsetY < 0 ? 0 : offsetY;
				mAdView.layout(0, offsetY, width, offsetY + res.getDimensionPixelSize(R.dimen.toolbar_height));
			}		
		}
	}

	@Override
	public void notifyToolbarButtonClicked(CommonToolbarItem item) {
	    // Returns before get is called on a missing or empty list; button types other than SHARE
	    // and COMMENT do nothing.
	    if (mMaps == null || mMaps.size() == 0) {
	        return;
	    }
	    
	    final GBMaps currentMaps = mMaps.get(mPager.getCurrentItem());
	    
	    switch (item.getType()) {
	        case SHARE:
	            SharingManagerActivity.startActivity(this,
                                                 mSectionId,
                                                 currentMaps.getTitle(),
                                                 currentMaps.getUrl(),
                                                 currentMaps.getId());
	            break;
	            
	        case COMMENT:
	            CommentListActivity.startActivity(this,
                                                  mSectionId,
                                                  currentMaps.getCommentsUrl(),
                                                  currentMaps.getCommentsPostUrl(),
                                                  currentMaps.getId(),
                                                  currentMaps.getTitle());
	            break;
	            
	        default:
	            break;
	    }
	}
    
	private SettingsConstants.ContentTemplateType getContentTypeByDefault(){
		return SettingsConstants.ContentTemplateType.CLASSIC;
	}
	
	/**
	 * Only the exact string "GBMapsContentTemplateTypeHTML" maps to HTML; every other value, null
	 * included, and any exception yield CLASSIC.
	 */
	private static SettingsConstants.ContentTemplateType getMapsContentTemplateType(String contentTemplateType){
		SettingsConstants.ContentTemplateType contentType;
	try{
		// TODO Add as many case statement as needed when adding support of new template type
		if ("GBMapsContentTemplateTypeHTML".equals(contentTemplateType)){
			contentType = SettingsConstants.ContentTemplateType.HTML;
			
		}else{
			contentType = SettingsConstants.ContentTemplateType.CLASSIC;
		}
		
	}catch(Exception e){
		GBLog.v(TAG, "ContentTemplate type impossible to get "+contentTemplateType);
		contentType = SettingsConstants.ContentTemplateType.CLASSIC;
	}
	return contentType;
}
}
