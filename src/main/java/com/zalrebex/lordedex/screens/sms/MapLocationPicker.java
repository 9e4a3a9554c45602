/*
 * Lets the user pick a point on a Google map and send it as a location message to the messaging
 * service's current chat. onCreate finishes at once without location permission. Otherwise it
 * registers for GPS updates and takes the newest last-known fix over all enabled providers as the
 * starting point. When the map is ready, a pin and a zoom-15 camera go to that point. Every camera
 * move reverse-geocodes the centre into the address label, and the lookups counter makes only the
 * latest lookup's result show. Sending reads the camera target, or the stored point, formats it as
 * "lat*lng", stops updates and finishes.
 */
package com.zalrebex.lordedex.screens.sms;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class MapLocationPicker extends AppModeNotifierActivity implements LocationListener {

    private final static String TAG = MapLocationPicker.class.getCanonicalName();
    /**
     * Newest fix found by loadLocation; its time is the bar that a provider's fix must beat to
     * replace it.
     */
    private Location currentLocation;
    private GoogleMap mMap;
    /**
     * Starting point; with no last-known fix it stays 0,0, and the map starts there. Float keeps
     * only about 7 significant digits of the double coordinates.
     */
    private float latitude = 0;
    private float longitude = 0;
    /**
     * Last address text shown, with the trailing space that showAddress appends.
     */
    private String addres = "";
    /** Counts the address lookups started (on the UI thread); only the latest one's result is shown. */
    private int lookups;
    private TextView targetlocation;
    private FloatingActionButton myLocationButton;
    private LocationManager myLocationManager;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.map_location_picer);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View toolbarShadow = findViewById(R.id.toolbar_shadow);
            if (toolbarShadow != null) {
                toolbarShadow.setVisibility(View.GONE);
            }
        }
        // On a missing permission the activity finishes before any field below is set, which is
        // why onDestroy null-checks myLocationManager.
        boolean permissionCheck = LordedexPermissionUtils.hasPermission(this, LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_LOCATION, true, null);
        if (!permissionCheck) {
            finish();
            return;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setShowHideAnimationEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.location_title);
        targetlocation = (TextView) findViewById(R.id.target_location);
        myLocationButton = findViewById(R.id.my_location_id);
        myLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Zero minimum time and distance. The registration is undone in
        // sendLocationClickFunctional and in onDestroy.
        myLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        // Captured by the map callback below, so it must stay effectively final.
        Location location = loadLocation();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                // A null fix leaves the stored point at 0,0.
                if (location != null) {
                    latitude = (float) location.getLatitude();
                    longitude = (float) location.getLongitude();
                }
                if (mMap != null) {
                    LatLng la = new LatLng(latitude, longitude);
                    MarkerOptions marker = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_location));
                    mMap.addMarker(marker.position(la));
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
                    showAddress(latitude, longitude);
                }
                // Each camera move, including the animations started below, starts a new address
                // lookup for the new centre.
                mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        double lat = mMap.getCameraPosition().target.latitude;
                        double lng = mMap.getCameraPosition().target.longitude;
                        showAddress(lat, lng);
                    }
                });
                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                    @Override
                    public void onMapClick(LatLng point) {
                        // Only recentres the camera; the camera change listener then refreshes the
                        // address.
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
                    }
                });
            }
        });

        myLocationButton.setOnClickListener(myLocationButtonListener);
    }

    /**
     * Returns to the stored starting point, which onLocationChanged never updates, rather than to
     * a fresh fix. Each press adds one more marker.
     */
    private View.OnClickListener myLocationButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mMap != null) {
                LatLng la = new LatLng(latitude, longitude);
                MarkerOptions marker = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_location));
                mMap.addMarker(marker.position(la));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
                showAddress(latitude, longitude);
            }
        }
    };

    /**
     * Shows the address of lat,lng. Reverse geocoding runs only while the signalling service is
     * registered; otherwise the placeholder text is shown. A lookup with no result or an
     * IOException also falls back to the placeholder. The lookup may wait on the network, so it
     * runs on a worker thread and its result is shown on the UI thread, unless a later lookup has
     * started meanwhile (the camera moved on), whose result is the one shown.
     */
    private void showAddress(final double lat, final double lng) {
        // Incremented before the network check, so a call that only shows the placeholder still
        // makes earlier in-flight lookups stale. For example, with lookup 4 running, a camera move
        // makes lookups 5; when lookup 4 finishes, 4 != 5 and its result is dropped.
        final int lookup = ++lookups;
        boolean networkActive = Engine.getInstance().getSignallingService().isRegistered();
        if (!networkActive) {
            targetlocation.setText(getText(R.string.detect_address));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> found = null;
                try {
                    Geocoder geocoder = new Geocoder(MapLocationPicker.this, Locale.getDefault());
                    // At most one result is requested; a null or empty list falls through to the
                    // placeholder.
                    found = geocoder.getFromLocation(lat, lng, 1);
                } catch (IOException io) {
                    io.printStackTrace();
                }
                final List<Address> addresses = found;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isDestroyed stops a late result from writing into a finished activity.
                        if (lookup != lookups || isDestroyed()) {
                            return;
                        }
                        if (addresses != null && addresses.size() > 0) {
                            Address address = addresses.get(0);
                            addres = address.getAddressLine(0) + " ";
                            targetlocation.setText(addres);
                        } else {
                            targetlocation.setText(getText(R.string.detect_address));
                        }
                    }
                });
            }
        }).start();
    }

    public void sendLocationClickFunctional() {
        // When the map is not ready yet or the camera latitude is zero, fall back to the stored
        // position for both coordinates
        boolean useStored = mMap == null || mMap.getCameraPosition().target.latitude == 0;
        double lat = useStored ? latitude : mMap.getCameraPosition().target.latitude;
        double lng = useStored ? longitude : mMap.getCameraPosition().target.longitude;
        myLocationManager.removeUpdates(this);
        if (Engine.getInstance().getMessagingService().getCurrChat() != null) {
            // Coordinates are joined as text, for example 40.1785 and 44.5152 become
            // "40.1785*44.5152". The group flag comes from the current chat. With no current chat
            // nothing is sent, but the activity still finishes.
            Engine.getInstance().getMessagingService().sendLocation(lat + "*" + lng, Engine.getInstance().getMessagingService().getCurrChat().isGroup(), "");
        }
        finish();
    }

    /**
     * Asks every enabled provider for its last known fix and keeps the one with the greatest time,
     * counting currentLocation's time as the bar. Returns currentLocation, which is null when no
     * provider has a fix.
     */
    private Location loadLocation() {
        List<String> providers = myLocationManager.getProviders(true);
        if (providers == null) {
            return null;
        }

        long newTime = 0;

        if (currentLocation != null) {
            newTime = currentLocation.getTime();
        }

        for (String provider : providers) {
            Location loc = myLocationManager.getLastKnownLocation(provider);

            if (loc == null) {
                continue;
            }

            // Strictly greater, so on equal times the fix found first is kept.
            if (loc.getTime() > newTime) {
                currentLocation = loc;
                newTime = loc.getTime();
            }
        }

        return currentLocation;
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onDestroy() {
        // Null when onCreate returned early on a missing permission.
        if (myLocationManager != null) {
            myLocationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_location_picker, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.send_location_button:
                // Disabling the item stops a second tap from sending again before finish takes
                // effect.
                item.setEnabled(false);
                sendLocationClickFunctional();
                break;
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
