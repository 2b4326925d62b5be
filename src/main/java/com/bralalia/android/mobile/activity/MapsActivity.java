/*
 * Shows a map with a fixed centre marker; the user pans, searches a place or is moved to the
 * current location, and Done returns the camera centre with RESULT_OK. onCreate sets up the views
 * and requests the map; onMapReady then centres on the stored location, wires the camera and place
 * listeners, and starts the permission check that leads to centerOnCurrentLocation. When feature
 * 2008 is on and the caller asked for set_new_address, Done first reverse-geocodes the centre and
 * saves city, county, state, country and postal code to the user session before returning.
 */
package com.bralalia.android.mobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.application.TeleTangoApplication;
import com.bralalia.android.mobile.model.AddressResponse;
import com.bralalia.android.mobile.util.ApiCentralTT;
import com.bralalia.android.mobile.util.AppUtils;
import com.bralalia.android.mobile.util.FeatureAvailability;
import com.bralalia.android.mobile.util.UserSession;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Lets the user pick a location on a map and returns its coordinates as the activity result.
 */
public class MapsActivity extends FragmentActivity
        implements PlaceSelectionListener, GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener, OnMapReadyCallback {

    /**
     * gpsSettingsRequestCode tags the trip to location settings, though onActivityResult rechecks
     * the provider on any result; locationPermissionRequestCode picks the case in
     * onRequestPermissionsResult.
     */
    final int gpsSettingsRequestCode = 418;
    final int locationPermissionRequestCode = 124;
    /**
     * centerMarkerText is the label at the map centre; it pulses while the camera moves and
     * returns to full opacity when the camera is idle.
     */
    TextView centerMarkerText, doneButton;
    LocationManager locationManager;
    AlphaAnimation pulseAnimation;
    /**
     * Holds the stored coordinates read in onMapReady and receives the address parts from reverse
     * geocoding.
     */
    UserSession locationPrefs;
    PlaceAutocompleteFragment placeAutocompleteFragment;
    Context context;
    /**
     * The launching intent, reused as the result, so the caller gets back its own extras plus
     * latitude and longitude.
     */
    Intent requestIntent;
    FeatureAvailability featureAccess;
    /**
     * Set in onMapReady; Done, place selection and location fixes all move or read this map.
     */
    private GoogleMap googleMap;
    /**
     * Set only when no cached fix existed and updates were requested, so onDestroy can cancel a
     * fix still pending.
     */
    private LocationListener locationListener;

    /**
     * OK runs the listener and Cancel only closes the dialog, so declining leaves the map at the
     * stored location without asking for permission.
     */
    private void showConfirmDialog(String alertText, DialogInterface.OnClickListener onOKClickListener) {
        new android.support.v7.app.AlertDialog.Builder(context).setMessage(alertText)
                .setPositiveButton("OK", onOKClickListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * OK opens the system location settings, and on return onActivityResult checks the network
     * provider again; Cancel leaves the map where it is.
     */
    private void showGpsDisabledDialog() {
        new AlertDialog.Builder(context)
                .setTitle("")
                .setMessage("Please turn ON your GPS. We need your location in order to give more personalized experience")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // open setting to turn ON location data
                        startActivityForResult(new
                                Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), gpsSettingsRequestCode);
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //do nothing
                    }
                })
                .show();

    }

    /**
     * Reverse-geocodes the camera centre; for example, a target of 12.5, 77.25 is sent as
     * latlng=12.5,77.25. On error the dialog is dismissed and a message shown, and the screen stays
     * open without a result, so Done can be tapped again.
     */
    private void reverseGeocodeCenter() {
        AppUtils.showProgressDialog(context, "Fetching Address");
        AndroidNetworking.get("https://maps.googleapis.com/maps/api/geocode/json")
                .addQueryParameter("latlng", googleMap.getCameraPosition().target.latitude + "," + googleMap.getCameraPosition().target.longitude)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onError(ANError error) {
                        AppUtils.dismissProgressDialog();
                        Toast.makeText(context, "Oops! couldn't get the address", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        AppUtils.dismissProgressDialog();
                        Gson gson = new Gson();
                        try {
                            // Only the first result is read, and each component is matched on its
                            // first type only. For example, a component typed locality, political
                            // sets the city, while one whose first type is political is skipped; a
                            // later match of the same type overwrites an earlier one.
                            AddressResponse addr = gson.fromJson(response, AddressResponse.class);
                            //now parse
                            for (int i = 0; i < addr.getResults().get(0).getAddress_components().size(); i++) {
                                if (addr.getResults().get(0).getAddress_components().get(i).getTypes()[0].equalsIgnoreCase("locality")) {
                                    locationPrefs.setCity(addr.getResults().get(0).getAddress_components().get(i).getLong_name());
                                }
                                if (addr.getResults().get(0).getAddress_components().get(i).getTypes()[0].equalsIgnoreCase("administrative_area_level_2")) {
                                    locationPrefs.setCounty(addr.getResults().get(0).getAddress_components().get(i).getLong_name());
                                }
                                if (addr.getResults().get(0).getAddress_components().get(i).getTypes()[0].equalsIgnoreCase("administrative_area_level_1")) {
                                    locationPrefs.setState(addr.getResults().get(0).getAddress_components().get(i).getLong_name());
                                }
                                if (addr.getResults().get(0).getAddress_components().get(i).getTypes()[0].equalsIgnoreCase("country")) {
                                    locationPrefs.setCountry(addr.getResults().get(0).getAddress_components().get(i).getLong_name());
                                }
                                if (addr.getResults().get(0).getAddress_components().get(i).getTypes()[0].equalsIgnoreCase("postal_code")) {
                                    locationPrefs.setPostalCode(addr.getResults().get(0).getAddress_components().get(i).getLong_name());
                                }
                            }
                            // Coordinates are returned only after parsing succeeds; an empty
                            // results list throws IndexOutOfBoundsException into the catch, which
                            // shows a toast and keeps the screen open.
                            returnLocationResult(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude);
                        } catch (IndexOutOfBoundsException | JsonSyntaxException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Oops! couldn't get the address", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Sets RESULT_OK with the coordinates as doubles and closes the screen. This is the only place
     * a result is set, so leaving any other way gives the caller RESULT_CANCELED.
     */
    void returnLocationResult(double latitude, double longitude) {
        requestIntent.putExtra("latitude", latitude);
        requestIntent.putExtra("longitude", longitude);
        setResult(RESULT_OK, requestIntent);
        finish();
    }

    /**
     * Both fine and coarse location must be granted; if either is missing, the explanation dialog
     * asks for both. Below Marshmallow they come with the install, so it goes straight to
     * centring.
     */
    void checkLocationPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            if (android.support.v4.content.ContextCompat.checkSelfPermission(context,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED ||
                    android.support.v4.content.ContextCompat.checkSelfPermission(context,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {

                // Explain why the permission is needed before requesting it.
                showConfirmDialog("We need your location in order to give more personalized experience", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        android.support.v4.app.ActivityCompat.requestPermissions(MapsActivity.this,
                                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                                        android.Manifest.permission.ACCESS_COARSE_LOCATION},
                                locationPermissionRequestCode);
                    }
                });
            } else {
                centerOnCurrentLocation();
            }
        } else {
            centerOnCurrentLocation();
        }
    }

    /**
     * Uses only the network provider; if that is off, the settings dialog is offered instead. With
     * both permissions held, a cached fix moves the camera to it at zoom 12 at once; with none
     * cached, a progress dialog shows until the first update arrives. Without the permissions it
     * does nothing.
     */
    void centerOnCurrentLocation() {
        boolean enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // check if enabled and if not ask the user to turn it on in the settings
        if (!enabled) {
            showGpsDisabledDialog();
        } else {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(context,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED &&
                    android.support.v4.content.ContextCompat.checkSelfPermission(context,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (lastKnownLocation == null) {
                    AppUtils.showProgressDialog(context, "Fetching your current location");
                    // Zero interval and distance ask for the first fix as soon as the provider has
                    // one; the listener removes itself after that fix, so only one update is used.
                    locationManager
                            .requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, locationListener = new LocationListener() {
                                @Override
                                public void onLocationChanged(Location location) {
                                    AppUtils.dismissProgressDialog();
                                    LatLng ll = new LatLng(location.getLatitude(),
                                            location.getLongitude());
                                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 12));
                                    locationManager.removeUpdates(this);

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
                            });
                } else {
                    LatLng ll = new LatLng(lastKnownLocation.getLatitude(),
                            lastKnownLocation.getLongitude());
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 12));
                }
            }
        }
    }

    /**
     * If the provider is now on, the map centres on the current location; otherwise a toast says
     * the default location stays.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (enabled)
            centerOnCurrentLocation();
        else
            Toast.makeText(context, " You didn't turn ON GPS  \uD83D\uDE14\n Showing default location", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCameraIdle() {
        // When the camera settles, the pulse is stopped and the label's alpha is set back to full.
        pulseAnimation.cancel();
        centerMarkerText.setAlpha(1);
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Starts for any camera move, whether a gesture, a place search or a location fix, since
        // the reason is not checked.
        centerMarkerText.startAnimation(pulseAnimation);
        //is cancelled in onCameraIdle()
    }

    /**
     * The progress dialog shown at the end stays until onMapReady dismisses it. The map fragment
     * is found in the support fragment manager but the place search fragment in the framework one,
     * so the layout must declare each as the matching kind.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ApiCentralTT.getInstance(this).getDeviceType().equals("Android/Mobile"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_maps);
        requestIntent = getIntent();
        context = this;
        locationPrefs = UserSession.getInstance(context);
        // Fades from full to 20% opacity over 700 ms and holds the faded frame once it ends.
        pulseAnimation = new AlphaAnimation(1, .2f);
        pulseAnimation.setDuration(700);
        pulseAnimation.setFillAfter(true);
        centerMarkerText = (TextView) findViewById(R.id.txt_center_marker);
        centerMarkerText.setAlpha(1);
        doneButton = (TextView) findViewById(R.id.txt_done_button);
        featureAccess = new FeatureAvailability(context);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        placeAutocompleteFragment = (PlaceAutocompleteFragment)
                getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);


        // A caller that omits set_new_address gets the plain coordinates even when the feature is
        // on.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (featureAccess.isFeatureEnabled(2008)
                        && requestIntent.getBooleanExtra("set_new_address", false)
                        ) {
                    reverseGeocodeCenter();
                } else {
                    returnLocationResult(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude);
                }
            }
        });
        // Also read by onActivityResult and centerOnCurrentLocation, both of which run only after
        // onCreate has finished.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // shown until the map is ready
        AppUtils.showProgressDialog(this, "");

    }

    /**
     * A failed place search shows the status message as a long toast and leaves the map where it
     * was.
     */
    @Override
    public void onError(Status status) {
        Toast.makeText(context, status.getStatusMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Callback onReady
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Listeners are attached only here, so camera and place events before the map is ready go
        // unhandled.
        this.googleMap = googleMap;
        AppUtils.dismissProgressDialog();
        // move the camera to the stored location
        try {
            // The stored coordinates are strings; for example, "12.5" and "77.25" give a target of
            // 12.5, 77.25 at zoom 12. If either is missing or not a number, the exception is
            // caught and the camera stays at the map default.
            LatLng current = new LatLng(Float.parseFloat(locationPrefs.getLatitude()),
                    Float.parseFloat(locationPrefs.getLongitude()));
            this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(current, 12));
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
        this.googleMap.setOnCameraMoveStartedListener(this);
        this.googleMap.setOnCameraIdleListener(this);
        // Place search moves the map whether or not the current location can be had.
        placeAutocompleteFragment.setOnPlaceSelectedListener(this);
        // call here so that later you can get map for reference
        checkLocationPermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((TeleTangoApplication) getApplication()).onActivityPaused(this);
    }

    /**
     * Uses the same zoom 12 as the other camera moves; Done then returns the chosen spot.
     */
    @Override
    public void onPlaceSelected(Place place) {
        // move the map to given place's coordinates
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 12));
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        switch (requestCode) {
            case locationPermissionRequestCode: {
                //If the grantResults is empty, then the operation was interrupted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "Permission granted \uD83D\uDE0A", Toast.LENGTH_LONG).show();
                    // go for centering the map
                    centerOnCurrentLocation();
                } else {
                    //permission denied
                    Toast.makeText(context, "Permission to get location denied \uD83D\uDE14", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        // A fix still awaited when the screen closes is no longer wanted.
        if (locationListener != null) {
            // The field is null when a cached fix was used or no updates were requested, so
            // nothing is removed then.
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Reports the resume to the application object, matching the call in onPause.
        super.onResume();
        ((TeleTangoApplication) getApplication()).onActivityResumed(this);
    }
}
