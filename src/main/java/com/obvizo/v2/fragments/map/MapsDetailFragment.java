/*
 * Shows one place in a scrolling page: a map banner, title, distance, address, a directions button
 * and an HTML description. The constructor puts the section id, place and ad flag into the
 * arguments, onCreate reads them back into fields, and onCreateView builds the views from them.
 * When PlacesMapFragment.position finds a position, a nested PlaceMapFragment is added in a
 * container whose id is this page's hash code. Scrolling is forwarded to a hosting
 * MapsDetailClassicActivity, and buildHtml is protected so that a subclass can supply another
 * description.
 */
package com.obvizo.v2.fragments.map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.MapsDetailClassicActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBGeolocManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.ObservableScrollView;
import com.obvizo.v2.views.ObservableWebView;

import java.util.regex.Pattern;

/**
 * Page of a place in MapsDetailClassicActivity (CLASSIC content template): its map as a banner
 * (the place's marker, the user's position), title, distance and address, a directions button
 * (from the user's last known position, as EventDetailFragment's) and the description. Links of
 * the description go to the app's deep links, else out.
 */
public class MapsDetailFragment extends Fragment implements ObservableWebView.OnScrollChangedCallback, GBLinksManager.DeepLinkListener {

	private static final String TAG = MapsDetailFragment.class.getSimpleName();
	/**
	 * Camera zoom level that PlaceMapFragment.onResume applies around the place's marker.
	 */
	private static final float PLACE_ZOOM = 15f;

	/**
	 * Protected so that subclasses such as MapsDetailGridFragment can read the section and the
	 * place when building their HTML.
	 */
	protected String mSectionId;
	protected GBMaps mPlace;
	private boolean mHasAdView;
	private ObservableScrollView mScrollView;

	public MapsDetailFragment() {
	}

