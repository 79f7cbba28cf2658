/*
 * Shows a single tweet as themed HTML in a WebView, surrounded by icon images and reply and
 * retweet buttons. onCreate reads the section id and tweet from the arguments and builds the page
 * once. It fills a raw HTML template with the section's fonts and colours, then turns the tweet's
 * URLs, hashtags and mentions into anchors. onCreateView inflates and styles the views, and
 * onStart attaches the WebView clients, loads the stored page and sets the date text. onStart
 * therefore depends on the views created in onCreateView. Link taps go through GBLinksManager
 * first and fall back to opening the URL outside the app. Retweet results arrive at a listener
 * that shows a dialog.
 */
package com.obvizo.v2.fragments.twitter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.TweetReplyActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.models.GBTwitter;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;

import java.util.regex.Pattern;

public class TweetDetailFragment extends Fragment implements
	GBLinksManager.DeepLinkListener {

    static final String TAG = TweetDetailFragment.class.getSimpleName();

    // Arguments
    private String mSectionId;
    private GBTwitter mTweet;
    private boolean mIsRtl = false;

	private String htmlContent;

	// UI
	private WebView mWebView;
	private ImageView quoteIcon1;
	private ImageView quoteIcon2;
	private ImageView twitterIcon;
	private ImageButton replyButton;
	private ImageButton retweetButton;
	private TextView date;

	/**
	 * A newly built fragment has no arguments yet, so recoverBundle here normally gets null; the
	 * fields are read again in onCreate.
	 */
	public TweetDetailFragment() {
	    recoverBundle(getArguments());
	}

	/**
	 * The section id and tweet are stored in the arguments bundle rather than in fields, so they
	 * are read back in onCreate even after the fragment is re-created.
	 */
	public TweetDetailFragment(String sectionId, GBTwitter t) {
		Bundle args = new Bundle();
        args.putString("section_id", sectionId);
        args.putParcelable("tweet", t);
        setArguments(args);
	}

	/**
	 * A null bundle leaves mSectionId and mTweet unchanged.
	 */
	private void recoverBundle(Bundle b) {
        if(b != null){
            mSectionId = b.getString("section_id");
            mTweet = b.getParcelable("tweet");
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        recoverBundle(getArguments());
		// The arguments must be recovered before this line, because both the RTL flag and
		// formatHtml read mSectionId, and formatHtml also reads mTweet.
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
		// The page is built once per onCreate and reloaded unchanged on every onStart.
		htmlContent = formatHtml();
		GBLog.bigString(TAG, new StringBuilder(htmlContent));
	}

    @SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Init layout
		View v = inflater.inflate(R.layout.tweet_detail_classic_fragment, container, false);

		// Paddings
		int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
		// The section's four margins become the root view's padding.
		v.setPadding(marginLeft, marginTop, marginRight, marginBottom);


		// Main container
        ViewGroup mainContainer = (ViewGroup) v.findViewById(R.id.tweet_main_container);

        // The nine-patch arrow bitmap is tinted with the detail background colour after the detail
        // opacity is applied. setBackground is used from API 16 and setBackgroundDrawable below
        // that.
        Bitmap patch = DataManager.instance().getBitmapFromResources(R.drawable.block_arrow2);

	    if (Utils.hasJellyBean_API16()) {
            mainContainer.setBackground(UiUtils.getNinePatchColored(patch, UiUtils.addOpacity(Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId), Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId))));
        } else {
            mainContainer.setBackgroundDrawable(UiUtils.getNinePatchColored(patch, UiUtils.addOpacity(Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId), Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId))));
        }


        // Web view
		mWebView = (WebView) v.findViewById(R.id.tweet_webview);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		// setLayerType exists only from API 11, so older devices skip this software-layer switch.
		if (Utils.hasHoneycomb_API11()) {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}


        // Quote icon 1
		quoteIcon1 = (ImageView) v.findViewById(R.id.tweet_detail_quote1_icon);
	    // Each icon follows the same pattern: a base image, an optional texture and a colour from
	    // the section settings, combined by createTexturedOrColoredBitmap into the bitmap shown.
	    Bitmap bmpIcon1 = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsQuoteicon1ImageImageUrl(mSectionId));
	    Bitmap quoteIcon1Texture = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsQuoteicon1NormaltextureImageurl(mSectionId));
	    int quoteIcon1Color = Settings.getGbsettingsSectionsQuoteicon1Normalcolor(mSectionId);
		quoteIcon1.setImageBitmap(UiUtils.createTexturedOrColoredBitmap(bmpIcon1, quoteIcon1Texture, quoteIcon1Color));

		
		// Quote icon 2
		quoteIcon2 = (ImageView) v.findViewById(R.id.tweet_detail_quote2_icon);
	    Bitmap bmpIcon2 = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsQuoteicon2ImageImageUrl(mSectionId));
	    Bitmap quoteIcon2Texture = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsQuoteicon2NormaltextureImageurl(mSectionId));
	    int quoteIcon2Color = Settings.getGbsettingsSectionsQuoteicon2Normalcolor(mSectionId);
	    quoteIcon2.setImageBitmap(UiUtils.createTexturedOrColoredBitmap(bmpIcon2, quoteIcon2Texture, quoteIcon2Color));


		// Twitter icon
	    twitterIcon =  (ImageView) v.findViewById(R.id.tweet_detail_twitter_icon);
	    Bitmap bmpTweetIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsTwittericonImageImageUrl(mSectionId));
	    Bitmap tweetIconTexture = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsTwittericonNormaltextureImageurl(mSectionId));
	    int tweetIconColor = Settings.getGbsettingsSectionsTwittericonNormalcolor(mSectionId);
	    twitterIcon.setImageBitmap(UiUtils.createTexturedOrColoredBitmap(bmpTweetIcon, tweetIconTexture, tweetIconColor));

	    
	    // Reply
	    replyButton =  (ImageButton) v.findViewById(R.id.tweet_detail_reply_button);
	    Bitmap bmpReplyIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsReplyiconImageImageUrl(mSectionId));
	    Bitmap replyTexture = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsReplyiconNormaltextureImageurl(mSectionId));
	    int replyColor = Settings.getGbsettingsSectionsReplyiconNormalcolor(mSectionId);
	    replyButton.setImageBitmap(UiUtils.createTexturedOrColoredBitmap(bmpReplyIcon, replyTexture, replyColor));

	    // In a sandbox build reply only shows a toast. Otherwise it opens TweetReplyActivity,
	    // passing the tweet author's account as "destinataire" and the section id, with a
	    // bottom-to-top slide animation.
	    replyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(GBApplication.isSandboxApp()){
					Utils.showSandboxDisableFeatureToast();
				}else{
					Intent intent = new Intent(getActivity(), TweetReplyActivity.class);
					intent.putExtra("destinataire", mTweet.getAuthorAccount());
					intent.putExtra("sectionId", mSectionId);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.swipe_in_bottom_to_top, R.anim.stay_animation);
				}
			}
		});

	    // Retweet
	    retweetButton =  (ImageButton) v.findViewById(R.id.tweet_detail_retweet_button);
	    Bitmap bmpRetweetIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsRetweeticon2ImageImageUrl(mSectionId));
	    Bitmap retweetTexture = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsRetweeticon2NormaltextureImageurl(mSectionId));
	    int retweetColor = Settings.getGbsettingsSectionsRetweeticon2Normalcolor(mSectionId);
	    retweetButton.setImageBitmap(UiUtils.createTexturedOrColoredBitmap(bmpRetweetIcon, retweetTexture, retweetColor));

	    // When logged in, retweet runs an async task given "retweet" and the tweet's unformatted
	    // id, and reports to listener. When not logged in, it only starts the login flow, so the
	    // user has to tap again after logging in.
	    retweetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(GBApplication.isSandboxApp()){
					Utils.showSandboxDisableFeatureToast();
				}else{
					TwitterSharer twitterSharer = TwitterSharer.getInstance();
					if (twitterSharer.isLoggedOnTwitter()) {
						TwitterSharer.DoShareTwitterAsyncTask asyncTask = new TwitterSharer.DoShareTwitterAsyncTask(listener);
						asyncTask.execute(new String[]{"retweet", mTweet.getUnformattedId()});
					}else {
						twitterSharer.doLoginToTwitter(getActivity());
					}

				}
			}
		});

        // Date
        date = (TextView) v.findViewById(R.id.tweet_date);
        Typeface dateFont = DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId));
        int dateFontColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
        date.setTypeface(dateFont);
        date.setTextColor(dateFontColor);
        // In RTL sections the date is right-aligned to match the right-aligned CSS built in
        // formatHtml.
        if(mIsRtl){
        	date.setGravity(Gravity.RIGHT);
        }


		return (v);
	}

    @Override
    public void onStart() {
        // mWebView and date are the views found in onCreateView; onStart uses them without a null
        // check.
        mWebView.setWebChromeClient(new CustomWebChromeClient());
        mWebView.setWebViewClient(new CustomWebViewClient(){
          @Override
          public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
          }
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true on every path keeps the WebView from navigating itself.
            // GBLinksManager is tried first, and only when it returns false is the URL opened
            // externally. Any exception is logged, and the tap then does nothing.
            try {
            	if (!GBLinksManager.instance().launchInternalLinkChecking(getActivity(), TweetDetailFragment.this, url, mSectionId, false)) {
                    IntentUtils.doActionView(getActivity(), url);
                }

            } catch (Exception e) {
              GBLog.w(TAG, e.getMessage());
            }
            return (true);
          }
        });
        // The page has no base URL, so the font-face rules rely on the absolute URLs built in
        // formatHtml.
        mWebView.loadDataWithBaseURL(null, htmlContent,
                "text/html", "UTF-8", null);
        // The relative "ago" text is recomputed on each start, so it stays current when the screen
        // returns.
        date.setText(mTweet.getAgoString());
        super.onStart();
    }
    
    /**
     * Reads the tweet_html template and replaces its placeholders one by one: viewport, font
     * faces, text and link fonts, link colour, and finally the converted tweet content.
     */
    private String formatHtml(){
    	
		String mainHtml = DataManager.instance().getStringFromResources(
				R.raw.tweet_html);
		mainHtml = mainHtml.replace(
				"[VIEWPORT]",
				String.format(
						"width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1",
						"device-width"));


        // Set the font depending on item and settings

        // Item
        String textFontName;
        String textFontUrl;
        int textFontSize;
        int textFontColor;

        // Link
        String linkFontName;
        String linkFontUrl;
        int linkFontSize;
        int linkFontColor;
        int linkColor;

        // Css rules
        String textCssFont;
        String textFontFaceCss;
        String linkCssFont;
        String linkFontFaceCss;

        // Fonts
        textFontName = Settings.getGbsettingsSectionsTitlefontFonttype(mSectionId);
        textFontUrl = Settings.getGbsettingsSectionsTitlefontUrl(mSectionId);
        textFontColor = Settings.getGbsettingsSectionsTitlefontColor(mSectionId);
        // Title and link sizes are scaled by 1.5 and truncated; for example, 14 becomes 21 and 15
        // becomes 22 (from 22.5).
        textFontSize = (int)(Settings.getGbsettingsSectionsTitlefontSize(mSectionId) * 1.5f);
        textCssFont = Utils.fontCss(textFontName, textFontSize, textFontColor);
        textFontFaceCss = Utils.fontFaceCss(textFontName, DataManager.instance().getItemsAbsoluteUrl(textFontUrl));

        linkColor = Settings.getGbsettingsSectionsLinkfontColor(mSectionId);
        linkFontName = Settings.getGbsettingsSectionsLinkfontFonttype(mSectionId);
        linkFontUrl = Settings.getGbsettingsSectionsLinkfontUrl(mSectionId);
        linkFontColor = Settings.getGbsettingsSectionsLinkfontColor(mSectionId);
        linkFontSize = (int)(Settings.getGbsettingsSectionsLinkfontSize(mSectionId) * 1.5f);
        linkCssFont = Utils.fontCss(linkFontName, linkFontSize,linkFontColor);
        linkFontFaceCss = Utils.fontFaceCss(linkFontName, DataManager.instance().getItemsAbsoluteUrl(linkFontUrl));

        // For RTL the two font rules are rebuilt with a "right" argument, replacing the versions
        // built just above.
        if (mIsRtl) {
        	linkCssFont = Utils.fontCss(linkFontName, linkFontSize,linkFontColor,"right");
        	textCssFont = Utils.fontCss(textFontName, textFontSize,textFontColor,"right");
        }

        // Set fonts
        // Font Face first
        mainHtml = mainHtml.replace("[FONT-FACE]", String.format(
                "%s\n%s", textFontFaceCss, linkFontFaceCss));
        // Pattern.quote makes the square brackets in the placeholder match literally instead of
        // forming a regex character class.
        mainHtml = mainHtml.replaceAll(Pattern.quote("[TEXTFONT]"), textCssFont);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[LINKFONT]"),linkCssFont);

        // Set link color
        mainHtml = mainHtml.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));
        
        // Set content
        String contentHtml = escapeMarkup(mTweet.getContent());
        
		
		//Link
		contentHtml = contentHtml.replaceAll(
		  "([-a-zA-Z0-9@:%_\\+.~#?&//=]{2,256}\\.[a-z]{2,4}\\b(\\/?[-a-zA-Z0-9@:%_\\+.~#?&//=]*)?)",
		  "<a href=\"$1\">$1</a>");
		
		//Hashtag (not within a link made above: no "</a>" follows before the next tag)
		contentHtml = contentHtml.replaceAll(
		  "#([a-zA-Z0-9_-]+)(?![^<]*</a>)",
		  "<a href=\"https://twitter.com/#!/search/%23$1\">#$1</a>");
		

		//Username (not within a link either)
		contentHtml = contentHtml.replaceAll(
		  "@([a-zA-Z0-9_]+)(?![^<]*</a>)",
		  "<a href=\"https://twitter.com/#!/$1\">@$1</a>");
		

		// replace is used rather than replaceAll, so a "$" or backslash in the tweet text is
		// inserted literally.
		mainHtml = mainHtml.replace("[CONTENT]",contentHtml);

        return(mainHtml);
  }

    /**
     * Only angle brackets are escaped; other characters pass through unchanged.
     */
    private static String escapeMarkup(String text) {
        return text.replace("<", "&lt;").replace(">", "&gt;");
    }

    @Override
    public void onDeepLinkingFailed(String url) {
    	// When deep-link handling fails, the same external fallback used for ordinary links opens
    	// the URL.
    	IntentUtils.doActionView(getActivity(), url);
    }

	/**
	 * Both callbacks show a single-button dialog built on getActivity(); once the screen is left,
	 * the outcome is not shown.
	 */
	TwitterSharer.TwitterSharerListener listener = new TwitterSharer.TwitterSharerListener() {

		@Override
		public void tweetSuccessfull() {
            if (getActivity() == null) {
                return;
            }

            AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
            // Both dialogs show only a localised title and an OK button that dismisses the dialog.
            ad.setTitle(Languages.getSuccessTitle());
            ad.setNeutralButton(getString(R.string.ok_string),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            ad.show();

		}

		@Override
		public void tweetError() {
            if (getActivity() == null) {
                return;
            }

            AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
            ad.setTitle(Languages.getErrorTitle());
            ad.setNeutralButton(getString(R.string.ok_string),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            ad.show();

		}
	};
	
}
