/*
 * Converts a free-text address into coordinates with Android's Geocoder. It returns the first
 * match as a map string holding lat and lng, or null when nothing matches or the lookup throws
 * IOException.
 */
package net.dalrilin.qrcard.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class GeoLocation {

    private static final String TAG = "myLogs";

    public static String getLocation(String locationAddress, Context context){

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        // kept per lookup: one that finds nothing returns null, not the result of an earlier one
        String tags = null;

        try{
            // Asks for at most one result. HashMap.toString on the two keys then gives text of the
            // form {lng=…, lat=…}, and HashMap does not promise a key order.
            List<Address> addressList = geocoder.getFromLocationName(locationAddress, 1);
            if(addressList != null && addressList.size() > 0){
                Address location = addressList.get(0);

                HashMap<String, Double> map = new HashMap<>();
                map.put("lat", location.getLatitude());
                map.put("lng", location.getLongitude());
                tags = map.toString();
            }
        }catch (IOException e){
            Log.e(TAG, "Unable to connect to Geocoder", e);
        }

        Log.d(TAG,"coordinate: " + tags);

        return tags;
    }
}
