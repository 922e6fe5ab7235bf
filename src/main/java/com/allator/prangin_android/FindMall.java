/*
 * Shows a map centred on the fixed point p at zoom 18, with a red pin there and the user's own
 * location drawn on top. onCreate clears any overlays the map view already has, adds the pin
 * overlay and then the location overlay, and starts location updates that onDestroy stops.
 */
package com.allator.prangin_android;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.Iterator;
import java.util.List;

public class FindMall extends MapActivity {
	
	private MapView mv;
	private MapController mc;  
	//mall latitude and longitude in microdegrees
	protected GeoPoint p = new GeoPoint(5415709, 100331558);	
	private Drawable marker;    
	private MyLocationOverlay myLocOverLay;
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		//to remove the title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mapview);		
		
		mv = (MapView) findViewById(R.id.map);
		
		// add zoom to mapview	
		MapView.LayoutParams lp = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, 
        		10, 10, MapView.LayoutParams.TOP_LEFT);
		// Zoom controls are placed as a child view 10 pixels in from the top-left corner.
		View zoomControls = mv.getZoomControls();
		mv.addView(zoomControls, lp);
		mv.displayZoomControls(true);
		
		// add the red pin
		marker = getResources().getDrawable(R.drawable.iconred);
		// A drawable draws nothing until given bounds, so the pin is sized to its intrinsic width
		// and height.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
		marker.getIntrinsicHeight());
		
		// overlay
		List<Overlay> mapOverlays = mv.getOverlays();
		// Removing through the iterator empties the overlay list in place, so only the overlays
		// added below remain.
		if (mapOverlays.size() > 0) {
			Iterator<Overlay> iter = mapOverlays.iterator();
			while (iter.hasNext()) {
				iter.next();
				iter.remove();
				}
		}
		
		MyItemizedOverlay myItemizedOverlay = new MyItemizedOverlay(marker);
        OverlayItem overlayItem = new OverlayItem(p, "Sunway Pyramid", null);
        myItemizedOverlay.addItem(overlayItem);
        mv.getOverlays().add(myItemizedOverlay);       
        
       	// Overlays draw in list order, so the location marker, added after the pin, appears above
       	// it.
       	initMyLocation();
       	
		mc = mv.getController();
		
		// center at the mall and zoom to level 18
		mc.setCenter(p);
		mc.setZoom(18);   
		
	    //clickable	    
	    mv.setClickable(true);        
	    
	    mv.postInvalidate(); 
		
	}
	
	/**
	 * enableMyLocation starts location updates that run until onDestroy calls disableMyLocation;
	 * the overlay shares the map with the pin.
	 */
	private void initMyLocation() {
		
        myLocOverLay = new MyLocationOverlay(this, mv);
        myLocOverLay.enableMyLocation();
        mv.getOverlays().add(myLocOverLay);
}
	
	/**
	 * MapActivity requires this; false reports that no route is shown.
	 */
	@Override
	public boolean isRouteDisplayed(){
		return false;
	}
	
	/**
	 * These lifecycle overrides only pass through to the superclass.
	 */
	@Override
    protected void onStart() {
        super.onStart();
        
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        
    }
    @Override    
    protected void onResume() {
        super.onResume();
        
    }
    @Override
    protected void onPause() {
        super.onPause();   
        
    }    
    
    @Override
    protected void onStop(){
    	super.onStop();
    	
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		myLocOverLay.disableMyLocation(); // location updates end with the screen
	}
        
}
