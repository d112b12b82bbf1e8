/*
 * Reads the device's last known location, caches its latitude/longitude and ZIP code through
 * PreferencesManager, and turns coordinates or place names into US addresses. updateLocation asks
 * the fused location client for the last fix. On success, update compares it with the stored pair,
 * and only on a change stores it and starts GetAddressTask to find the ZIP on a background thread.
 * The static geocoding helpers return an Address only when the first result's country code is US,
 * and null otherwise.
 */
package com.alravik.android.location;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.alravik.android.content.utils.prefs.PreferencesManager;
import com.alravik.android.utils.GeneralUtilities;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtility{

    private static final String LOG_TAG = LocationUtility.class.getSimpleName();

    /**
     * latLong is always a two-element array of latitude then longitude, taken from the same
     * Location.
     */
    public interface LocationUpdateListener{
        void onLocationUpdate(double[] latLong,  Location location);
    }

    /**
     * The success listener is registered against this Activity. The Activity also serves as the
     * context for preferences and geocoding.
     */
    private Activity context;
    private LocationUpdateListener locationUpdateListener;
    private boolean updatesRequested;
    private final FusedLocationProviderClient fusedLocationClient;
    /**
     * Is static, so it is shared by all instances; once set, updateLocation does nothing.
     */
    private static boolean dontUpdateLocation = false;

    public static void dontUpdateLocation(){
        dontUpdateLocation = true;
    }

    /**
     * Instances come only from getInstance, which builds a new one on every call.
     */
    private LocationUtility(Activity context, LocationUpdateListener locationUpdateListener){
        this.context = context;
        this.locationUpdateListener = locationUpdateListener;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    public static LocationUtility getInstance(Activity context, LocationUpdateListener locationUpdateListener){
        return new LocationUtility(context, locationUpdateListener);
    }

    public void updateLocation() {
        String manufacturer = android.os.Build.MANUFACTURER;
        // Skipped once the static flag is set, or when the device manufacturer matches a fixed
        // name, compared case-insensitively.
        if (!dontUpdateLocation && !manufacturer.equalsIgnoreCase("Amazon")) {
            update();
        }
    }

    private void update(){
        // getLastLocation can succeed with a null location when no fix is cached; update(Location)
        // then does nothing.
        fusedLocationClient.getLastLocation()
        .addOnSuccessListener(context, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                update(location);
            }
        });
    }


    private void update(Location location){
        if(location != null){
            double[] latLong = new double[] {location.getLatitude(), location.getLongitude()};
            double[] lastLatLong = PreferencesManager.getLastKnownLatLongDecoded(context);

            // A missing or malformed stored pair counts as a change, as does any exact difference.
            // For example, stored [30.0, -97.0] against new [30.0, -97.00001] is stored and
            // geocoded again.
            if(lastLatLong == null || lastLatLong.length != 2 ||
                    lastLatLong[0] != latLong[0] || lastLatLong[1] != latLong[1]) {
                PreferencesManager.setLastKnownLatLong(context, latLong);
                updateZipForLocation(location);
            }

            // The listener is called for every non-null fix, including one equal to the stored
            // pair.
            if(locationUpdateListener != null) {
                locationUpdateListener.onLocationUpdate(latLong, location);
            }
        }
    }

    public static Address getAddressForLocation(Context context, double[] latlong){
        // A null or short array falls back to the stored pair. If that is also missing, the method
        // returns null without geocoding.
        if(latlong == null || latlong.length < 2){
            latlong = PreferencesManager.getLastKnownLatLongDecoded(context);
        }

        if(latlong != null && latlong.length == 2) {
            double latitude = latlong[0];
            double longitude = latlong[1];

            Geocoder geocoder = new Geocoder(context, Locale.getDefault());

            try {
                // Asks for at most one result. An IOException, an empty result or a non-US result
                // all end in null.
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if(addresses != null && addresses.size() > 0) {
                    if(TextUtils.equals(addresses.get(0).getCountryCode(), "US")) {
                        return addresses.get(0);
                    }
                }

            } catch (IOException ioException) {

            }

        }
        return null;
    }

    public static Address getAddressForLocation(Context context, String city, String state){
        // Joins the parts with a comma and no space, e.g. "Austin" and "TX" become "Austin,TX".
        return getAddressForNamedLocation(context, String.format("%1$s,%2$s", city, state));
    }

    public static Address getAddressForLocation(Context context, String location){
        return getAddressForNamedLocation(context, location);
    }

    private static Address getAddressForNamedLocation(Context context, String location){
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try{
            // Same one-result, US-only rule as the coordinate lookup.
            List<Address> addresses = geocoder.getFromLocationName(location, 1);
            if(addresses != null && addresses.size() > 0) {
                if(TextUtils.equals(addresses.get(0).getCountryCode(), "US")) {
                    return addresses.get(0);
                }
            }
        }
        catch(Exception e){
            // Falls back to the last known zip once; a failing zip lookup ends in null.
            String lastKnownZip = PreferencesManager.getLastKnownZip(context);
            if (!TextUtils.equals(location, lastKnownZip)) {
                return LocationUtility.getAddressForLocation(context, lastKnownZip);
            }
        }

        return null;
    }

    private void updateZipForLocation(Location location){
        // Geocoding runs off the main thread. The ZIP is written in onPostExecute, back on the
        // main thread.
        new GetAddressTask(context)
                .execute(location);
    }


    private static class GetAddressTask extends AsyncTask<Location, Void, String> {
        Context context;

        public GetAddressTask(Context context) {
            super();
            this.context = context;
        }

        @Override
        protected String doInBackground(Location... params) {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            Location loc = params[0];
            List<Address> addresses = null;
            // zip stays empty when geocoding throws IOException, finds nothing or finds a non-US
            // address. nullToEmpty turns a missing postal code into an empty string as well.
            String zip = "";

            try {
                addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                if(addresses != null && addresses.size() > 0) {
                    if (TextUtils.equals(addresses.get(0).getCountryCode(), "US")) {
                        zip = GeneralUtilities.nullToEmpty(addresses.get(0).getPostalCode());
                    }
                }
            } catch (IOException ex) {

            }
            return zip;
        }


        @Override
        protected void onPostExecute(String address) {
            String oldZip = PreferencesManager.getLastKnownZip(context);
            // An empty lookup keeps the stored ZIP: stored "78701" with an empty result stays
            // "78701". With nothing stored, an empty string is written.
            if(address.length() == 0 && oldZip != null){
                address = oldZip;
            }
            PreferencesManager.setLastKnownZip(context, address);
        }
    }

}
