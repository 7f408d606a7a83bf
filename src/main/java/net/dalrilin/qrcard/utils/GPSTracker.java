/*
 * Takes one location snapshot when the tracker is built and lets callers check it and read its
 * coordinates, with a dialog that sends the user to the location settings when there is none. The
 * constructor does all the work. canGetLocation, getLatitude and getLongitude only read the stored
 * Location, so a tracker never refreshes, and a newer position needs a new instance.
 */
package net.dalrilin.qrcard.utils;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import net.dalrilin.qrcard.R;

/**
 * Reads the device's last known position, from GPS or else from the network provider, once when
 * it is created. Without the location permission or an enabled provider there is no position.
 */
public class GPSTracker {

    private static final String TAG = "myLogs";
    private final Context mContext;
    private Location location;

    public GPSTracker(Context context) {
        mContext = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either location permission is enough. With no LocationManager, or with neither
        // permission granted, location stays null, so canGetLocation is false and both coordinates
        // read 0.0.
        if (locationManager == null
                || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            Log.d(TAG, "no location permission");
            return;
        }
        // GPS is asked first. The null check keeps the network provider from replacing a GPS fix.
        // A provider with no last fix returns null, so the next provider is still tried.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (location == null && locationManager.isProviderEnabled(provider)) {
                location = locationManager.getLastKnownLocation(provider);
            }
        }
        Log.d(TAG, "location: " + location);
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // 0.0 is itself a valid coordinate, so only canGetLocation tells a missing fix from a
        // position at zero.
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0.0;
    }

    /**
     * Asks the user to turn location on and opens the location settings on consent.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.gps_title)
                .setMessage(R.string.gps_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
