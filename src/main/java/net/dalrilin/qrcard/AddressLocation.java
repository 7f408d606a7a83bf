/*
 * Lets the user type an address, turn it into coordinates and pass the result on. The approve
 * button geocodes the typed text through GeoLocation, or falls back to coordinates already carried
 * in the "geo" extra, and opens AddressMap with lat, lng, address and id. AddressMap later
 * restarts this activity with a "geo" string built from its marker. Once that string yields lat
 * and lng fields, onResume shows them and reveals the save button. Save forwards address and geo
 * to Register when the id is "0" and to Settings otherwise.
 */
package net.dalrilin.qrcard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.dalrilin.qrcard.utils.GeoLocation;
import net.dalrilin.qrcard.utils.NetworkClient;
import net.dalrilin.qrcard.utils.NetworkUtils;
import net.dalrilin.qrcard.utils.RetrofitInterface;

import retrofit2.Retrofit;

public class AddressLocation extends AppCompatActivity implements View.OnClickListener {
    final static private String TAG = "myLogs";
    private EditText et_address;
    private TextView tv_result, btn_location;
    private Button btn_save;
    ProgressBar loadIndicator;
    Retrofit retrofit;
    RetrofitInterface retrofitInterface;
    /**
     * userGeo comes from the "geo" extra and is null on a first visit; it is only ever read
     * through NetworkUtils.getJsonField with the "lat" and "lng" keys.
     */
    String checkUserID, userAddress, userID, resultLocation, userGeo;
    SharedPreferences mSettings;

    private void init(){
        setSupportActionBar(findViewById(R.id.back_toolbar));
        NetworkUtils.verifyLocationPermissions(AddressLocation.this);
        et_address = findViewById(R.id.et_address);
        tv_result = findViewById(R.id.tv_result);
        loadIndicator = findViewById(R.id.load_indicator);
        btn_location = findViewById(R.id.btn_approve);
        btn_save = findViewById(R.id.btn_save);
        btn_location.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        Intent getIntent = getIntent();
        // These extras arrive either from the first caller or from AddressMap on return; an id of
        // "0" later decides that save goes to Register instead of Settings.
        userID = getIntent.getStringExtra("id");
        userAddress = getIntent.getStringExtra("address");
        userGeo = getIntent.getStringExtra("geo");
        et_address.setText(userAddress);
        retrofit = NetworkClient.getRetrofitGson();
        retrofitInterface = retrofit.create(RetrofitInterface.class);
        // The saved id in "my_settings" serves as the login check: a missing key gives the empty
        // default and starts Login, but init does not return, so the rest of the screen is still
        // set up.
        mSettings = getSharedPreferences("my_settings", MODE_PRIVATE);
        checkUserID = mSettings.getString("saved_id", "");
        if (checkUserID.equals("")) {
            Intent intent = new Intent(AddressLocation.this, Login.class);
            startActivity(intent);
        }
    }
    /**
     * Шапка с кнопкой назад
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.back_toolbar, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tb_back) {
            finish();
        }
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_location);
        init();
        Log.d(TAG, "address: "+et_address.getText());
    }
    @Override
    protected void onResume() {
        super.onResume();
        NetworkUtils.RedirectHome(AddressLocation.this, checkUserID);
        // Both fields must resolve before the coordinates are shown; otherwise the result text and
        // save button keep the visibility set by the layout.
        if (userGeo != null && NetworkUtils.getJsonField(userGeo, "lat")!=null && NetworkUtils.getJsonField(userGeo, "lng")!=null) {
            tv_result.setText(getString(R.string.location_lat_long) + "\n" + NetworkUtils.getJsonField(userGeo, "lat") + ", " + NetworkUtils.getJsonField(userGeo, "lng"));
            tv_result.setVisibility(View.VISIBLE);
            btn_save.setVisibility(View.VISIBLE);
            Log.d(TAG, "user id: " + userID);
        }
    }
    private void GetAddress(String addressRequest) {
        // Empty text is skipped with no message; onClick already shows a toast for empty input
        // before calling here.
        if(!addressRequest.equals("")) {
            resultLocation = GeoLocation.getLocation(addressRequest, getApplicationContext());
            Log.d(TAG, "result location: " + resultLocation);
            Log.d(TAG, "users geo: " + userGeo);
            Double userLat = null;
            Double userLng = null;
            // A fresh geocoder result wins, and the earlier map point is used only when
            // GeoLocation returns null. For example, if nothing is found for the typed text but
            // userGeo holds lat 1.5 and lng 2.5, the map opens at 1.5, 2.5.
            if(NetworkUtils.getJsonField(userGeo, "lat")!=null && NetworkUtils.getJsonField(userGeo, "lng")!=null) {
                if (resultLocation == null) {
                    userLat = Double.parseDouble(NetworkUtils.getJsonField(userGeo, "lat"));
                    userLng = Double.parseDouble(NetworkUtils.getJsonField(userGeo, "lng"));
                }
            }
            // Neither a geocoder result nor an earlier map point: nothing to show on the map.
            if (userLat == null && resultLocation == null) {
                Toast.makeText(this, getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
                return;
            }
            // Only reached with a non-null resultLocation, so its fields are parsed here;
            // Double.parseDouble throws if a field is not numeric.
            if (userLat == null) {
                userLat = Double.parseDouble(NetworkUtils.getJsonField(resultLocation, "lat"));
                userLng = Double.parseDouble(NetworkUtils.getJsonField(resultLocation, "lng"));
            }
            Log.d(TAG, "user lat: " + userLat);
            Log.d(TAG, "user lng: " + userLng);
            // Coordinates go out as double extras to match getDoubleExtra in AddressMap; this
            // screen finishes because AddressMap starts a new AddressLocation when the user
            // approves.
            Intent intent = new Intent(this, AddressMap.class);
            intent.putExtra("lat", userLat);
            intent.putExtra("lng", userLng);
            intent.putExtra("address", et_address.getText().toString().trim());
            intent.putExtra("id", userID);
            startActivity(intent);
            finish();
        }
    }
    @Override
    public void onClick(View v) {
        // Each button is matched against the clicked view, so a click runs at most one of the two
        // branches.
        if(btn_location.equals(v)) {
            if (TextUtils.isEmpty(et_address.getText())) {
                Toast.makeText(this, getString(R.string.address_need), Toast.LENGTH_LONG).show();
            } else {
                AddressLocation.this.GetAddress(et_address.getText().toString());
            }
        }
        // An id of "0" routes to Register and any other id to Settings; this activity is not
        // finished here, so going back returns to it.
        if (btn_save.equals(v)) {
            Intent intent;
            if (userID.equals("0")) {
                intent = new Intent(this, Register.class);
            } else {
                intent = new Intent(this, Settings.class);
            }
            intent.putExtra("address", et_address.getText().toString().trim());
            intent.putExtra("geo", userGeo);
            startActivity(intent);
            Log.d(TAG, "put address: "+et_address.getText().toString().trim()+"\nput geo: "+userGeo);
        }
    }
}
