/*
 * Static helpers around network work: asking for fine location permission, reading one string
 * field from a JSON response, comparing a dd.MM.yyyy date with now, sending the user to Welcome
 * when the id is empty, and checking connectivity. Both JSON helpers print the stack trace and
 * return null on any parse or lookup error instead of throwing.
 */
package net.dalrilin.qrcard.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.app.ActivityCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.dalrilin.qrcard.Welcome;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtils {

    private static final int PERMISSION_CODE = 1;
    private static final String[] LOCATIONS_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Requests the permission only when it is not yet granted; the answer comes back to the
     * activity's onRequestPermissionsResult with request code 1.
     */
    public static  void verifyLocationPermissions(Activity activity){
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);

        if(permission != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(activity, LOCATIONS_PERMISSIONS, PERMISSION_CODE);
        }
    }

    /**
     * Reads tag from the first object of the "result" array. For example,
     * {"result":[{"name":"A"}]} with tag "name" gives "A"; an empty array or a missing key gives
     * null.
     */
    public static String getArrayField(String response, String tag){
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray(Config.TAG_JSON_ARRAY);
            JSONObject obj = jsonArray.getJSONObject(0);
            result = obj.getString(tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getJsonField(String response, String tag){
        String result = null;

        try {
            JSONObject obj = new JSONObject(response);
            result = obj.getString(tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns 1 when s parses as dd.MM.yyyy and that date's midnight is at or after the current
     * moment, otherwise 0. Today's own date therefore gives 0 once midnight has passed, and
     * unparsable text also gives 0.
     */
    public static int CheckDates(String s){
        int b;

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        Date date_today = calendar.getTime();
        Date date_user = null;

        try {
            date_user = sdf.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if(date_user != null &&
                date_user.getTime() >= date_today.getTime()){
            //Если дата пользователя не раньше текущего момента
            b = 1;
        }else{
            b = 0;
        }

        return b;
    }

    /**
     * Starts Welcome only for an empty id and otherwise does nothing; id must not be null, since
     * equals is called on it.
     */
    public static void RedirectHome (Context context, String id){
        if (id.equals("")){
            Intent intent = new Intent(context, Welcome.class);
            context.startActivity(intent);
        }
    }

    public static boolean isOnline(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result = false;
        // A null ConnectivityManager counts as offline, and a network that is still connecting
        // counts as online.
        if (cm != null){
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()){
                result = true;
            }
        }
        return result;
    }
}
