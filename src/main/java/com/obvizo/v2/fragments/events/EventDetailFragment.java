/*
 * Builds the detail page for one event in a section. The constructor packs the section id, the
 * event and an ad flag into the arguments; onCreate restores them and reads per-section settings
 * and the bar heights; onCreateView then inflates the layout and styles each part from Settings.
 * The description is shown in a WebView filled from an HTML template by formatHtml, with link taps
 * routed through GBLinksManager and iframes overlaid once the page has loaded. When the event has
 * usable coordinates, a map fragment is added whose location listener writes userLocation, which
 * the route button later reads. Scrolls are forwarded to the host activity, and onAdRetrieved
 * widens the top padding once an ad appears.
 */
package com.obvizo.v2.fragments.events;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.EventDetailActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.ObservableScrollView;
import com.obvizo.v2.views.ObservableWebView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.regex.Pattern;

/**
 * Acts as the deep-link listener passed to GBLinksManager and as the scroll callback of the scroll
 * view.
 */
public class EventDetailFragment extends Fragment implements GBLinksManager.DeepLinkListener, ObservableWebView.OnScrollChangedCallback {
	
	/**
	 * Also used by the static EventMapFragment for its log message.
	 */
	final static String TAG = EventDetailFragment.class.getSimpleName();

	/**
	 * Pixel heights read once in onCreate; their sum is the scroll view's top padding when an ad
	 * is shown.
	 */
	private int navbarHeight;
	private int adviewHeight;
	
	/**
	 * Restored from the "event" argument; onCreateView reads it without a null check, so the
	 * arguments must carry an event.
	 */
	private GBEvent mEvent;
	
	private String mSectionId;
	/**
	 * Read in onCreate from the section settings; when true, text gravity switches to the right
	 * and the HTML alignment is forced to "right".
	 */
	private boolean mIsRtl = false;
	private boolean mHasAdView;
	
	private GoogleMap mMap;

	/**
	 * Kept so onAdRetrieved can change the padding after the view exists; it stays null until
	 * onCreateView has run.
	 */
	private ObservableScrollView scrollView;

	/**
	 * Written by EventMapFragment's location listener; while it is null, the route button does
	 * nothing.
	 */
	protected Location userLocation;
	
	//empty ctor for manual instantiation
	public EventDetailFragment()
	{
		recoverBundle(getArguments());
	}
	
	//filled ctor for fragment instantiation
	public EventDetailFragment(String sectionId, GBEvent event, boolean hasAdView) {
		// These keys must match the ones recoverBundle reads.
		Bundle bd = new Bundle();
		bd.putBoolean("hasAdView", hasAdView);
		bd.putString("section_id", sectionId);
		bd.putParcelable("event", event);
		this.setArguments(bd);
	}
	
