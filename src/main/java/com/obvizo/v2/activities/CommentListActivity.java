/*
 * Shows the comments on one item as a themed, paged list, with an empty-state message and an
 * optional bar that opens the comment-writing screen. startActivity packs the section id, both
 * URLs, the item id and the item title into the intent, and onCreate reads them back. onCreate
 * then styles the navbar, backgrounds, placeholder and list from per-section Settings and wires
 * the PullToRefreshLayout. Comments are requested from DataManager with this activity as listener,
 * and results arrive in itemsRetrieved or itemsNotRetrieved. itemsRetrieved updates the single
 * comments list and switches between the list and the placeholder.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.adapters.CommentListClassicAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.SimpleNavbarListFragment;
import com.obvizo.v2.models.GBComment;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.CategorieDropdown;
import com.obvizo.v2.views.CategorieIconCircleBand;
import com.obvizo.v2.views.CategoryPagerIndicator;
import com.obvizo.v2.views.CircleBand;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Acts both as the DataManager listener for comment pages and as the refresh listener for the pull
 * and load-more gestures of the list layout.
 */
public class CommentListActivity extends Activity implements IDataManager.ItemsListener, PullToRefreshLayout.RefreshListener {


    /**
     * Only cleared and refilled in this class, never reassigned, so the reference handed out by
     * getmListComments keeps reflecting the current contents.
     */
    private List<GBComment> comments = new ArrayList<GBComment>(0);
    private ListView commentsList;
    private String commentsUrl;
    private String postCommentUrl;
    private String itemId;
    private String itemTitle;
    /**
     * URL of the next page from the latest result; null marks the last page and is what
     * onRefreshRTLM passes on.
     */
    protected String nextPage;
    private String sectionId;
    private CommonNavbar nb;
    private RelativeLayout emptyContainer;
    private PullToRefreshLayout pullLayout;
    /**
     * Blank view handed to the pull layout as the list's first cell.
     */
    public View mFirstCell;

    /**
     * The extra keys must match those read in onCreate; a null postCommentsUrl makes the new
     * screen hide its post bar. The bottom-to-top slide here is mirrored by the top-to-bottom
     * slide used when closing.
     */
    public static void startActivity(Activity from, String sectionId, String commentsUrl, String postCommentsUrl, String itemId, String itemTitle) {
        Intent intent = new Intent(from, CommentListActivity.class);
        intent.putExtra("sectionId", sectionId);
        intent.putExtra("commentsUrl", commentsUrl);
        intent.putExtra("postCommentUrl", postCommentsUrl);
        intent.putExtra("itemId", itemId);
        intent.putExtra("itemTitle", itemTitle);
        from.startActivity(intent);
        from.overridePendingTransition(R.anim.swipe_in_bottom_to_top, R.anim.stay_animation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        sectionId = bundle.getString("sectionId");
        commentsUrl = bundle.getString("commentsUrl");
        postCommentUrl = bundle.getString("postCommentUrl");
        itemId = bundle.getString("itemId");
        itemTitle = bundle.getString("itemTitle");

        this.setContentView(R.layout.comment_list_activity);

        nb = (CommonNavbar) this.findViewById(R.id.navbar);
        nb.initUI(sectionId, -1);
        nb.overrideNavbarTextIfAny(Languages.getCommentsTitle());

        String backUrl = Settings.getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(sectionId);
        int buttonBackgroundColor = Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(sectionId);
        float opacity = Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(sectionId);
        // Merges the configured opacity into the button colour, so the button and its texture use
        // one combined value.
        buttonBackgroundColor = UiUtils.addOpacity(buttonBackgroundColor, opacity);

        DataManager.getDefaultDrawable(backUrl,buttonBackgroundColor);

        // The back button carries the OK label and the texture bitmap loaded for backUrl.
        CommonNavbarButton back = new CommonNavbarButton(this);
        back.initUI(this,
                getResources().getString(R.string.ok_string),
                Settings.getGbsettingsNavbarButtoniconcolor(),
                DataManager.instance().getSettingsBitmap(backUrl),
                buttonBackgroundColor,
                null,
                CommonNavbarButton.CommonNavbarButtonType.ROUNDED,
                sectionId, -2, true, false);

        nb.addLeftButton(back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommentListActivity.this.finish();
                CommentListActivity.this.overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
            }
        });

