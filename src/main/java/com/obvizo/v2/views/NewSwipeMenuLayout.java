/*
 * Builds the side swipe menu: a background, a header banner with a title, and an expandable list
 * of sections. Constructors only inflate the layout. initUI must run before the other methods: it
 * finds the child views, applies image-or-colour styling from Settings, and creates the
 * NewSwipeListMenuAdapter that closeAllGroups and the getters depend on. Group clicks go to the
 * listener passed to initUI.
 */
package com.obvizo.v2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.adapters.NewSwipeListMenuAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;

public class NewSwipeMenuLayout extends RelativeLayout {

    /**
     * Null until initUI runs, so calling closeAllGroups before then throws.
     */
    private NewSwipeListMenuAdapter mAdapter = null;

    private ExpandableListView mMenuList;

    private ImageView mHeaderBanner;
    private TextView mHeaderTitle;
    private ImageView mBackground;

    private ExpandableListView.OnGroupClickListener mListener;
    
    public boolean DISABLED = true;

    @SuppressLint("NewApi")
    public NewSwipeMenuLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.root_swipe_swipemenu, this, true);
    }

    public NewSwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.root_swipe_swipemenu, this, true);
    }

    public NewSwipeMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.root_swipe_swipemenu, this, true);
    }


    public void initUI(Context context, String[] targets, ExpandableListView.OnGroupClickListener listener) {
        // Set attributes
        mListener = listener;
        
        // Get Different views
        mHeaderBanner = (ImageView) findViewById(R.id.swipe_menu_header_banner);
        mHeaderTitle = (TextView) findViewById(R.id.swipe_menu_header_title);
        mBackground = (ImageView) findViewById(R.id.swipe_menu_background);
        mMenuList = (ExpandableListView) findViewById(R.id.swipe_menu_list);

        // Initialize background of the swipe menu
        String backgroundImageUrl = Settings.getGbsettingsRootMenuBackgroundimageImageUrl();
        // An image URL takes precedence; the settings colour is used only when no background image
        // is configured.
        if (backgroundImageUrl != null) {
            Drawable b = DataManager.instance().getSettingsDrawable(backgroundImageUrl);
            mBackground.setImageDrawable(b);
        } else {
            mBackground.setBackgroundColor(Settings.getGbsettingsRootMenuBackgroundcolor());
        }

        // Header
        // Image, if any
        String headerImageUrl = Settings.getGbsettingsRootHeaderBackgroundimageImageurl();
        // Same rule for the header: an image when a URL is set, otherwise a solid colour.
        if (headerImageUrl != null) {
            Bitmap b = DataManager.instance().getSettingsBitmap(headerImageUrl);
            mHeaderBanner.setImageBitmap(b);
        } else { // Color otherwise
            mHeaderBanner.setBackgroundColor(Settings.getGbsettingsRootHeaderBackgroundcolor());
        }

        // Title style
        String headerTitleImage = Settings.getGbsettingsRootHeaderTitleimageImageurl();
        String title = Settings.getGbsettingsRootHeaderTitle();
        // A title image replaces the text entirely. Text and font settings apply only when there
        // is no title image and a title is set; with neither, the TextView stays as inflated.
        if (headerTitleImage != null) {
            Bitmap b = DataManager.instance().getSettingsBitmap(headerTitleImage);
            // The image becomes the TextView's background, so it is stretched to the view's
            // bounds.
            mHeaderTitle.setBackgroundDrawable(new BitmapDrawable(b));
        } else if (title != null) {
            mHeaderTitle.setText(title);
            mHeaderTitle.setTextColor(Settings.getGbsettingsRootHeaderTitlefontColor());
            // setTextSize with a single argument treats the value as scaled pixels (sp).
            mHeaderTitle.setTextSize(Settings.getGbsettingsRootHeaderTitlefontSize());
            // Shadow arguments in order: blur radius, x offset, y offset, colour.
            mHeaderTitle.setShadowLayer(Settings.getGbsettingsRootHeaderTitlefontShadowSize(), 
                    Settings.getGbsettingsRootHeaderTitlefontShadowOrientationleft(), 
                    Settings.getGbsettingsRootHeaderTitlefontShadowOrientationtop(), 
                    Settings.getGbsettingsRootHeaderTitlefontShadowColor());            
            mHeaderTitle.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsRootHeaderTitlefontUrl()));
            
            // In right-to-left mode the title is right-aligned and vertically centred; otherwise
            // the inflated gravity stays.
            if (Settings.getGbsettingsIsrtl()) {
                mHeaderTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        }
        
        // Create the sections adapter
        mAdapter  = new NewSwipeListMenuAdapter(this, context, targets);
        // Set adapter and click listener
        mMenuList.setAdapter(mAdapter);
        // A null group indicator hides the default expand arrow.
        mMenuList.setGroupIndicator(null);
        // Single choice mode lets the list keep at most one item checked.
        mMenuList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
        // The listener handles group clicks, and returning true from it suppresses the default
        // expand or collapse.
        mMenuList.setOnGroupClickListener(mListener);
    }



    public void closeAllGroups() {
        // Collapses every group index the adapter reports; groups already collapsed stay as they
        // are.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mMenuList.collapseGroup(i);
        }
    }

    public NewSwipeListMenuAdapter getSwipeMenuAdapter() {
        return mAdapter;
    }
    
    public ExpandableListView getSwipeMenuExpandableListView(){
        return mMenuList;
    }

}
