/*
 * Shows the signed-in user's contacts as a list that can be searched and filtered by category,
 * with each contact's distance from the device, plus an advert image for the chosen category.
 * onCreate must run init first because every later step reads the fields it fills. It then asks
 * for the unfiltered list with "none", wires the bottom bar and the category spinner, and reads
 * the device position into lat1/lng1. GetContacts sends each list request and the matching advert
 * request; GetJsonList parses the JSON answer into lstSeller, and setupRecyclerView hands that
 * list to a fresh UsersAdapter. When the device is offline and the request fails, the list cached
 * in preferences is parsed instead.
 */
package net.dalrilin.qrcard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.dalrilin.qrcard.adapters.UsersAdapter;
import net.dalrilin.qrcard.pojo.UsersPojo;
import net.dalrilin.qrcard.utils.GPSTracker;
import net.dalrilin.qrcard.utils.NetworkClient;
import net.dalrilin.qrcard.utils.NetworkUtils;
import net.dalrilin.qrcard.utils.RetrofitInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Cards extends AppCompatActivity {

    private static final String TAG = "myLogs";
    private RetrofitInterface retrofitInterface;
    /**
     * checkUserID is the "saved_id" preference. checkUserContacts is the cached list JSON, read
     * only as an offline fallback. An empty currentAction lets a tap on a row open its details.
     */
    private String checkUserID, currentAction = "", checkUserContacts;
    private ProgressBar loadIndicator;
    // the list request in flight: a newer one cancels it, so its late answer can't replace the newer list
    private Call<JsonObject> contactsCall;
    /**
     * Cleared and refilled on every parse, and the same instance is handed to the adapter.
     */
    private List<UsersPojo> lstSeller;
    private RecyclerView mRecyclerView;
    private UsersAdapter myAdapter;
    /**
     * Parallel arrays: the entry at index k of categoryNames is the display name for the server
     * value at index k of categoryValues.
     */
    private String[] categoryNames, categoryValues;
    private Spinner sp_category;

    /**
     * Device position used for distances; both stay 0 when GPSTracker could not get a location.
     */
    private double lng1, lat1;

    /*
     * Initialize variables
     **/
    private void init(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getResources().getString(R.string.contacts));

        SharedPreferences sharedPreferences = getSharedPreferences("my_settings",
                Context.MODE_PRIVATE);
        checkUserID = sharedPreferences.getString("saved_id", "");
        // Starting Login does not stop this method, so the remaining fields are still set up with
        // an empty id.
        if (checkUserID.equals("")) startActivity(new Intent(this, Login.class));
        // Empty when no list has been cached; GetContacts only falls back to it when it is
        // non-empty.
        checkUserContacts = sharedPreferences.getString("contact_list", "");

        Log.d(TAG, "contact list from preferences" + checkUserContacts);
        retrofitInterface = NetworkClient.getRetrofitGson().create(RetrofitInterface.class);//Retrofit implement
        loadIndicator = findViewById(R.id.load_indicator);//Loading indicator

        lstSeller = new ArrayList<>();
        mRecyclerView = findViewById(R.id.sellers_recycler_view);//Init recycler view

        // The spinner position indexes categoryValues and the parse loop indexes categoryNames by
        // the same k, so both arrays must keep the same order and length.
        categoryValues = this.getResources().getStringArray(R.array.types_values);//Categories Spinner
        categoryNames = this.getResources().getStringArray(R.array.types_names);

        sp_category = findViewById(R.id.sp_category);
    }

    /*
     * Filter menu in toolbar
     **/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cards, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) searchItem.getActionView();

        // Each change filters only the adapter built for the latest list; returning false leaves
        // the search view's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // the adapter exists only once a list has been loaded
                if (myAdapter != null) myAdapter.getFilter().filter(newText);
                return false;
            }
        });

        return true;
    }
    /*
     * Toolbar menu item actions
     **/
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Every branch resets currentAction to "", so row taps keep opening details, and the item
        // always counts as handled.
        if (item.getItemId() == R.id.action_search) {
            currentAction = "";
        } else if (item.getItemId() == android.R.id.home) {
            currentAction = "";
        } else {
            currentAction = "";
        }
        return true;
    }

    /*
     * Spinner in toolbar
     **/
    private void toolbarSpinner(){
        // The spinner shows the names, and its positions line up with categoryValues.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, categoryNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_category.setAdapter(adapter);
        sp_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                // Turns the selected position into the server value, so selecting "Shops" at
                // position 2 requests categoryValues[2].
                GetContacts(categoryValues[sp_category.getSelectedItemPosition()]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /*
     * Other actions
     **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards);
        init();
        // The unfiltered request goes out before the spinner has an adapter.
        GetContacts("none");
        BottomMenu();
        toolbarSpinner();

        //Location
        GPSTracker gpsTracker = new GPSTracker(this);
        // Without a location the user is offered the settings alert, and lat1/lng1 keep their
        // previous values.
        if(gpsTracker.canGetLocation()){
            lat1 = gpsTracker.getLatitude();
            lng1 = gpsTracker.getLongitude();
        }else{
            gpsTracker.showSettingsAlert();
        }
    }
    /*
     * Bottom Menu
     **/
    private void BottomMenu(){
        BottomNavigationView navView = findViewById(R.id.nav_view);

        // Index 1 is marked as the current tab, so it depends on the order of the bottom menu.
        navView.getMenu().getItem(1).setChecked(true);

        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Items that reach the final return, and those returning true directly, are shown
                // as selected; an unknown id returns false and leaves the selection unchanged.
                switch(item.getItemId()){
                    case R.id.navigation_contacts:
                        break;
                    case R.id.navigation_add_contact:
                        startActivity(new Intent(Cards.this, CardsAdd.class));
                        return true;
                    case R.id.navigation_home:
                        startActivity(new Intent(Cards.this, Main.class));
                        break;
                    case R.id.navigation_share:
                        Intent sentIntent = new Intent(Intent.ACTION_SEND);
                        sentIntent.setType("text/plain");
                        sentIntent.putExtra(Intent.EXTRA_TEXT, "BACOS https://play.google.com/store/apps/details?id=net.dalrilin.qrcard");
                        startActivity(Intent.createChooser(sentIntent, getString(R.string.share)));
                        return true;
                    case R.id.navigation_settings:
                        startActivity(new Intent(Cards.this, Settings.class));
                        return true;
                    default:
                        return false;
                }

                return true;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the id read in init; it is not read again here.
        NetworkUtils.RedirectHome(Cards.this, checkUserID);
    }

    private void GetContacts(String category){
        // The indicator is hidden again by the error branch, by GetJsonList through
        // setupRecyclerView, or by a failure that was not a cancel.
        loadIndicator.setVisibility(View.VISIBLE);
        // The advert request runs alongside the list request and does not touch the indicator or
        // the list.
        checkAdvert(category);

        // A cancelled call still ends in onFailure, where isCanceled makes it return before it can
        // hide the indicator of the newer request.
        if (contactsCall != null) contactsCall.cancel();
        contactsCall = retrofitInterface.GetContacts(checkUserID, category);
        contactsCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A non-2xx reply keeps whatever list is already shown.
                if (!response.isSuccessful()) {
                    Log.d(TAG, "message: " + response.message() + "; code: " + response.code());
                    loadIndicator.setVisibility(View.INVISIBLE);
                    return;
                }

                // The body is turned back into text so the same string parser serves both server
                // answers and the cached list.
                String responseJson = response.body().toString();
                GetJsonList(responseJson);

            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (call.isCanceled()) return;
                loadIndicator.setVisibility(View.INVISIBLE);
                // Only an offline failure falls back to the cache; any other failure just hides
                // the indicator and keeps the current list.
                if(!NetworkUtils.isOnline(Cards.this)){
                    if(!checkUserContacts.equals("")){
                        GetJsonList(checkUserContacts);
                    }else{
                        Toast.makeText(Cards.this, getString(R.string.web_need), Toast.LENGTH_LONG).show();
                    }
                }
                Log.d(TAG, "get contacts error: " + t.getMessage());
            }
        });
    }

    private void GetJsonList(String responseJson){
        // Clearing first means an error field or a parse failure ends with whatever entries were
        // parsed, possibly none, being shown.
        lstSeller.clear();
        if(responseJson != null && !responseJson.equals("")){

            String ifError = NetworkUtils.getJsonField(responseJson, "error");
            String total = NetworkUtils.getJsonField(responseJson, "totals");
            // The title is set from "totals" before the error check, so it changes even when the
            // answer carries an error.
            setTitle(getString(R.string.total) + " " + total);

            if(ifError == null || ifError.equals("")){

                try {
                    JSONObject jsonObj = new JSONObject(responseJson);
                    JSONArray jsonArr = jsonObj.getJSONArray("result");

                    Log.d(TAG, "json array: " + jsonArr);

                    for(int i=0;i<jsonArr.length();i++){

                        JSONObject objects = jsonArr.getJSONObject(i);

                        Log.d(TAG, "json object: " + objects);

                            UsersPojo seller = new UsersPojo();

                        // Maps the server category to its display name; a value with no match
                        // leaves the category unset.
                        for (int k = 0; k < categoryValues.length; k++) {
                            if (objects.getString("category").equals(categoryValues[k])){
                                seller.setUser_category(categoryNames[k]);
                                break;
                            }
                        }
                        // Runs after the lookup, so "none" is always kept literally, even if
                        // categoryValues contains it.
                        if(objects.getString("category").equals("none")) seller.setUser_category("none");

                        seller.setUser_id(objects.getInt("id"));
                        seller.setUser_name(objects.getString("name"));
                        seller.setUser_phone(objects.getString("phone"));


                        //Distance of user from current location
                        String distance = "";
                        // "geo" is itself JSON text, so its fields go through getJsonField. A
                        // distance is added only when it has "lng", and then "lat" is parsed too.
                        if(NetworkUtils.getJsonField(objects.getString("geo"), "lng") != null){
                            double lat2 = Double.parseDouble(NetworkUtils.getJsonField(objects.getString("geo"), "lat"));
                            double lng2 = Double.parseDouble(NetworkUtils.getJsonField(objects.getString("geo"), "lng"));
                            float[] results = new float[3];
                            Location.distanceBetween(lat1, lng1, lat2, lng2, results);
                            // distanceBetween gives metres in results[0], shown as km with two
                            // decimals in the default locale: 1234.5 m becomes " (1.23 Km)".
                            distance = " (" + String.format("%.2f", results[0]/1000) + " Km)";
                        }

                        // The distance text is stored as part of the address string, not as a
                        // field of its own.
                        seller.setUser_address(objects.getString("address") + distance);

                        seller.setUser_passive_date(objects.getString("pass_date"));
                        seller.setUser_passive_cont(objects.getString("pass_cont"));

                        // An empty code leaves the seller's code unset.
                        if(!objects.getString("code").equals("")){
                            seller.setUser_code(objects.getString("code"));
                        }

                        lstSeller.add(seller);
                    }

                } catch (JSONException e) {
                    // A JSONException ends the loop, but entries added before it stay in the list
                    // and are shown.
                    e.printStackTrace();
                }

            }
        }

        //Add'em to Recycler view
        Log.d(TAG, "setup recycler view: " + lstSeller);
        // Reached on every path, including error answers, so the indicator is always hidden and
        // the list always rebuilt.
        setupRecyclerView(lstSeller);

    }
    /*
     * User List instances
     **/
    private void setupRecyclerView(List<UsersPojo> lstSeller){
        loadIndicator.setVisibility(View.INVISIBLE);

        // Each load installs a new layout manager and adapter, so the search box filters the
        // newest list only.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        UsersAdapter.OnUserClickListener userClickListener = new UsersAdapter.OnUserClickListener() {
            @Override
            public void onUserClick(UsersPojo selectedUser) {
                //Send to other page the id of selected User as a parameter
                Log.d(TAG, "send contact ID: " + selectedUser.getUser_id());
                Log.d(TAG, "current action: " + currentAction);
                // The id is sent to CardsDetails as a String extra under "id".
                if(currentAction.equals("")){
                    Intent intent = new Intent(Cards.this, CardsDetails.class);
                    intent.putExtra("id", String.valueOf(selectedUser.getUser_id()));
                    startActivity(intent);

                }
            }
        };

        //initialize the myadapter
        myAdapter    = new UsersAdapter(Cards.this, lstSeller, userClickListener);

        //set adapter
        mRecyclerView.setAdapter(myAdapter);
    }

    /*
     * Get advertisement related to category or show advertisement by default
     **/
    private void checkAdvert(String category){
        final ImageView advert_image = findViewById(R.id.advert);
        // advert_bg is used both as placeholder and as error image.
        final RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.advert_bg)
                .error(R.drawable.advert_bg);
        retrofitInterface.GetAdvert(category).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    Log.d(TAG, "advert message: " + response.message() + "; code: " + response.code());
                    return;
                }

                String responseJson = response.body().toString();

                // The "image" field is loaded as a URL. advert_bg shows while it loads and if it
                // fails, and a failed HTTP reply leaves the current image in place. A screen left
                // before the answer came loads nothing.
                if (isDestroyed()) return;
                Glide.with(Cards.this)
                        .load(NetworkUtils.getJsonField(responseJson, "image"))
                        .apply(options)
                        .into(advert_image);
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A failed advert request is only logged; the current image stays.
                Log.d(TAG, "advert error: " + t.getMessage());
            }
        });
    }
}
