/*
 * Shows one podcast episode: a header with thumbnail, title, date, an optional equalizer and a
 * player, followed by an HTML body in a WebView. The section id, sound, text size and first/last
 * flags travel in the fragment arguments, and onCreate reads them before building the page HTML.
 * formatHtml fills a raw HTML template from the section's Settings, and onStart loads the result
 * once the WebView client is installed. When the page finishes, every photo is requested from
 * DataManager, and imageRetrieved fades each downloaded file in through the page's JavaScript.
 * Scroll changes go to the host SoundPodcastNewDetailActivity, which must be the fragment's
 * activity for the casts to hold.
 */
package com.obvizo.v2.fragments.sound;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.SoundPodcastNewDetailActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBItemPhoto;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.EqualizatorLayout;
import com.obvizo.v2.views.ObservableScrollView;
import com.obvizo.v2.views.ObservableWebView;
import com.obvizo.v2.views.SoundPodcastNewPlayer;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class SoundPodcastNewDetailFragment extends Fragment implements GBLinksManager.DeepLinkListener,
        IDataManager.ImageListener, ObservableWebView.OnScrollChangedCallback {

    static final String TAG = SoundPodcastNewDetailFragment.class.getSimpleName();

    /** Custom Css fields. */
    private int mPaddingLeft = 8;
    /**
     * Horizontal padding is 8px and vertical padding 0px; formatHtml writes these into the
     * template's [PADDING*] tokens, so 8 becomes "8px".
     */
    private int mPaddingRight = 8;
    private int mPaddingTop = 0;
    private int mPaddingBottom = 0;
    private boolean mIsRtl = false;
    /**
     * Fade duration handed to the page's fadeIn function for each injected image.
     */
    private static int FADE_IN_TIME = 100;

    /** Header fields. */
    private GBSound mSound;
    private String mSectionId;
    private ObservableScrollView mScrollView;
    private int mTextFontSize;
    private WebView mWebView;
    private SoundPodcastNewPlayer mPlayer;
    /**
     * Pixel height of the mini player, read in onCreate; onScroll compares the player's visible
     * bottom against it.
     */
    private int mMiniplayerHeight = 0;
    private boolean mIsLast = false;
    /**
     * Before any arguments are read, the episode counts as first and not last.
     */
    private boolean mIsFirst = true;
    /**
     * Page HTML built once in onCreate and loaded in onStart; onPageFinished also removes photo
     * URLs from it.
     */
    private String htmlContent;

    /**
     * Written into the template as "[BORDER_WIDTH]" → "1px".
     */
    private static int BORDER_WIDTH = 1;
    // add equalizator /////
    private LinearLayout llMainContainerEqualizator;
    private EqualizatorLayout equalizatorLayout;

    /**
     * The old value starts at 1 so that the two stored offsets differ before the first scroll
     * event.
     */
    private int scrollYCurrentNew = 0, scrollYCurrentOld = 1;

    /**
     * The platform recreates fragments through this constructor; the fields are filled later in
     * onCreate from the saved arguments.
     */
    public SoundPodcastNewDetailFragment() {
        recoverBundle(getArguments());
    }

    public SoundPodcastNewDetailFragment(String sectionId, GBSound sound, int textFontSize, boolean isFirstPodcast,
            boolean isLastPodcast) {
        // The keys written here must match the ones recoverBundle reads, because onCreate restores
        // every field from this bundle.
        Bundle args = new Bundle();
        args.putString("section_id", sectionId);
        args.putParcelable("sound", sound);
        args.putInt("text_size", textFontSize);
        args.putBoolean("isFirst", isFirstPodcast);
        args.putBoolean("isLast", isLastPodcast);
        setArguments(args);
    }

    private void recoverBundle(Bundle bundle) {
        // With a null bundle the fields keep their defaults: no section, no sound, text size 0,
        // first true, last false.
        if (bundle != null) {
            mSectionId = bundle.getString("section_id");
            mSound = bundle.getParcelable("sound");
            mTextFontSize = bundle.getInt("text_size");
            mIsFirst = bundle.getBoolean("isFirst");
            mIsLast = bundle.getBoolean("isLast");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must be restored first, because mIsRtl and formatHtml both depend on
        // mSectionId, and formatHtml also reads mSound.
        recoverBundle(getArguments());
        mMiniplayerHeight = getResources().getDimensionPixelSize(R.dimen.sound_miniplayer_height);
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);

        // The HTML is built here rather than in onStart, so it is built once per fragment instance
        // and not on every restart.
        htmlContent = formatHtml();

        GBLog.bigString(TAG, new StringBuilder(htmlContent));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sound_podcast_new_detail_classic_fragment, container, false);

        final Resources res = GBApplication.getAppResources();

        RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.player_page);
        mScrollView = (ObservableScrollView) v.findViewById(R.id.sound_scrollview);
        mScrollView.setBackgroundColor(UiUtils.addOpacity(
                Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId),
                Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId)));

        // The player page is sized to the screen height minus the status bar, for example 1920 −
        // 75 = 1845 px, so it fills one visible screen and the text body begins below it.
        rl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, res.getDisplayMetrics().heightPixels
                - res.getDimensionPixelSize(R.dimen.statusbar_height)));

        ImageView im = (ImageView) v.findViewById(R.id.sound_thumb);
        DataManager.instance().loadItemImage(mSound.getOriginalThumbnail(), im,
                DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(mSectionId)));

        if (Settings.getGbsettingsSectionDetailCoverbordersenabled(mSectionId)) {
            im.setBackgroundColor(UiUtils.addOpacity(
                    Settings.getGbsettingsSectionDetailPlayertintcolor(mSectionId), 0.25f));
        }

        TextView title = (TextView) v.findViewById(R.id.sound_title);
        title.setTextColor(Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId));
        title.setTextSize(Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId));
        title.setTypeface(DataManager.instance().getTypeface(
                Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId)));
        title.setText(mSound.getTitle());

        TextView date = (TextView) v.findViewById(R.id.sound_date);
        date.setTextColor(Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId));
        date.setTextSize(Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId));
        date.setTypeface(DataManager.instance().getTypeface(
                Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId)));
        date.setText(mSound.getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT4, mSound.getDate()));

        llMainContainerEqualizator = (LinearLayout) v.findViewById(R.id.llMainContainerEqualizator);

        // The equalizer is always created and handed to the player, but it only appears in the
        // layout when the section enables it.
        equalizatorLayout = new EqualizatorLayout(getActivity());

        int colorEqualiztor = Settings.getGbsettingsSectionDetailEqualizerColor(mSectionId);
        float opacityEqualiztor = Settings.getGbsettingsSectionDetailEqualizerOpacity(mSectionId);

        equalizatorLayout.setColorEqualizator(UiUtils.addOpacity(colorEqualiztor, opacityEqualiztor));
        boolean enableEqualiztor = Settings.getGbsettingsSectionDetailEqualizerEnabled(mSectionId);

        if (enableEqualiztor) {
            llMainContainerEqualizator.addView(equalizatorLayout);
        }

        mPlayer = (SoundPodcastNewPlayer) v.findViewById(R.id.sound_player);
        mPlayer.initUI(getActivity(), Settings.getGbsettingsSectionDetailPlayertintcolor(mSectionId),
                equalizatorLayout);
        // The player reports its events to the host activity, so this fragment only works inside
        // SoundPodcastNewDetailActivity.
        mPlayer.setListener((SoundPodcastNewDetailActivity) getActivity());

        mPlayer.songChanged(mSound, false);

        mWebView = (WebView) v.findViewById(R.id.sound_webview);

        mScrollView.setOnScrollChangedCallback(this);

        // Rewind is disabled on the first episode and forward on the last, based on the flags
        // passed in the arguments.
        mPlayer.setRewindEnabled(!mIsFirst);
        mPlayer.setForwardEnabled(!mIsLast);

        return v;
    }

    @SuppressLint("NewApi")
    @Override
    public void onStart() {
        final Point screenSizePixels = UiUtils.getScreenDimensions(GBApplication.getAppContext());

        mWebView.setWebChromeClient(new CustomWebChromeClient());
        // The client is set before loadDataWithBaseURL so that it receives onPageFinished for this
        // load.
        mWebView.setWebViewClient(new CustomWebViewClient() {

            // Because onPageFinished may fire more than once for this client, this flag limits
            // photo requests to a single pass.
            private boolean imagesRequested = false;

            @Override
            public void onPageFinished(WebView view, String url) {

                List<GBItemPhoto> photos = mSound.getImages();

                if (photos != null && !imagesRequested) {
                    for (GBItemPhoto p : photos) {
                        // Photo URLs are also removed from htmlContent, so any later load of this
                        // string does not fetch them either; the images arrive through
                        // imageRetrieved.
                        htmlContent = htmlContent.replaceAll(Pattern.quote(p.getUrl()), "");

                        // Each photo is requested at the screen width in pixels, and this fragment
                        // receives the result as the ImageListener.
                        DataManager.instance().getItemPhoto(p.getId(), p.getUrl(),
                                SoundPodcastNewDetailFragment.this, screenSizePixels.x, 10);
                    }
                    imagesRequested = true;
                }

                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links are first checked as internal deep links; when that check returns false,
                // or deep linking later fails, the URL is opened with a view intent.
                if (url != null && url.length() > 0) {
                    try {
                        if (GBLinksManager.instance().launchInternalLinkChecking(getActivity(),
                                SoundPodcastNewDetailFragment.this, url, mSectionId, false) == false) {
                            IntentUtils.doActionView(getActivity(), url);
                        }
                    } catch (Exception e) {
                        GBLog.w(TAG, e.getMessage());
                    }
                }

                // Returning true for every URL keeps the WebView from navigating away from the
                // episode page.
                return true;
            }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        if (Utils.hasHoneycomb_API11()) {
            // On API 11 and higher the WebView is rendered in software.
            mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        super.onStart();
    }

    private String formatHtml() {
        // all sizes in html format are in "px" units

        final int marginTop = 0;
        final int marginBottom = 0;
        final int marginLeft = 0;
        final int marginRight = 0;

        // [CONTENT] is expanded by the sound's own tag replacement, which produces the episode
        // body wrapped in the content div.
        String contentHtml = "<div class=\"content\">[CONTENT]</div>";

        List<GBItemPhoto> photos = mSound.getImages();

        // All tags are replaced with content values
        contentHtml = mSound.replaceTagsInString(contentHtml);
        // Attributes are prepended to every img and iframe tag in the body to keep embedded media
        // within the page width.
        contentHtml = contentHtml.replaceAll("<img ", "<img max-width=\"100%\" height=auto ");

        // Replace with max width 100% for all iframe
        contentHtml = contentHtml.replaceAll("<iframe ", "<iframe max-width=\"100%\" height=auto ");

        // Load html new template
        String mainHtml = DataManager.instance().getStringFromResources(R.raw.new_sound_html);

        // Insert custom css code
        String customCss = Settings.getGbsettingsSectionDetailCustomcss(mSectionId);
        if (customCss != null) {
            // String.replace affects every "</style>" in the template, so the section's custom CSS
            // is placed after each style block and overrides the template rules.
            mainHtml = mainHtml.replace("</style>", "</style><style type=\"text/css\">" + customCss + "</style>");
        }

        // Set device width
        mainHtml = mainHtml.replace("[VIEWPORT]",
                String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width"));

        // Set margin and padding
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINLEFT]"), marginLeft + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINRIGHT]"), marginRight + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINTOP]"), marginTop + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINBOTTOM]"), marginBottom + "px");

        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGLEFT]"), mPaddingLeft + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGRIGHT]"), mPaddingRight + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGTOP]"), mPaddingTop + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), mPaddingBottom + "px");

        // Load fonts and replace it in the html code
        // Title font
        String titleFontName = Settings.getGbsettingsSectionDetailTitlefontFonttype(mSectionId);
        int titleFontSize = Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId);
        int titleFontColor = Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId);
        // In right-to-left sections all three text styles are right-aligned and the configured
        // alignment is ignored.
        String titleAlign = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailTitlefontAlign(mSectionId);
        String titleCssFont = Utils.fontCss(titleFontName, titleFontSize, titleFontColor, titleAlign);
        String titleFontFaceCss = Utils.fontFaceCss(titleFontName, DataManager.instance().getItemsAbsoluteUrl(
                Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId)));

        // Subtitle font
        String subtitleFontName = Settings.getGbsettingsSectionDetailSubtitlefontFonttype(mSectionId);
        int subtitleFontSize = Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId);
        int subtitleFontColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
        String subtitleAlign = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailSubtitlefontAlign(mSectionId);
        String subtitleCssFont = Utils.fontCss(subtitleFontName, subtitleFontSize, subtitleFontColor, subtitleAlign);
        String subtitleFontFaceCss = Utils.fontFaceCss(subtitleFontName, DataManager.instance().getItemsAbsoluteUrl(
                Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId)));

        // Text font
        String textFontName = Settings.getGbsettingsSectionDetailTextfontFonttype(mSectionId);
        int textFontColor = Settings.getGbsettingsSectionDetailTextfontColor(mSectionId);
        String textAlign = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailTextfontAlign(mSectionId);
        // The body text uses mTextFontSize from the arguments instead of a section setting, so the
        // caller controls the reading size.
        String textCssFont = Utils.fontCss(textFontName, mTextFontSize, textFontColor, textAlign);
        String textFontFaceCss = Utils.fontFaceCss(textFontName, DataManager.instance().getItemsAbsoluteUrl(
                Settings.getGbsettingsSectionDetailTextfontUrl(mSectionId)));

        // One @font-face rule is built per style (title, subtitle, text), and each points at the
        // absolute URL of that style's configured font file.
        mainHtml = mainHtml.replace("[FONT-FACE]", String.format("%s\n%s\n%s\n", titleFontFaceCss, subtitleFontFaceCss,
                textFontFaceCss));
        mainHtml = mainHtml.replaceAll(Pattern.quote("[TITLEFONT]"), titleCssFont);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[SUBTITLEFONT]"), subtitleCssFont);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[TEXTFONT]"), textCssFont);

        // Font size//
        mainHtml = mainHtml.replaceAll(Pattern.quote("[FONTSIZE]"), mTextFontSize + "px");

        // Load Link color and changed it in the html code
        int linkColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));

        // Set background color
        int backgroundColor = 0;
        float backgroundOpacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[BACKGROUNDCOLOR]"),
                UiUtils.colorForCss(UiUtils.addOpacity(backgroundColor, backgroundOpacity)));

        int borderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDERCOLOR]"), UiUtils.colorForCss(borderColor));

        mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDER_WIDTH]"), BORDER_WIDTH + "px");

        int separatorColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[SEPARATORCOLOR]"), UiUtils.colorForCss(separatorColor));

        String separatorStyle = UiUtils.borderTypeForCss(Settings.getGbsettingsSectionsSeparatortype(mSectionId));
        mainHtml = mainHtml.replaceAll(Pattern.quote("[SEPARATORSTYLE]"), separatorStyle);

        // Replace the content
        mainHtml = mainHtml.replace("[CONTENT]", contentHtml);

        // Strip photo urls; the images are injected once downloaded
        if (photos != null) {
            // Photo URLs are removed from the final page so the WebView does not load them;
            // imageRetrieved inserts each image later from a local file.
            for (GBItemPhoto p : photos) {
                mainHtml = mainHtml.replaceAll(Pattern.quote(p.getUrl()), "");
            }
        }

        return mainHtml;
    }



    @Override
    public void imageRetrieved(String photoId, String absoluteUrl) {
        GBLog.i(TAG, "Image retrieved " + absoluteUrl);
        // The WebView may not exist yet if an image arrives before onCreateView, and in that case
        // the image is not shown.
        if (mWebView != null) {
            // Locale.US formats %d, so the digits stay ASCII on every device locale. The -1 is
            // passed through to the page's fadeIn function as is.
            String jsCommand = String.format(Locale.US, "javascript:fadeIn('%s', '%s', %d, %d);", photoId, "file://"
                    + absoluteUrl, FADE_IN_TIME, -1);
            GBLog.d(TAG, "Load image in Webview : " + jsCommand);
            mWebView.loadUrl(jsCommand);
        }
    }

    @Override
    public void onScroll(int oldY, int newY) {
        // These give the player's bottom edge relative to the top of the visible scroll area; for
        // example, a bottom of 600 at scroll 500 gives 100.
        int podcastPlayerBottom = mPlayer.getBottom() - newY;
        int oldPodcastPlayerBottom = mPlayer.getBottom() - oldY;

        ((SoundPodcastNewDetailActivity) getActivity()).onScroll(oldY, newY, podcastPlayerBottom);

        // The player UI is refreshed when its visible bottom moves from below the mini-player
        // height to above it, for example from 100 to 150 with a height of 120, which is when the
        // full player comes back into view. An exact match with the height does not trigger a
        // refresh.
        if (oldPodcastPlayerBottom < mMiniplayerHeight && podcastPlayerBottom > mMiniplayerHeight) {
            mPlayer.refreshUIWithoutPostingRunnable();
        }

        scrollYCurrentOld = oldY;
        scrollYCurrentNew = newY;
    }

    /**
     * Besides returning the last offset, this scrolls the view back to it.
     */
    public int getScrollYCurrentNew() {
        if (mScrollView != null) {
            mScrollView.scrollTo(0, scrollYCurrentNew);
        }
        return scrollYCurrentNew;
    }

    public int getScrollYCurrentOld() {
        return scrollYCurrentOld;
    }

    public int getPodcastPlayerBottom() {
        // Returns 3000 when there is no player or it has not been laid out yet, since a bottom of
        // 0 counts as not measured.
        return mPlayer == null || mPlayer.getBottom() == 0 ? 3000 : mPlayer.getBottom();
    }

    @Override
    public void onDeepLinkingFailed(String url) {
        IntentUtils.doActionView(getActivity(), url);
    }
}
