/*
 * Shows a swipeable, full-screen gallery of a section's photos. onCreate reads the section id, the
 * starting position and the GBPhoto list from the intent. It then builds a navbar with a back
 * button and a "[CURRENT]"/"[TOTAL]" title, adds a toolbar for share, comment and favorite, and
 * hands the pager inherited from DetailSwipeActivity one PhotoDetailFragment per photo through
 * newFragment and nbFragments. Each page change updates the favorite and comment buttons, the
 * title number and the stats. Fragments can swap the background between the section's image and
 * plain black with setBackgroundColor and restoreBackground.
 */
package com.obvizo.v2.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.photos.PhotoDetailFragment;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.AbstractToolbar;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.PhotoDetailToolbarUp;

import java.util.ArrayList;

public class PhotoDetailActivity extends DetailSwipeActivity implements ViewPager.OnPageChangeListener, AbstractToolbar.CommonToolbarListener{

    static final String TAG = PhotoDetailActivity.class.getSimpleName();
    private String mSectionId;
    private ArrayList<GBPhoto> mPhotos;
    private PhotoDetailToolbarUp mTb;
    private CommonNavbar mNb;
    private ImageView background;
    /**
     * Opaque black in ARGB, used by setBackgroundColor.
     */
    private int backgroundColorDefault = 0xff000000;
    private Drawable backgroundDrawable;
    private TextView titleTV;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        GBLog.i(TAG,"onCreate");
        
        final Bundle bundle = getIntent().getExtras();
        // The section id is read from the "sectionIndex" key.
        mSectionId = bundle.getString("sectionIndex");
        final int mItem = bundle.getInt("selectedItem");
        
        // mPhotos must be set before the pager adapter is attached, because nbFragments and
        // newFragment read it.
        mPhotos = getIntent().getParcelableArrayListExtra("items");
        
        setContentView(R.layout.photo_detail_activity);
        
        mNb = (CommonNavbar)findViewById(R.id.navbar);
        mNb.initUI(mSectionId,-1);
        final CommonNavbarButton b = CommonNavbarButton.createBackButton(this, mSectionId);
        mNb.addLeftButton(b, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        titleTV = (TextView)mNb.getTitle();
        String title = Languages.getPhotoDetailTitle();
        // The template placeholders are filled with a 1-based position, e.g. "[CURRENT] / [TOTAL]"
        // with mItem 2 and 10 photos gives "3 / 10".
        title = title.replace("[CURRENT]", String.valueOf(mItem+1));
        title = title.replace("[TOTAL]", String.valueOf(mPhotos.size()));
        titleTV.setText(title);

        mTb = new PhotoDetailToolbarUp(this);
        mTb.initUI(this,mSectionId, this);  
        mNb.addToolbar(mTb, true, false);  
 
        background = (ImageView)findViewById(R.id.main_background);  
        backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));
        background.setImageDrawable(backgroundDrawable);
        
        mPager = (ViewPager) findViewById(R.id.viewpager);
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(this);
        
        mPagerAdapter.notifyDataSetChanged();
        // Opens on the photo the caller selected. The comment button is then set from that photo
        // directly.
        mPager.setCurrentItem(mItem);
        
        mTb.showCommentButton(mPhotos.get(mPager.getCurrentItem()).isCommentsEnabled(), true, mPhotos.get(mPager.getCurrentItem()).getNbComments());
    }

    @Override
    public void notifyToolbarButtonClicked(CommonToolbarItem i) {
        final GBPhoto currentPhoto = mPhotos.get(mPager.getCurrentItem());
        switch (i.getType()) {
            case SHARE:
                SharingManagerActivity.startActivity(this, mSectionId, currentPhoto.getContent(), currentPhoto.getUrl(), currentPhoto.getId());
                break;
            case COMMENT:
                CommentListActivity.startActivity(this, mSectionId, currentPhoto.getCommentsUrl(), currentPhoto.getCommentsPostUrl(), currentPhoto.getId(), currentPhoto.getTitle());
                break;
            case FAVORITE:
                // A selected favorite button means the photo is already a favorite, so it is
                // removed. Otherwise it is added and tracked. The button state is then read back
                // from DataManager so it matches the stored result.
                if (i.isSelected()){
                    DataManager.instance().deleteFavorite(currentPhoto);
                }else{
                    DataManager.instance().addFavorite(currentPhoto, mSectionId);
                    StatsManager.getInstance().trackItemFavorite(currentPhoto, mSectionId, currentPhoto.getUrlPhoto());
                }
                i.setSelected(DataManager.instance().isFavorite(currentPhoto));
                break;

            default:
                break;
        }
        
    }

    @Override
    public void onPageScrollStateChanged(int state) {   }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {   }

    @Override
    public void onPageSelected(int n) {
        String title = titleTV.getText().toString();
        GBPhoto currentPhoto = mPhotos.get(mPager.getCurrentItem());
        mTb.setFavoriteSelected(DataManager.instance().isFavorite(currentPhoto));
        mTb.showCommentButton(currentPhoto.isCommentsEnabled(), true, currentPhoto.getNbComments());
        // Replaces only the first run of digits in the title built at onCreate, e.g. "3 / 10" with
        // n = 4 becomes "5 / 10".
        titleTV.setText(title.replaceFirst("\\d+", String.valueOf(n+1)));
        StatsManager.getInstance().trackPageView("PhotoDetail");
        StatsManager.getInstance().checkListAndAddItemForStats(currentPhoto, currentPhoto.getUrlPhoto(), mSectionId);
    }
    
    public void refreshUI() {
        // The bounds checks keep the neighbour lookups from going below 0 or past the last page.
        // Only the current page re-checks its background.
        if (mPager.getCurrentItem()!=0) ((PhotoDetailFragment) mPagerAdapter.getItem(mPager.getCurrentItem()-1)).refreshUI();
        if (mPager.getCurrentItem()!=mPagerAdapter.getCount()-1) ((PhotoDetailFragment) mPagerAdapter.getItem(mPager.getCurrentItem()+1)).refreshUI();
        ((PhotoDetailFragment) mPagerAdapter.getItem(mPager.getCurrentItem())).checkBackground();
    }

    @Override
    protected Fragment newFragment(int n) {
        // One fragment per photo, matched by pager position.
        return new PhotoDetailFragment(mSectionId, mPhotos.get(n));
    }

    @Override
    protected int nbFragments() {
        return mPhotos.size();
    }

    public CommonNavbar getDetailPhotoNavbar(){
        return mNb;
    }
    
    public void setBackgroundColor(){
        GBLog.i(TAG,"setBackgroundColor");
        // The drawable is cleared so the black background colour shows behind the photo.
        // restoreBackground puts the section drawable back.
        background.setImageDrawable(null);
        background.setBackgroundColor(backgroundColorDefault);
    }
    
    public void restoreBackground(){
        GBLog.i(TAG,"restoreBackground");
        background.setImageDrawable(backgroundDrawable);
    }
}