	/**
	 * The values go into the arguments rather than into fields, so that a copy re-created through
	 * the empty constructor still finds them in onCreate.
	 */
	@SuppressLint("ValidFragment")
	public MapsDetailFragment(String pSectionId, GBMaps pPlace, boolean pHasAdView) {
		Bundle args = new Bundle();
		args.putString("section_id", pSectionId);
		args.putParcelable("place", pPlace);
		args.putBoolean("hasAdView", pHasAdView);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects arguments from the three-argument constructor or restored by the system;
		// hasAdView falls back to false when it is absent.
		Bundle args = getArguments();
		mSectionId = args.getString("section_id");
		mPlace = args.getParcelable("place");
		mHasAdView = args.getBoolean("hasAdView", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.maps_detail_fragment, container, false);
		mScrollView = (ObservableScrollView) v.findViewById(R.id.maps_scrollview);
		mScrollView.setOnScrollChangedCallback(this);
		// Must run after mScrollView is assigned. With clipping of the padding turned off, the
		// content can scroll up into the area kept under the navbar and the ad.
		setTopPadding(mHasAdView);
		mScrollView.setClipToPadding(false);
		// The list background colour with the section's opacity applied; the transparent web view
		// below lets it show through.
		v.findViewById(R.id.maps_detail_root).setBackgroundColor(UiUtils.addOpacity(
				Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId),
				Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId)));

		TextView title = (TextView) v.findViewById(R.id.map_title);
		title.setText(mPlace.getTitle());
		setFont(title, Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId), Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId),
				Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId));
		TextView distance = (TextView) v.findViewById(R.id.map_distance);
		String d = mPlace.getDistanceString();
		distance.setText(d);
		// The distance line takes no room when the place has no valid distance string.
		distance.setVisibility(Utils.isStringValid(d) ? View.VISIBLE : View.GONE);
		TextView address = (TextView) v.findViewById(R.id.map_subtitle);
		address.setText(mPlace.getAddress());
		// Distance and address share the subtitle font settings.
		for (TextView t : new TextView[] { distance, address }) {
			setFont(t, Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId), Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId),
					Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId));
		}

		// With no position, both the directions button and the map container are hidden, so no map
		// fragment is ever added.
		final LatLng position = PlacesMapFragment.position(mPlace);
		Button route = (Button) v.findViewById(R.id.event_trip);
		View mapContainer = v.findViewById(R.id.map_container);
		if (position == null) {
			route.setVisibility(View.GONE);
			mapContainer.setVisibility(View.GONE);
		} else {
			route.setText(Languages.getEventInfostrip());
			route.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showRoute();
				}
			});
			// an id of this page's own: every page of the pager has its map
			mapContainer.setId(hashCode());
			// The commit is asynchronous, so the map appears only once the transaction runs.
			getChildFragmentManager().beginTransaction().add(mapContainer.getId(), PlaceMapFragment.of(mPlace), "map").commit();
		}

		WebView web = (WebView) v.findViewById(R.id.maps_webview);
		web.setBackgroundColor(0x00000000);
		web.setWebViewClient(new CustomWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					// Internal deep links are tried first, and any other URL is opened with an
					// outside viewer. Returning true in every case, including after a logged
					// exception, keeps the web view from navigating by itself.
					if (!GBLinksManager.instance().launchInternalLinkChecking(getActivity(), MapsDetailFragment.this, url, mSectionId, false)) {
						IntentUtils.doActionView(getActivity(), url);
					}
				} catch (Exception e) {
					GBLog.w(TAG, "Cannot open " + url + ": " + e);
				}
				return true;
			}
		});
		web.loadDataWithBaseURL(null, buildHtml(), "text/html", "utf-8", null);
		return v;
	}

	/**
	 * The page of the description: the place's content in the detail's text font.
	 */
	protected String buildHtml() {
		// Fills the template's placeholders in turn. The viewport is fixed at scale 1, the font
		// face comes from the absolute URL of the text font, and [FONTSIZE] becomes "<size>px",
		// for example "16px" for size 16.
		String html = DataManager.instance().getStringFromResources(R.raw.event_description_html);
		String fontName = Settings.getGbsettingsSectionDetailTextfontFonttype(mSectionId);
		int size = Settings.getGbsettingsSectionDetailTextfontSize(mSectionId);
		html = html.replace("[VIEWPORT]", "width=device-width, user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1");
		html = html.replace("[FONT-FACE]", Utils.fontFaceCss(fontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailTextfontUrl(mSectionId))) + "\n");
		html = html.replaceAll(Pattern.quote("[TEXTFONT]"), Utils.fontCss(fontName, size, Settings.getGbsettingsSectionDetailTextfontColor(mSectionId),
				Settings.getGbsettingsSectionDetailTextfontAlign(mSectionId)));
		html = html.replaceAll(Pattern.quote("[FONTSIZE]"), size + "px");
		// A null content gives an empty description. Newlines become line breaks, so "a\nb"
		// becomes "a<br />b".
		String content = mPlace.getContent() != null ? mPlace.getContent() : "";
		return html.replace("[CONTENT]", content.replace("\n", "<br />"));
	}

	/**
	 * A colour or size of 0 leaves the layout's own value in place; the typeface is always
	 * replaced.
	 */
	private void setFont(TextView pView, int pColor, int pSize, String pFontUrl) {
		if (pColor != 0) {
			pView.setTextColor(pColor);
		}
		if (pSize != 0) {
			pView.setTextSize(pSize);
		}
		pView.setTypeface(DataManager.instance().getTypeface(pFontUrl));
	}

	/**
	 * Directions in the maps app or browser, from the user's last known position; nothing without
	 * one.
	 */
	private void showRoute() {
		// Without a last known position of the user, only a warning is logged and nothing opens.
		android.location.Location here = GBGeolocManager.getInstance().getLastLocation();
		if (here == null) {
			GBLog.w(TAG, "No position of the user for the directions");
			return;
		}
		// Fills the route URL resource with the user's latitude and longitude, as strings,
		// followed by the place's latitude and longitude.
		String url = getString(R.string.maps_route_url, String.valueOf(here.getLatitude()), String.valueOf(here.getLongitude()),
				mPlace.getLatitude(), mPlace.getLongitude());
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Top padding is the navbar height, plus the ad height when the page has an ad, so the first
	 * content starts below both.
	 */
	private void setTopPadding(boolean pHasAdView) {
		int top = getResources().getDimensionPixelSize(R.dimen.navbar_height);
		if (pHasAdView) {
			top += getResources().getDimensionPixelSize(R.dimen.ad_view_height);
		}
		mScrollView.setPadding(0, top, 0, 0);
	}

	@Override
	public void onScroll(int oldY, int newY) {
		// Any other host activity does not receive the scroll.
		if (getActivity() instanceof MapsDetailClassicActivity) {
			((MapsDetailClassicActivity) getActivity()).onScroll(oldY, newY);
		}
	}

	@Override
	public void onDeepLinkingFailed(String url) {
		IntentUtils.doActionView(getActivity(), url);
	}

	/**
	 * The map of one place: its marker with its info window open, the user's position shown.
	 */
	public static class PlaceMapFragment extends SupportMapFragment {

		/**
		 * The place travels in the arguments so that a re-created map can still find it.
		 */
		static PlaceMapFragment of(GBMaps pPlace) {
			PlaceMapFragment f = new PlaceMapFragment();
			Bundle args = new Bundle();
			args.putParcelable("place", pPlace);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onResume() {
			// When getMap returns null, or the place has no position, the map is left as it is.
			// clear() runs first so that each resume shows exactly one marker.
			GoogleMap map = getMap();
			GBMaps place = getArguments().getParcelable("place");
			LatLng position = PlacesMapFragment.position(place);
			if (map != null && position != null) {
				map.setMyLocationEnabled(true);
				map.clear();
				map.addMarker(new MarkerOptions().position(position).title(place.getTitle()).snippet(place.getAddress())).showInfoWindow();
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, PLACE_ZOOM));
			}
			super.onResume();
		}
	}
}