	/**
	 * A null bundle leaves every field at its default: mHasAdView false, mSectionId and mEvent
	 * null.
	 */
	protected void recoverBundle(Bundle b) {
		if ( b != null ) {
    	
			mHasAdView = b.getBoolean("hasAdView", false);
			mSectionId = b.getString("section_id");
			mEvent = b.getParcelable("event");

		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Arguments are read here rather than in a constructor, so both freshly set arguments and
		// those restored on recreation are picked up.
		recoverBundle(getArguments());
		
		// Must come after recoverBundle, because it needs mSectionId.
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);

		Resources res = getResources();
		navbarHeight = res.getDimensionPixelSize(R.dimen.navbar_height);
		adviewHeight = res.getDimensionPixelSize(R.dimen.ad_view_height);
	}	
	
	
	@Override
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.event_detail_fragment, container, false);
		
		scrollView = (ObservableScrollView) v.findViewById(R.id.event_scrollview);
		LinearLayout eventRoot = (LinearLayout) v.findViewById(R.id.event_detail_root);
		eventRoot.setBackgroundColor(UiUtils.addOpacity(
				Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId), 
				Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId)
				));
		
		scrollView.setOnScrollChangedCallback(this);
		
		Resources res = getResources();
		int top = navbarHeight;
		GBLog.d(TAG, "!!! onCreateView mHasAdView = " + mHasAdView );
		// Example: a 50px navbar and a 50px ad give 100px of top padding, or 50px without an ad.
		top += (mHasAdView ? adviewHeight : 0);
		scrollView.setPadding(0, top, 0, 0);
		// With clipping off, the content scrolls under the padded area instead of being cut at it.
		scrollView.setClipToPadding(false);


		// The same margin pads the card on three sides and is taken from both edges when sizing
		// the map.
		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);

		View parent = v.findViewById(R.id.event_rl_parent);
		parent.setPadding(marginLeft, marginLeft, marginLeft, 0);
		
		//borders
		int borderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
		v.findViewById(R.id.cell_border_left).setBackgroundColor(borderColor);
		v.findViewById(R.id.cell_border_top).setBackgroundColor(borderColor);
		v.findViewById(R.id.cell_border_right).setBackgroundColor(borderColor);
		v.findViewById(R.id.cell_border_bottom).setVisibility(View.GONE);

		ImageView mIcon = (ImageView) v.findViewById(R.id.event_icon);
		// With thumbnails on, the event image loads into the icon, and the section's default
		// thumbnail is passed as the fallback bitmap.
		if(Settings.getGbsettingsSectionsShowthumb(mSectionId))
		{
			Bitmap defaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(mSectionId));
			DataManager.instance().loadItemImage(mEvent.getThumbnail(), mIcon,defaultIcon);
		}
		else
		{
			mIcon.setVisibility(View.GONE);
		}
		
		TextView mTitle = (TextView) v.findViewById(R.id.event_title);
		mTitle.setText(mEvent.getTitle());
		mTitle.setTextColor(Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId));
		mTitle.setTextSize(Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId));
		mTitle.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId)));
		
		// The subtitle style is shared by the address, the dates and the website link.
		int subtitleColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
		int subtitleSize = Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId);
		Typeface subtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId));
		
		TextView mAddress = (TextView) v.findViewById(R.id.event_address);
		mAddress.setText(mEvent.getAddress());
		mAddress.setTextColor(subtitleColor);
		mAddress.setTextSize(subtitleSize);
		mAddress.setTypeface(subtitleTypeface);
		
		
		TextView mDates = (TextView) v.findViewById(R.id.event_subtitle);
		mDates.setText(mEvent.getDates());
		mDates.setTextColor(subtitleColor);
		mDates.setTextSize(subtitleSize);
		mDates.setTypeface(subtitleTypeface);
		
		// The timeline style is shared by the description heading and the map heading.
		int sectionTitleColor = Settings.getGbsettingsSectionsTimelinefontColor(mSectionId);
		int sectionTitleSize = Settings.getGbsettingsSectionsTimelinefontSize(mSectionId);
		Typeface sectionTitleTf = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTimelinefontFonturl(mSectionId));
		
		TextView mDescriptionTitle = (TextView) v.findViewById(R.id.event_description_title);
		mDescriptionTitle.setText(Languages.getEventDescriptionTitle());
		mDescriptionTitle.setTextColor(sectionTitleColor);
		mDescriptionTitle.setTextSize(sectionTitleSize);
		mDescriptionTitle.setTypeface(sectionTitleTf);
	
		// This drawable is reused later as the map heading's background.
		Drawable descriptionDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsTimelinebackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsTimelinebackgroundcolor(mSectionId));
		mDescriptionTitle.setBackgroundDrawable(descriptionDrawable);
		

		String content = mEvent.getContent();
		// The WebView is only set up and loaded when the event has non-empty content.
		if (content != null && content.length() > 0) {
			WebView mDescriptionText = (WebView) v.findViewById(R.id.event_description_text);
			// HTML ignores raw newlines, so they are turned into line breaks before the content
			// goes into the template.
			content = content.replace("\n", "<br />");
			String baseHtml = formatHtml();
			String html = baseHtml.replace("[CONTENT]", content) ;


			// A fully transparent background lets the root's section colour show through the page.
			mDescriptionText.setBackgroundColor(0x00000000);
			mDescriptionText.setVisibility(View.VISIBLE);
			
			mDescriptionText.setWebViewClient(new CustomWebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
		        	// Runs after the page has finished loading, so the iframes have the sizes and
		        	// offsets that the overlay script measures.
		        	handleIframes(view);
					super.onPageFinished(view, url);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

		        	// Empty URLs are ignored. Otherwise GBLinksManager tries the link as an
		        	// internal one first, and on false the URL is opened as an outside view; an
		        	// exception is only logged. Returning true always stops the WebView from
		        	// navigating itself.
		        	if (url != null && url.length() > 0) {
	        			GBLog.d(TAG, "override url: " + url);

	        			try {
		        		if( !GBLinksManager.instance().launchInternalLinkChecking(getActivity(), EventDetailFragment.this, url, mSectionId, false))
		        			IntentUtils.doActionView(getActivity(), url);
	        			} catch (Exception e) {
							GBLog.w(TAG, e.getMessage());
						}
		        	}
		        	return true;
				}
		    });
		    
			mDescriptionText.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
			
		}
		
		// Declared final so the click listener can capture it.
		final String websiteUrl = mEvent.getEventUrl();
		if(websiteUrl != null && websiteUrl.length() > 0){
			TextView website = (TextView) v.findViewById(R.id.event_website);
			website.setText(Languages.getEventWebsite());
			website.setTextColor(subtitleColor);
			website.setTextSize(subtitleSize);
			website.setTypeface(subtitleTypeface);
			website.setVisibility(View.VISIBLE);
			website.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteUrl));
					startActivity(browserIntent);
				}
			});
			
		}
		
		final String phoneNumber = mEvent.getPhoneNumber();
		if(phoneNumber != null && phoneNumber.length() > 0){
			Button telBtn = (Button) v.findViewById(R.id.event_tel);
			telBtn.setText(phoneNumber);
			initButton(R.drawable.event_tel_icon, telBtn);
			telBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Dials the event's phone URL form, not the text shown on the button.
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(mEvent.getPhoneNumberUrl()));
					startActivity(callIntent);
				}
			});
		}
		
		String latitude = mEvent.getLatitude();
		String longitude = mEvent.getLongitude();
		// The map and route button appear only when both coordinates are non-empty and neither is
		// exactly "0". For example, "51.5"/"0" is skipped, but "0.0" would pass this check.
		if ( latitude != null && longitude != null &&
			 latitude.length() > 0 && longitude.length() > 0 &&
		     (! latitude.equals("0") ) && 
		     (! longitude.equals("0") )) {
			
			Button tripBtn = (Button) v.findViewById(R.id.event_trip);
			tripBtn.setText(Languages.getEventInfostrip());
			initButton(R.drawable.event_trip_icon, tripBtn);
			tripBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(userLocation != null)
					{		
						// The route URL format takes four values in this order: user latitude,
						// user longitude, event latitude, event longitude.
						String url = getString (R.string.maps_route_url, 
							     String.valueOf(userLocation.getLatitude()),
							     String.valueOf(userLocation.getLongitude()), 
							     mEvent.getLatitude(), 
							     mEvent.getLongitude());
						
						GBLog.d(null, "!!! routeUrl = " +  url);
						Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()) );
						startActivity(browseIntent);

					}
				}
			});
			TextView mapTitle = (TextView) v.findViewById(R.id.event_map_title);
			mapTitle.setVisibility(View.VISIBLE);
			mapTitle.setText(Languages.getEventMapTitle());
			mapTitle.setTextColor(sectionTitleColor);
			mapTitle.setTextSize(sectionTitleSize);
			mapTitle.setTypeface(sectionTitleTf);
			mapTitle.setBackgroundDrawable(descriptionDrawable);
			if (mIsRtl) mapTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			
			
			RelativeLayout mapContainer = (RelativeLayout) v.findViewById(R.id.map_container);
			mapContainer.setVisibility(View.VISIBLE);
			// The map is a square of the screen width minus both margins; for example, 1080px wide
			// with a 20px margin gives 1040x1040.
			int size = res.getDisplayMetrics().widthPixels-marginLeft*2;
			
			mapContainer.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			addMap(mapContainer);
		}
		
		if (mIsRtl) {
			eventRoot.setGravity(Gravity.RIGHT);
			mTitle.setGravity(Gravity.RIGHT);
			mAddress.setGravity(Gravity.RIGHT);
			mDates.setGravity(Gravity.RIGHT);
			mDescriptionTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}

		return v;
	}
	
	/**
	 * Loads the raw HTML template and fills its placeholders from the section's text-font
	 * settings. Plain replace is used for literal tokens; replaceAll needs Pattern.quote because
	 * the square brackets in the tokens are regex metacharacters.
	 */
	private String formatHtml() {
		String html = DataManager.instance().getStringFromResources(R.raw.event_description_html);
		
		// Fills the viewport meta with device width and a fixed scale of 1, which stops the page
		// from zooming.
		html = html.replace("[VIEWPORT]", String.format( "width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1" , "device-width"));
		
		String fontName = Settings.getGbsettingsSectionDetailTextfontFonttype(mSectionId);
		
		int fontColor = Settings.getGbsettingsSectionDetailTextfontColor(mSectionId);
		
		// RTL sections ignore the configured alignment.
		String align = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailTextfontAlign(mSectionId);
				
		String fontCss = Utils.fontCss(fontName, Settings.getGbsettingsSectionDetailTextfontSize(mSectionId),
									   fontColor,
									   align);
		
		// The font file URL is made absolute through DataManager before it goes into the
		// @font-face rule.
		String fontFaceCss = Utils.fontFaceCss(fontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailTextfontUrl(mSectionId)));

		html = html.replace("[FONT-FACE]", String.format("%s\n", fontFaceCss));
		html = html.replaceAll(Pattern.quote("[TEXTFONT]"), fontCss);
		html = html.replaceAll(Pattern.quote("[FONTSIZE]"), Settings.getGbsettingsSectionDetailTextfontSize(mSectionId) + "px");
		
		
		return html;
		
	}
	
	// Overlays each iframe with a transparent link so taps on it open the iframe source
	private void handleIframes(WebView webV){
		
		// A javascript: URL runs this script in the loaded page. It first hides any overlay links
		// from earlier runs (class labonnette). Then, for each iframe, it adds a transparent div
		// with the iframe's size and offsets inside a link to iframe.src, and appends it to the
		// iframe's offset parent. Taps then land on the link and reach shouldOverrideUrlLoading.
		String js =	"javascript:"
				+ "var listLaBonnette = document.getElementsByClassName('labonnette');"
				+ "for (var i = 0, l = listLaBonnette.length; i < l; i++) {"
				+ "   var labonnette = listLaBonnette[i];"
				+ "   labonnette.style.display = 'none';"
				+ "}"
				+ "var iframes = document.getElementsByTagName('iframe');"
				+ "for (var i = 0, l = iframes.length; i < l; i++) {"
				+ "   var iframe = iframes[i],"
				+ "   a = document.createElement('a');"
				+ "   a.setAttribute('href', iframe.src);"
				+ "   a.setAttribute('class', 'labonnette');"
				+ "   d = document.createElement('div');"
				+ "   d.style.width = iframe.offsetWidth + 'px';"
				+ "   d.style.height = iframe.offsetHeight + 'px';"
				+ "   d.style.top = iframe.offsetTop + 'px';"
				+ "   d.style.left = iframe.offsetLeft + 'px';"
				+ "   d.style.position = 'absolute';"
				+ "   d.style.opacity = '0';"
				+ "   d.style.filter = 'alpha(opacity=0)';"
				+ "   d.style.background = 'black';"
				+ "   a.appendChild(d);"
				+ "   iframe.offsetParent.appendChild(a);"
				+ "}";
		webV.loadUrl(js);
				
			}	
	
	/**
	 * Gives a detail button its background from the event_action_button bitmap, combined with the
	 * section's texture or colour. It sets the icon, tinted with the icon colour and sized from
	 * dimens, as the left compound drawable, and uses the same colour for the text. The button
	 * stays hidden unless this runs.
	 */
	private void initButton(int ressource, Button btn) {
		
		int color = Settings.getGbsettingsSectionDetailButtonbackgroundcolor(mSectionId);
		String textureUrl = Settings.getGbsettingsSectionDetailButtonbackgroundtextureImageurl(mSectionId);
		
		Bitmap background_ressource = DataManager.instance().getBitmapFromResources(R.drawable.event_action_button);
		Bitmap background_texture = DataManager.instance().getSettingsBitmap(textureUrl);
				
		Bitmap background =  UiUtils.createTexturedOrColoredBitmap(background_ressource, background_texture, color);
		Resources res = getResources();
		btn.setBackgroundDrawable(new BitmapDrawable(res, background)); 
		
		// The colour variable is reused: from here on it holds the icon colour, which also becomes
		// the text colour.
		color  = Settings.getGbsettingsSectionDetailButtoniconcolor(mSectionId);
		
		Bitmap bitmap = DataManager.instance().getBitmapFromResources(ressource);
		bitmap = UiUtils.createColoredBitmap(bitmap, color);		
		BitmapDrawable dr = new BitmapDrawable(res, bitmap);
		
		int dr_w = res.getDimensionPixelSize(R.dimen.event_detail_icon_w);
		int dr_h = res.getDimensionPixelSize(R.dimen.event_detail_icon_h);
		// Compound drawables set with setCompoundDrawables need explicit bounds, or they are drawn
		// at zero size.
		dr.setBounds(0, 0, dr_w, dr_h);
		btn.setCompoundDrawables(dr, null, null, null);
		btn.setVisibility(View.VISIBLE);
		
		btn.setTextColor(color);
		
	}
	/**
	 * Gives the container an id equal to this fragment's hashCode, so the transaction has a
	 * target; the tag uses the same value. The map is added through the activity's fragment
	 * manager and is given this page and the event before the commit.
	 */
	private void addMap(RelativeLayout mapContainer) {
		mapContainer.setId(hashCode());
		EventMapFragment mapFragment = new EventMapFragment();
		mapFragment.mDetail = this;
		mapFragment.mEvent = mEvent;
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.add(mapContainer.getId(), mapFragment, "map" + hashCode());
		ft.commit();
	}
	
	// Static: the support library refuses to add a fragment of a non-static inner class. addMap
	// gives it its page (for the user's position) and event.
	public static class EventMapFragment extends SupportMapFragment{
		/**
		 * Set by addMap before the transaction commits; onResume skips all map setup while either
		 * of these is null.
		 */
		private EventDetailFragment mDetail;
		private GBEvent mEvent;
		private GoogleMap mMap;

		@Override
		public void onResume() {

			// getMap can return null when the map is not ready; in that case only a warning is
			// logged.
			mMap = getMap();

			if ( mMap !=null && mEvent != null && mDetail != null) {

				// The my-location layer must be on for the location-change listener to receive
				// fixes.
				mMap.setMyLocationEnabled(true);


				mMap.setOnMyLocationChangeListener(new com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener() {

					@Override
					public void onMyLocationChange(Location newLocation) {

						mDetail.userLocation = newLocation;	

					}
				});

				// The coordinate strings were already checked in onCreateView before this fragment
				// was added; they are parsed here as floats.
				float longitude = Float.valueOf(mEvent.getLongitude()).floatValue();
				float latitude = Float.valueOf(mEvent.getLatitude()).floatValue();
				String location = mEvent.getTitle();
				String adress =  mEvent.getAddress(); 

				LatLng POI = new LatLng(latitude, longitude);

				Marker marker = mMap.addMarker(new MarkerOptions().position(POI).title(location).snippet(adress)) ;
				// Opens the marker's title and address popup right away, without a tap.
				marker.showInfoWindow();
				// Centres on the event at zoom level 14, without animation.
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(POI, 14f));
							
			}
			else
			{
				GBLog.w(TAG, "Map is null");
			}

			// The parent onResume runs after the map setup.
			super.onResume();

		}
	}

	/**
	 * Casts the host, so this fragment must live inside an EventDetailActivity.
	 */
	@Override
	public void onScroll(int oldY, int newY) {
		((EventDetailActivity) getActivity()).onScroll(oldY,newY);
	}
	
	/**
	 * Applies the same padding that onCreateView uses when the ad flag is set, for ads that arrive
	 * after the view was built.
	 */
	public void onAdRetrieved() {
		if ( scrollView != null )
			scrollView.setPadding(0, navbarHeight + adviewHeight, 0, 0);
	}
	
	/**
	 * Called when GBLinksManager cannot resolve a deep link; the URL is then opened as an outside
	 * view.
	 */
	@Override
	public void onDeepLinkingFailed(String url) {

		IntentUtils.doActionView(getActivity(), url);

	}
}
