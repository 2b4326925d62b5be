/*
 * Robolectric tests of MapsActivity as reached from LandingActivity's location gate, plus a Gson
 * parse of a geocoding answer. setUp logs in user 1, so the splash routes to the landing screen,
 * and enables the network location provider that the tests later toggle. openMaps follows splash,
 * then landing, then maps, and fills the shared fields that the tests then drive through
 * permission results, dialogs, simulated fixes, place picks and activity results. The map itself
 * arrives through getMapAsync, so tests use it only after openMaps has waited for it.
 */
package com.bralalia.android.mobile.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.bralalia.android.just_local_tango.mobile.R;
import com.bralalia.android.mobile.TestSupport;
import com.bralalia.android.mobile.model.AddressResponse;
import com.bralalia.android.mobile.upload.LandingFragment;
import com.bralalia.android.mobile.util.UserSession;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The landing screen's location gate opens MapsActivity (brand "JUST LOCAL", feature 2003,
 * no saved location) and uses what it returns.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    /**
     * These fields are set by setUp and openMaps; every test except the parsing one calls openMaps
     * before touching landing, mapRequest, maps or map.
     */
    Application app;
    LandingActivity landing;
    ShadowActivity.IntentForResult mapRequest;
    MapsActivity maps;
    GoogleMap map;
    ShadowLocationManager locations;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.reset(app);
        // A logged-in user makes the splash route to LandingActivity instead of the login screen.
        TestSupport.login(app, "1");
        locations = shadowOf(app.getSystemService(LocationManager.class));
        // The network provider starts enabled; the GPS dialog only appears in the test that turns
        // it off.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void tearDown() {
        TestSupport.stopRequests();
    }

    /** The current location, a picked place, a drag; Done hands the centre to the landing screen. */
    @Test
    public void picksALocationAndTheLandingScreenLoads() {
        // With permissions granted before the map opens, no rationale dialog is shown, unlike in
        // the denied-permission test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        openMaps();
        // Before any fix the camera sits at latitude 0.
        assertEquals(0, map.getCameraPosition().target.latitude, 0);
        locations.simulateLocation(location(12.97, 77.59));
        TestSupport.waitFor(() -> map.getCameraPosition().target.latitude == 12.97);
        // The first fix moves the camera to 12.97 at zoom level 12.
        assertEquals(12, map.getCameraPosition().zoom, 0);

        PlaceAutocompleteFragment search = (PlaceAutocompleteFragment) maps.getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        // Picking a place moves the camera to it at once, and the centre marker gets a 700 ms
        // animation.
        search.selectPlace(Place.create("Mysuru", new LatLng(12.3, 76.64)));
        assertEquals(76.64, map.getCameraPosition().target.longitude, 0);
        TextView marker = maps.findViewById(R.id.txt_center_marker);
        assertEquals(700, marker.getAnimation().getDuration());
        // Once the marker animation's start time reads Long.MIN_VALUE, the marker is expected to
        // be fully opaque.
        TestSupport.waitFor(() -> marker.getAnimation().getStartTime() == Long.MIN_VALUE);
        assertEquals(1, marker.getAlpha(), 0);

        map.dragTo(new LatLng(12.5, 77.25));
        // Done returns the camera centre after the drag, 12.5 and 77.25, as latitude and longitude
        // extras with RESULT_OK.
        maps.findViewById(R.id.txt_done_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(maps).getResultCode());
        Intent result = shadowOf(maps).getResultIntent();
        assertEquals(12.5, result.getDoubleExtra("latitude", 0), 0);
        assertEquals(77.25, result.getDoubleExtra("longitude", 0), 0);
        assertTrue(maps.isFinishing());

        // The result is handed back to the landing screen's own request, which stores it in the
        // session as the string 12.5,77.25.
        shadowOf(landing).receiveResult(mapRequest.intent, Activity.RESULT_OK, result);
        assertEquals("12.5,77.25", UserSession.getInstance(app).getLocation());
        TestSupport.waitFor(() -> landing.loungeResponse != null);
        // Pending fragment transactions are run so findFragmentById can see the LandingFragment
        // added after the lounge response arrives.
        landing.getFragmentManager().executePendingTransactions();
        assertTrue(landing.getFragmentManager().findFragmentById(R.id.lyt_landing_fragment_wrapper) instanceof LandingFragment);
    }

    /** Rationale, then the GPS dialog; Cancel keeps the map, place search moves it; a settings result with GPS
     * still off says so. */
    @Test
    public void deniedPermissionAndGpsOffAreExplained() {
        openMaps();
        // Without permission the latest dialog is the rationale, a support-library AlertDialog,
        // hence the cast to reach its button.
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals("We need your location in order to give more personalized experience", message(rationale));
        ((android.support.v7.app.AlertDialog) rationale).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(maps).getLastRequestedPermission() != null);
        // The positive button leads to a permission request with code 124, and the later callbacks
        // reuse that code.
        assertEquals(124, shadowOf(maps).getLastRequestedPermission().requestCode);
        maps.onRequestPermissionsResult(124, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission to get location denied \uD83D\uDE14", ShadowToast.getTextOfLatestToast());

        // Provider off plus a granted permission makes the activity show the framework AlertDialog
        // asking for GPS.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        maps.onRequestPermissionsResult(124, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please turn ON your GPS. We need your location in order to give more personalized experience", shadowOf(gps).getMessage().toString());
        gps.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The condition is already true, so this only passes through waitFor once before the
        // camera is checked.
        TestSupport.waitFor(() -> true);
        // Cancel leaves the camera where it was, at latitude 0.
        assertEquals(0, map.getCameraPosition().target.latitude, 0);
        // place search still moves the map
        ((PlaceAutocompleteFragment) maps.getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment))
                .selectPlace(Place.create("Mysuru", new LatLng(12.3, 76.64)));
        assertEquals(76.64, map.getCameraPosition().target.longitude, 0);

        // A second grant shows the GPS dialog again; its positive button opens the location-source
        // settings for a result.
        maps.onRequestPermissionsResult(124, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
        ShadowActivity.IntentForResult settings = shadowOf(maps).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // The settings result is RESULT_CANCELED, and with the provider still off the toast
        // reports that the default location is shown.
        shadowOf(maps).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(" You didn't turn ON GPS  \uD83D\uDE14\n Showing default location", ShadowToast.getTextOfLatestToast());

        // Turned on in the settings screen: the result centres the map on the last known fix.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(28.61, 77.2));
        // The same RESULT_CANCELED now centres the map on the last known fix, so the outcome
        // depends on the provider state rather than on the result code.
        shadowOf(maps).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(28.61, map.getCameraPosition().target.latitude, 0);
    }

    /** Backing out of the map without a location closes the landing screen. */
    @Test
    public void backingOutWithoutALocationClosesTheLandingScreen() {
        openMaps();
        // Back from the map sets RESULT_CANCELED, and when that result reaches the landing screen
        // it finishes.
        maps.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(maps).getResultCode());
        shadowOf(landing).receiveResult(mapRequest.intent, Activity.RESULT_CANCELED, null);
        assertTrue(landing.isFinishing());
    }

    /**
     * The outside geocoding service can't be reached here (and is not called), so the
     * parsing of its documented answer is what is checked.
     */
    @Test
    public void geocodingAnswerParses() {
        // Two address components; the one at index 1 is the locality, whose first type is
        // locality.
        String answer = "{\"results\":[{\"address_components\":["
                + "{\"long_name\":\"560001\",\"short_name\":\"560001\",\"types\":[\"postal_code\"]},"
                + "{\"long_name\":\"Bengaluru\",\"short_name\":\"Bengaluru\",\"types\":[\"locality\",\"political\"]}],"
                + "\"formatted_address\":\"Bengaluru, Karnataka 560001, India\"}],\"status\":\"OK\"}";
        AddressResponse.AddressComponent city = new Gson().fromJson(answer, AddressResponse.class).getResults().get(0).getAddress_components().get(1);
        assertEquals("Bengaluru", city.getLong_name());
        assertEquals("locality", city.getTypes()[0]);
    }

    /** Starts the app at the landing screen, follows its gate into MapsActivity and waits for the map. */
    void openMaps() {
        // The splash's next started intent is used to build the landing screen, which immediately
        // starts MapsActivity for a result.
        Intent start = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
        landing = Robolectric.buildActivity(LandingActivity.class, start).setup().get();
        mapRequest = shadowOf(landing).getNextStartedActivityForResult();
        assertEquals(MapsActivity.class.getName(), mapRequest.intent.getComponent().getClassName());
        // The landing request uses code 408 and sets set_new_address to true.
        assertEquals(408, mapRequest.requestCode);
        assertTrue(mapRequest.intent.getBooleanExtra("set_new_address", false));
        maps = Robolectric.buildActivity(MapsActivity.class, mapRequest.intent).setup().get();
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        TestSupport.waitFor(() -> map != null);
    }

    static Location location(double latitude, double longitude) {
        // Tagged with the network provider, the same provider the tests enable and disable.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    static String message(Dialog dialog) {
        // Reads the standard android.R.id.message text view, which is how the support rationale
        // dialog's text is reached here.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