        ImageView background = (ImageView) findViewById(R.id.main_background);
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(
                Settings.getGbsettingsSectionsBackgroundimageImageurl(sectionId),
                Settings.getGbsettingsSectionsBackgroundcolor(sectionId));
        background.setImageDrawable(backgroundDrawable);

        int marginLeft = Settings.getGbsettingsSectionsMarginLeft(sectionId, true);
        int marginTop = Settings.getGbsettingsSectionsMarginTop(sectionId, true);
        int marginRight = Settings.getGbsettingsSectionsMarginRight(sectionId, true);
        int marginBottom = Settings.getGbsettingsSectionsMarginBottom(sectionId, true);

        emptyContainer = (RelativeLayout) findViewById(R.id.comments_empty);
        int backgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
        float backgroundOpacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
        backgroundColor = UiUtils.addOpacity(backgroundColor, backgroundOpacity);
        emptyContainer.setBackgroundColor(backgroundColor);
        // Gives the placeholder the same section margins as the list, so both fill the same area
        // when they swap visibility.
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) emptyContainer.getLayoutParams();
        lp1.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        emptyContainer.setLayoutParams(lp1);

        TextView tv = (TextView) findViewById(R.id.comment_nocontent_text);
        tv.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(sectionId)));
        tv.setTextSize(Settings.getGbsettingsSectionsSubtitlefontSize(sectionId));
        tv.setTextColor(Settings.getGbsettingsSectionsSubtitlefontColor(sectionId));
        tv.setText(Languages.getFirstToComment());
        pullLayout = (PullToRefreshLayout) findViewById(R.id.comments_list);
        ImageView underNavbar = (ImageView) findViewById(R.id.under_navbar);
        String bgURL = Settings.getGbsettingsSectionsBackgroundimageImageurl(sectionId);
        underNavbar.setImageDrawable(DataManager.getDefaultDrawable(bgURL, Settings.getGbsettingsBackgroundcolor()));
        // With a background image, the strip under the navbar is scaled uniformly to the screen
        // width, e.g. a 1080 px screen and a 540 px wide image give a factor of 2.0 on both axes.
        // Its height is then fixed to the navbar height, so only the top band of the scaled image
        // shows.
        if (bgURL != null) {
            underNavbar.setScaleType(ImageView.ScaleType.MATRIX);
            Matrix matrix = underNavbar.getImageMatrix();
            float scaleFactor = (float) getResources().getDisplayMetrics().widthPixels / (float) underNavbar.getDrawable().getIntrinsicWidth();
            matrix.setScale(scaleFactor, scaleFactor);
            underNavbar.setImageMatrix(matrix);
        }
        int navbarHeight = getResources().getDimensionPixelSize(R.dimen.navbar_height);
        underNavbar.getLayoutParams().height = navbarHeight;
        int commentPostbarHeight = getResources().getDimensionPixelSize(R.dimen.comments_postbar_height);

        // Empty placeholder view used as the list's first cell
        mFirstCell = new View(this);
        // Must run after nb is assigned, because the fake fragment reads the navbar's effect
        // field.
        SimpleNavbarListFragment fakeNavbarFragment = getFakeNavbarFragment();
        // Bottom padding adds the post bar height to the section margin, e.g. 10 + 48 = 58 px, so
        // the last comment can scroll clear of the post bar.
        commentsList = (ListView) pullLayout.initUI(this, this,
                PullToRefreshLayout.AbsListViewType.LISTVIEW,
                marginTop,
                marginBottom + commentPostbarHeight,
                underNavbar,
                mFirstCell,
                SettingsConstants.CategoryTemplate.NONE,
                sectionId,
                fakeNavbarFragment);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) commentsList.getLayoutParams();
        GBLog.d(null, "marginLeft = " + marginLeft);
        // Horizontal spacing is applied as margins and vertical spacing as padding on the list
        // itself, matching the values given to initUI.
        lp.setMargins(marginLeft, 0, marginRight, 0);
        commentsList.setPadding(0, marginTop, 0, marginBottom + commentPostbarHeight);
        commentsList.setAdapter(new CommentListClassicAdapter(this, this, sectionId));

        View postBar = findViewById(R.id.comments_postbar);
        // The post bar exists only when a posting URL was supplied; otherwise it is removed from
        // layout entirely.
        if (postCommentUrl != null) {
            postBar.setVisibility(View.VISIBLE);

            int postBarIconColor;
            String postBarIconTextureUrl = null;
            int postBarBackgroundColor;

            // The toolbar-up template takes the pager "on" colour and pager background; every
            // other template uses the normal icon colour and may add a texture. Only the second
            // branch sets a texture URL, so in the toolbar-up case the icon is always plain
            // coloured.
            SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(sectionId);
            if (type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP) {
                postBarIconColor = Settings.getGbsettingsSectionDetailToolbarPagerOncolor(sectionId);
                int bgColor = Settings.getGbsettingsSectionDetailToolbarPagerBackgroundcolor(sectionId);
                float bgOpacity = Settings.getGbsettingsSectionDetailToolbarOpacity(sectionId);
                postBarBackgroundColor = UiUtils.addOpacity(bgColor, bgOpacity);
            } else {
                postBarIconColor = Settings.getGbsettingsSectionDetailToolbarIconsNormalcolor(sectionId);
                postBarIconTextureUrl = Settings.getGbsettingsSectionDetailToolbarIconsNormaltextureImageurl(sectionId);
                int bgColor = Settings.getGbsettingsSectionDetailToolbarBackgroundcolor(sectionId);
                float bgOpacity = Settings.getGbsettingsSectionDetailToolbarOpacity(sectionId);
                postBarBackgroundColor = UiUtils.addOpacity(bgColor, bgOpacity);
            }
            postBar.setBackgroundColor(postBarBackgroundColor);

            postBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 0 is the one onActivityResult checks to reload after a post.
                    CommentPostActivity.startActivity(CommentListActivity.this, postCommentUrl, itemId, itemTitle, sectionId, 0);
                }
            });

            ImageView icon = (ImageView) findViewById(R.id.comments_postbar_icon);
            Bitmap commentIcon = DataManager.instance().getBitmapFromResources(R.drawable.comment_icon);
            Bitmap iconBackground = null;
            if (postBarIconTextureUrl != null) {
                iconBackground = DataManager.instance().getSettingsBitmap(postBarIconTextureUrl);
            }
            icon.setImageBitmap(UiUtils.createTexturedOrColoredBitmap(commentIcon, iconBackground, postBarIconColor));

            TextView postCommentTextView = (TextView) findViewById(R.id.comments_postbar_textview);
            // Right-to-left sections align the prompt text to the right edge.
            if (Settings.getGbsettingsSectionsIsrtl(sectionId)) {
                postCommentTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
            postCommentTextView.setText(Languages.getCommentPostTitle());
        } else {
            postBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds an anonymous navbar list fragment whose data callbacks do nothing, filled with this
     * activity's navbar and freshly created category views, all hidden except the pager indicator.
     * It lets the pull layout be driven as though a navbar list fragment were present.
     */
    private SimpleNavbarListFragment getFakeNavbarFragment() {
        SimpleNavbarListFragment fakeNavbarFragment = new SimpleNavbarListFragment() {

            @Override
            public void itemsRetrieved(IDataManager.ItemsContainer container) {
            }

            @Override
            public void itemsNotRetrieved() {
            }
        };

        fakeNavbarFragment.mNavbar = nb;
        fakeNavbarFragment.mNavBarEffect = fakeNavbarFragment.mNavbar.mNavbarEffect;
        fakeNavbarFragment.mCircleBand = new CircleBand(this);
        fakeNavbarFragment.mCircleBand.setVisibility(View.GONE);
        fakeNavbarFragment.mCategoryPagerIndicator = new CategoryPagerIndicator(this);
        fakeNavbarFragment.mCategorieIconCircleBand = new CategorieIconCircleBand(this);
        fakeNavbarFragment.mCategorieIconCircleBand.setVisibility(View.GONE);
        fakeNavbarFragment.mCategorieDropdown = new CategorieDropdown(this);
        fakeNavbarFragment.mCategorieDropdown.setVisibility(View.GONE);
        return fakeNavbarFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the post screen returns RESULT_OK, comments are fetched again with the same flag
        // used by pull-to-refresh, so a newly posted comment appears.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            DataManager.instance().getComments(this, commentsUrl, true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The application-wide counter goes up here and down in onStop; tracking is stopped only
        // when it reaches zero, so moving between this app's activities keeps tracking running.
        GBApplication.incrementCounter();
        if (!StatsManager.getInstance().getIfStatManagerIsTracking())
            StatsManager.getInstance().startTracking();
        StatsManager.getInstance().startTrackingExternStats(this);
    }

    @Override
    public void onResume() {
        StatsManager.getInstance().trackPageView("ListComment");
        // Comments are requested on every resume. Visibility is set from the current list before
        // any result arrives, so on the first resume the empty placeholder shows until
        // itemsRetrieved runs.
        DataManager.instance().getComments(this, commentsUrl, false);
        pullLayout.setVisibility(comments.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        emptyContainer.setVisibility(comments.isEmpty() ? View.VISIBLE : View.INVISIBLE);

        // Facebook app events are activated only when valid Facebook credentials exist.
        if (FacebookSharer.hasValidCredentials()) {
            AppEventsLogger.activateApp(this, getString(R.string.app_id_facebook));
        }

        super.onResume();
    }

    @Override
    public void onStop() {
        GBApplication.decrementCounter();
        if (GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance().stopTracking();
        }
        StatsManager.getInstance().stopTrackingExternStats(this);

        super.onStop();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
    }

    /**
     * Returns the live list rather than a copy; callers see every later clear and addAll.
     */
    public List<GBComment> getmListComments() {
        return comments;
    }

    @Override
    public void onRefreshPTR() {
        // A pull-to-refresh reloads from the first comments URL, not from nextPage.
        DataManager.instance().getComments(this, commentsUrl, true);
    }

    @Override
    public void itemsRetrieved(IDataManager.ItemsContainer container) {
        // A result after pull-to-refresh replaces the list, one after load-more appends, and any
        // other result replaces it unless the container is marked as a load-more page. For
        // example, 20 comments plus a loaded page of 20 gives 40, and a later pull-to-refresh
        // brings it back to 20.
        if (pullLayout.isPtrRefreshed()) {
            pullLayout.hidePullToRefresh(true);
            comments.clear();
        } else if (pullLayout.isRtlmRefreshed()) {
            pullLayout.hideReleaseToLoadMore();
        } else if (!container.isRTLM) {
            comments.clear();
        }
        nextPage = container.nextPage;
        // A missing next page tells the layout to stop offering load-more.
        pullLayout.setNoMore(nextPage == null);
        // The double cast lets the container's item collection be added as comments; each entry is
        // taken to be a GBComment.
        comments.addAll((Collection<? extends GBComment>) (Collection) container.items);
        ((BaseAdapter) commentsList.getAdapter()).notifyDataSetChanged();

        // Repeats the visibility swap from onResume, now using the updated list.
        pullLayout.setVisibility(comments.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        emptyContainer.setVisibility(comments.isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void itemsNotRetrieved() {
        // On failure only the active refresh indicator is hidden; the comments already shown stay
        // as they are.
        if (pullLayout.isPtrRefreshed()) {
            pullLayout.hidePullToRefresh(false);
        } else if (pullLayout.isRtlmRefreshed()) {
            pullLayout.hideReleaseToLoadMore();
        }
    }

    @Override
    public void onRefreshRTLM() {
        // Loads the page after the last one received, using the URL stored in nextPage by
        // itemsRetrieved.
        DataManager.instance().getComments(this, nextPage, true);
    }
}
