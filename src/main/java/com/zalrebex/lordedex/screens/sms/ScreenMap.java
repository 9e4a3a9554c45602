/*
 * Shows one location on a map, read from the float extras "latitude" and "longitude" (0 when
 * absent), with a marker titled by its reverse-geocoded address. onCreate reads the device's
 * newest last-known fix and requests the map. onMapReady then geocodes on a worker thread and, on
 * the UI thread, places the marker, moves the camera and copies the device fix into
 * myLatitude/myLongitude. The menu reads that shared state: copying needs a non-empty title, and
 * the directions action pairs the device fix with the marker position.
 */
package com.zalrebex.lordedex.screens.sms;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zalrebex.lordedex.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class ScreenMap extends AppModeNotifierActivity implements OnMapReadyCallback {
    /**
     * Marker position, set from the intent in onMapReady and read by the geocoding thread and by
     * the directions menu action.
     */
    private float latitude;
    private float longitude;
    private Location currentLocation;
    /**
     * Newest last-known fix found by loadLocation in onCreate; null when no enabled provider has
     * one.
     */
    private Location myLocation;
    private LocationManager myLocationManager;
    /**
     * Start point for directions; stays 0,0 until the UI-thread step of onMapReady copies
     * myLocation into it, and stays 0,0 when myLocation is null.
     */
    private float myLatitude = 0;
    private float myLongitude = 0;
    /**
     * First address line of the marker plus a trailing space, written by the geocoding thread;
     * empty while the lookup runs or when it found nothing.
     */
    private String title = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_map);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setShowHideAnimationEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        myLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Must follow the LocationManager lookup above, because loadLocation queries
        // myLocationManager.
        myLocation = loadLocation();
        MapFragment mapFragment = (MapFragment) getFragmentManager().
                findFragmentById(R.id.map);
        // The map arrives later through onMapReady, which is where the marker is placed.
        mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.map_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.copy_address:
                // An empty title means geocoding has not finished or gave no address, so nothing
                // is copied and no toast is shown.
                if (!title.isEmpty()) {
                    ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("address", title);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(this, R.string.address_copied_text, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.open_with:

                // Builds a directions query with saddr as the device position and daddr as the
                // marker, for example saddr=0.0,0.0 when no fix has been copied yet, and opens it
                // with whichever app handles ACTION_VIEW.
                String url = "http://maps.google.com/maps?" + "saddr=" + myLatitude + "," + myLongitude +
                        "&daddr=" + latitude + "," + longitude;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                this.startActivity(intent);
                break;
        }

        // Every item, handled here or not, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Reset so that an address from an earlier call cannot be copied while this lookup runs.
        title = "";
        latitude = this.getIntent().getFloatExtra("latitude", 0);
        longitude = this.getIntent().getFloatExtra("longitude", 0);

        // The lookup may wait on the network, so it runs off the UI thread; the marker, titled with
        // its result, is added on the UI thread once it is done.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Geocoder gcd = new Geocoder(ScreenMap.this, Locale.getDefault());
                List<Address> addresses = null;
                try {
                    // Asks for at most one address; an IOException leaves title empty, so the
                    // marker has no title.
                    addresses = gcd.getFromLocation(latitude, longitude, 1);
                    if (addresses != null && addresses.size() > 0 && addresses.get(0).getAddressLine(0) != null) {
                        title = addresses.get(0).getAddressLine(0) + " ";
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have been closed during the lookup, so the marker is
                        // only added while it is still alive.
                        if (googleMap != null && !isDestroyed()) {
                            if (myLocation != null) {
                                myLatitude = (float) myLocation.getLatitude();
                                myLongitude = (float) myLocation.getLongitude();
                            }
                            LatLng latlng = new LatLng(latitude, longitude);
                            MarkerOptions options = new MarkerOptions();
                            options.title(title);
                            options.position(latlng);
                            googleMap.addMarker(options);
                            // Centres the camera on the marker at zoom level 15.
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));

                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the newest last-known fix across enabled providers, replacing the kept fix only when
     * getTime() is strictly greater; for fixes at times 100 and 250 the one at 250 wins. With no
     * providers or no fixes it returns currentLocation, which is null on first use.
     */
    private Location loadLocation() {
        List<String> providers = myLocationManager.getProviders(true);
        if (providers == null) return null;

        Location newLocation;
        long time = currentLocation == null ? 0 : currentLocation.getTime();
        for (String provider : providers) {
            newLocation = myLocationManager.getLastKnownLocation(provider);
            if (newLocation != null && newLocation.getTime() > time) {
                currentLocation = newLocation;
                time = currentLocation.getTime();
            }
        }

        return currentLocation;
    }
}
