/*
 * Shows a list of events as markers on a Google map and opens a detail screen when a marker's info
 * window is tapped. onResume fetches the map, so refreshEventPoints draws only after onResume has
 * run and getMap returned a map. A refresh clears the old markers and adds one per located event,
 * recording each in mCurrentMarkers under the event id. It also requests each event's pin image.
 * When DataManager answers through imageRetrieved, updateMarker finds the keeper by id and swaps
 * in a scaled, coloured icon, while the bounds fields gathered during the refresh decide where the
 * camera lands.
 */
package com.obvizo.v2.fragments.events;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.lifeinsideuk2.R;
import com.obvizo.v2.activities.EventDetailActivity;
import com.obvizo.v2.activities.EventDetailMapActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.GBMapMarkerKeeper;
import com.obvizo.v2.utils.UiUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventMapListFragment extends SupportMapFragment implements IDataManager.ImageListener, GoogleMap.InfoWindowAdapter {
	private static String TAG = EventMapListFragment.class.getSimpleName();

	private GoogleMap mMap;
	
	/**
	 * The minimums start above any valid coordinate and the maximums below it, so the first point
	 * sets all four; refreshEventPoints resets them before each redraw.
	 */
	private float latMin = 160.0f;
	private float lgMin =  160.0f;	
		
	private float latMax = -160.0f; 
	private float lgMax  = -160.0f; 
	private String mSectionId = "";
	
	/**
	 * Stays -1 until refreshEventPoints stores the caller's index, which is then sent to the
	 * detail screen as "subsectionIndex".
	 */
	private int mSubsectionIndex = -1;
	
	/**
	 * Pixel density used by createScaledPin to size pin icons; set in onResume.
	 */
	private float screenDensity = 1;
	
	/**
	 * A map that will be used to keep all the markers referenced
	 */
	private Map<String, GBMapMarkerKeeper> mCurrentMarkers = new LinkedHashMap<String, GBMapMarkerKeeper>();
	
	public EventMapListFragment()
	{
		super();
	}
	
	public EventMapListFragment(String pSectionId) {
		super();
		mSectionId = pSectionId;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onResume()
    {
    	screenDensity =  getResources().getDisplayMetrics().density;
    	// A density below 1 truncates to 0 here and is replaced by 1, e.g. 0.75 becomes 1, while
    	// 1.5 is kept as 1.5.
    	screenDensity = (int) screenDensity == 0 ? 1 : screenDensity;
    	
        // When getMap returns null, no click listener is set and mMap stays null, so later
        // refreshes only log.
        mMap = getMap();
        if (mMap != null)
        {
        	mMap.setMyLocationEnabled(true);
        	mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					//Get marker from hashMap
					if (mCurrentMarkers != null)
					{
						GBMapMarkerKeeper gbMapMarkerWrapper = null;
						// The tapped marker is found by a linear scan comparing marker objects,
						// since the map is keyed by event id, not by marker.
						for (GBMapMarkerKeeper keeper : mCurrentMarkers.values()) {
							if (marker.equals(keeper.getMarker())) {
								gbMapMarkerWrapper = keeper;
								break;
							}
						}
						
						if (gbMapMarkerWrapper != null)
						{
							//Start EventDetail
							SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
							Intent i;
							// Only AGENDA_DETAIL_BANNER opens the map-based detail screen; the
							// classic template and any other value open EventDetailActivity.
							if(type == SettingsConstants.TemplateType.AGENDA_DETAIL_CLASSIC)
								i = new Intent(getActivity(), EventDetailActivity.class);
							else if(type == SettingsConstants.TemplateType.AGENDA_DETAIL_BANNER)
								i = new Intent(getActivity(), EventDetailMapActivity.class);
							else
								i = new Intent(getActivity(), EventDetailActivity.class);
							
							//Create item list
							ArrayList<GBEvent> eventClicked = new ArrayList<GBEvent>(1);                 
							// Only the tapped event goes into "items", while "selectedItem"
							// carries its position in the full events list, not in this
							// one-element list.
							eventClicked.add(gbMapMarkerWrapper.getEvent());             
							i.putParcelableArrayListExtra("items", eventClicked);             

							i.putExtra("subsectionIndex", mSubsectionIndex);             
							i.putExtra("selectedItem", gbMapMarkerWrapper.getItemPositionInList());
							i.putExtra("sectionIndex", mSectionId);             
							final Activity activity = getActivity();
							GBLog.w(TAG, activity.getClass().getName());
							activity.startActivity(i);
							activity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
						}
					}
				}
        	});
        }
        else
        {
        	GBLog.w(TAG, "Map is null");
        }
        
		super.onResume();
    }
    
	/**
	 * Widens the running bounding box so that it includes one more point.
	 */
	private void setMaxAndMinLatAndLg(float lat, float lg)
	{
        latMax = Math.max( lat, latMax );
        latMin = Math.min( lat, latMin );
        lgMax  = Math.max( lg, lgMax );
        lgMin  = Math.min( lg, lgMin );
	}	
	
	
	/**
	 * Replaces every marker with those for eventsList and frames them with the camera; without a
	 * map from onResume it only logs.
	 */
	public void refreshEventPoints(final List<GBEvent> eventsList, int subsectionIndex)
	   {
	      if (mMap!=null)
	      {
	    	  mSubsectionIndex = subsectionIndex;
	    	  // The map markers and the keeper map are cleared together so that a click or image
	    	  // callback can't match a marker from an earlier list.
	    	  mMap.clear();
	    	  mCurrentMarkers.clear();
	          latMin = 160.0f;
	          lgMin =  160.0f;        		  	    			 
	          			
	          latMax = -160.0f; 
	          lgMax  = -160.0f; 
	          
	          if (eventsList == null || eventsList.size() == 0)
	          {
	        	  GBLog.w(TAG, "No places to draw");
	        	  return;
	          }
	          
	          final int nbPoints = eventsList.size();

	          
	          mMap.setInfoWindowAdapter(this); 
	          
	          for (int i = 0; i < nbPoints; i++)
	          {
	        	  GBEvent place = eventsList.get(i);
	        	  // An event without a position gets no marker.
	        	  if (place.getLatitude() == null || place.getLongitude() == null) continue;
	        	 
	        	  float longitude = Float.valueOf(place.getLongitude());		          
	        	  float latitude = Float.valueOf(place.getLatitude());		          
	        	  // A position of exactly (0, 0) is treated as missing and gets no marker.
	        	  if(!(latitude == 0 && longitude == 0)) {
		        	  LatLng POI = new LatLng(latitude, longitude);

		        	  // A repeated event id keeps only its first marker, so the stored list
		        	  // position is that of the first occurrence.
		        	  if (mCurrentMarkers.get(place.getId()) == null)
		        	  {
		        		  Marker marker = mMap.addMarker(new MarkerOptions()
		        		  	.position(POI)
		        		  	.title(place.getTitle())
		        		  	.snippet(place.getAddress()));
		        		  
		        		  // i is the event's index in eventsList, skipped events included, and the
		        		  // click listener passes it on as "selectedItem".
		        		  GBMapMarkerKeeper markerKeeper = new GBMapMarkerKeeper(marker, place.getId(), i, place.getPinIconUrl(), place.getPinIconColor(), place);
		        		  mCurrentMarkers.put(place.getId(), markerKeeper);
		        		  
		        		  setMaxAndMinLatAndLg(latitude, longitude);
				        
		        		  // The pin image arrives later through imageRetrieved; until then the
		        		  // marker shows the default pin.
		        		  DataManager.instance().getItemPhoto(place.getId(), place.getPinIconUrl(), this, -1, -1);
		        	  }
	        	  }
	          }
	          
	          // When every event was skipped, the bounds still hold the inverted start values: the
	          // camera stays as it is.
	          if (mCurrentMarkers.isEmpty()) return;
	          // Southwest comes from the minimums, northeast from the maximums; points (51.5,
	          // -0.1) and (52.2, 0.1) give southwest (51.5, -0.1) and northeast (52.2, 0.1).
	          final LatLngBounds latLngBounds = new LatLngBounds(new LatLng(latMin, lgMin), new LatLng(latMax, lgMax));
	          GBLog.d(TAG, "mins: "+String.valueOf(latMin)+" "+String.valueOf(lgMin)+" maxs: "+String.valueOf(latMax)+" "+String.valueOf(lgMax));
	          
	          mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
	        	  @Override
	        	  public void onCameraChange(CameraPosition position) {
	        		  // nbPoints counts every event, skipped ones included, so two events with
	        		  // only one located still take the bounds branch with 70 px padding; with one
	        		  // event, latMax and lgMax are that point and it is shown at zoom 17.
	        		  if(nbPoints>1) {
	        			  mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 70));
	        		  } else {
	        			  mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latMax, lgMax),17));
	        		  }
	        		  // The listener removes itself, so only the first camera change after a
	        		  // refresh reframes and later user moves are not overridden.
	        		  mMap.setOnCameraChangeListener(null);
	        	  }
			  });  
	          
	          // Small scroll that triggers the camera change listener above
	          mMap.moveCamera(CameraUpdateFactory.scrollBy(1.0f, 1.0f));

	      }
	      else
	      {
	    	  GBLog.w(TAG, "Map is null");
	      }
	   }
	
	/**
	 * Fills the info window body with the marker's title and snippet (the event address) and a
	 * grey-tinted icon from maps_infos_window.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		View v = getActivity().getLayoutInflater().inflate(R.layout.maps_infos_window, null);
		TextView title = (TextView)v.findViewById(R.id.maps_info_title);
		TextView subtitle = (TextView)v.findViewById(R.id.maps_info_subtitle);
		ImageView icon = (ImageView)v.findViewById(R.id.maps_info_icon);
		title.setText(marker.getTitle());
		subtitle.setText(marker.getSnippet());
		icon.setColorFilter(Color.GRAY);
		return v;
	}

	/**
	 * Returning null keeps the default window frame, so getInfoContents supplies only the
	 * contents.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void imageRetrieved(String photoId, String absoluteUrl)
	{
		GBLog.i(TAG, "image retrieved: "+absoluteUrl+"    id = "+photoId);		
		// photoId is the event id handed to getItemPhoto, which is how the matching marker is
		// found.
		updateMarker(photoId, absoluteUrl);
    	
    }
	
    /**
     * Scans keepers in insertion order until a place id equals markerId; an id with no keeper,
     * such as an image arriving after a refresh removed its marker, changes nothing.
     */
    private void updateMarker(String markerId, String iconAbsoluteUrl)
    {
    	//Check markers list
		if (mMap != null && !mCurrentMarkers.isEmpty())
    	{
    		Iterator<GBMapMarkerKeeper> it = mCurrentMarkers.values().iterator();
    		GBMapMarkerKeeper wrapperMarkerToUpdate = null;
    		boolean markerFound = false;
    		
    		while (it.hasNext() && !markerFound)
    		{
    			wrapperMarkerToUpdate = it.next();
    			if (markerId.contentEquals(wrapperMarkerToUpdate.getPlaceId()))
    			{
    				markerFound = true;
    			}
    		}
    		
    		//Update icon
    		if (markerFound)
    		{
    			try 
    			{
    				// decodeFile returns null for a file it can't decode; the scaling then throws
    				// and the catch logs it, leaving the marker's current icon.
    				Bitmap b = BitmapFactory.decodeFile(iconAbsoluteUrl);
    				
    				wrapperMarkerToUpdate.getMarker().setIcon(BitmapDescriptorFactory.fromBitmap(UiUtils.createColoredBitmap(createScaledPin(b), wrapperMarkerToUpdate.getPinIconColor())));
    				// Anchors the icon at its centre instead of the default bottom centre, so the
    				// icon sits centred on the position.
    				wrapperMarkerToUpdate.getMarker().setAnchor(0.5f, 0.5f);
    			} 
    			catch (Exception e)
    			{
    				GBLog.e(TAG, e.getMessage(), e);
    			}
    		}
    	}
    }
    
    private Bitmap createScaledPin(Bitmap b)
    {
    	// Scales by density / 4.5: a 180 px wide image at density 3 becomes (int)(180 * 3 / 4.5) =
    	// 120 px.
    	int width = (int)(b.getWidth() * screenDensity / 4.5f);
    	int height = (int)(b.getHeight() * screenDensity / 4.5f);
    	
    	return Bitmap.createScaledBitmap(b, width, height, true);
    }
        
    
    
}
