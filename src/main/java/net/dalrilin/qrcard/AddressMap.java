/*
 * Shows a map centred on the coordinates it was given, lets the user drag a marker to refine them,
 * and sends the chosen point back to AddressLocation. init reads id, address, lat and lng from the
 * intent and requests the map asynchronously. onMapReady then places a draggable marker and moves
 * the camera to it. Each drag end writes a "{lat=..., lng=...}" string to tv_location. The approve
 * button returns that text as the "geo" extra, or the starting coordinates in the same format if
 * the marker was never moved.
 */
package net.dalrilin.qrcard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import net.dalrilin.qrcard.utils.NetworkUtils;

public class AddressMap extends FragmentActivity implements OnMapReadyCallback, View.OnClickListener {
    final static private String TAG = "myLogs";
    GoogleMap map;
    Button btn_approve;
    TextView tv_location, tv_address;
    SharedPreferences mSettings;
    double lat, lng;
    String checkUserID, userID, currentAddress;
    /**
     * Static, so one value is shared by every instance; it is rewritten on each drag end, but the
     * value sent back is read from tv_location, not from this field.
     */
    static String lastLocation;
    private void init(){
        Intent getIntent = getIntent();
        userID = getIntent.getStringExtra("id");
        currentAddress = getIntent.getStringExtra("address");
        // Fallback coordinates, used when the caller passes no "lat" or "lng" double extra.
        lat = getIntent.getDoubleExtra("lat", 38.625798);
        lng = getIntent.getDoubleExtra("lng", 27.402776);
        Log.d(TAG, "address: "+currentAddress+", lat: "+lat+", lng: "+lng);
        tv_location = findViewById(R.id.tv_location);
        tv_address = findViewById(R.id.tv_address);
        tv_address.setText(currentAddress);
        btn_approve = findViewById(R.id.btn_approve);
        btn_approve.setOnClickListener(this);
        // The map arrives through the onMapReady callback, so map stays null until then and the
        // marker cannot be placed earlier.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        mSettings = getSharedPreferences("my_settings", MODE_PRIVATE);
        checkUserID = mSettings.getString("saved_id", "");
        if (checkUserID.equals("")) {
            Intent intent = new Intent(AddressMap.this, Login.class);
            startActivity(intent);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_map);
        init();
    }
    @Override
    protected void onResume() {
        super.onResume();
        NetworkUtils.RedirectHome(AddressMap.this, checkUserID);
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        LatLng position = new LatLng(lat, lng);
        map.addMarker(new MarkerOptions().position(position).title(currentAddress).draggable(true));
        // Zoom 17 frames the marker closely, and animateCamera moves there smoothly from the
        // default camera position.
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(position)
                .zoom(17)
                .build());
        map.animateCamera(update);
        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {

            }
            @Override
            public void onMarkerDrag(Marker marker) {
            }
            @Override
            public void onMarkerDragEnd(Marker marker) {
                // The "lat=" and "lng=" keys are what AddressLocation reads back through
                // getJsonField; for example, dropping the marker at 40.1, 29.5 gives "{lat=40.1,
                // lng=29.5}".
                lastLocation = "{lat="+marker.getPosition().latitude+", lng="+marker.getPosition().longitude+"}";
                tv_location.setText(lastLocation);
                Log.d(TAG, "onMarkerDragEnd: " + marker.getPosition().latitude + "," + marker.getPosition().longitude);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (btn_approve.equals(v)) {
            // An unmoved marker leaves the text empty, so the starting coordinates are written in
            // the same format; for example, lat 10.0 and lng 20.0 become "{lat=10.0, lng=20.0}".
            if (tv_location.getText().equals("")) {
                tv_location.setText("{lat=" + lat + ", lng=" + lng + "}");
            }
            // currentAddress is returned unchanged, since dragging moves only the coordinates and
            // not the address text; finish keeps the map screen off the back stack.
            Intent intent = new Intent(this, AddressLocation.class);
            intent.putExtra("id", userID);
            intent.putExtra("address", currentAddress);
            intent.putExtra("geo", tv_location.getText().toString().trim());
            startActivity(intent);
            finish();
        }
    }
}
