/*
 * Shows a list of users fetched from the server for one category, keeping only those within a
 * chosen radius of the device's position. onCreate builds the views and starts the first request.
 * Later requests come from the category spinner and the radius dialog, and a newer request cancels
 * the older one. GetYellows fetches, GetJsonList parses and filters by distance into the shared
 * lstSeller, and setupRecyclerView shows the result with a fresh YellowAdapter, which the toolbar
 * search then filters. Item clicks open the details screen only while currentAction is empty.
 */
package net.dalrilin.qrcard;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.dalrilin.qrcard.adapters.YellowAdapter;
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

public class Yellow extends AppCompatActivity {

    /**
     * Reused for every load: GetJsonList clears it and refills it, and each new adapter is handed
     * this same list object.
     */
    private List<UsersPojo> lstSeller;
    private ProgressBar loadIndicator;
    // the list request in flight: a newer one cancels it, so its late answer can't replace the newer list
    private Call<JsonObject> yellowCall;
    private RecyclerView mRecyclerView;
    private YellowAdapter myAdapter;
    private RetrofitInterface retrofitInterface;
    /**
     * Parallel to categoryNames: the same index gives a server value and its display name, both
     * for the spinner and for turning a row's category into a label.
     */
    private String[] categoryValues;
    private String[] categoryNames;
    private Spinner sp_category;
    /**
     * Every branch of onOptionsItemSelected except tb_back sets this to "", and a list click opens
     * details only while it equals "".
     */
    private String currentAction = "";
    /**
     * The server value of the spinner's last pick, so a radius change reloads the same category.
     */
    private String currentCategory = "none";
    private String checkUserID;
    private static final String TAG = "myLogs";

    /**
     * Search radius in kilometres: rows farther than this from the device are dropped, and the
     * radius dialog changes it.
     */
    private int searchRadius = 5;

    private TextView radius;    // for get radius value
    private Dialog dialog_radius;
    private TextView dialog_value;
    private Button dialog_button;
    private SeekBar dialog_bar;

    /**
     * Device position used as the origin for every distance; both stay 0.0 when GPSTracker cannot
     * give a location.
     */
    private double lat1;
    private double lng1;

    /**
     * Looks up the views, builds the radius dialog and reads the stored user id. It must run
     * before any GetYellows call, which needs loadIndicator, retrofitInterface and lstSeller set
     * here.
     */
    private void init() {

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setTitle(" ");

        radius = findViewById(R.id.radius);
        radius.setText(getString(R.string.radius) + " " + searchRadius + " Km");

        dialog_radius = new Dialog(this);
        dialog_radius.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_radius.setContentView(R.layout.dialog_radius);

        dialog_bar = dialog_radius.findViewById(R.id.seekBar);
        dialog_value = dialog_radius.findViewById(R.id.barValue);
        dialog_button = dialog_radius.findViewById(R.id.button);

        // Only echoes the slider value in the dialog. The radius is committed later, by the dialog
        // button set up in startDialog.
        dialog_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                dialog_value.setText(progress + " Km");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        radius.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Preloads the slider with the committed radius, so a dialog closed without its
                // button shows the real value next time.
                dialog_bar.setProgress(searchRadius);
                dialog_value.setText(searchRadius + " Km");
                startDialog();
            }
        });

        SharedPreferences my_settings = getSharedPreferences("my_settings", MODE_PRIVATE);
        checkUserID = my_settings.getString("saved_id", "");

        // With no saved id the login screen is started, but this activity still finishes its own
        // setup.
        if (checkUserID.equals("")) {
            Intent intent = new Intent(Yellow.this, Login.class);
            startActivity(intent);
        }

        retrofitInterface = NetworkClient.getRetrofitGson().create(RetrofitInterface.class);
        loadIndicator = findViewById(R.id.load_indicator);
        lstSeller = new ArrayList<>();
        mRecyclerView = findViewById(R.id.sellers_recycler_view);
        categoryValues = getResources().getStringArray(R.array.types_values);
        categoryNames = getResources().getStringArray(R.array.types_names);
        sp_category = findViewById(R.id.sp_category);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_yellow, menu);

        MenuItem myActionMenuItem = menu.findItem( R.id.action_search);
        SearchView searchView = (SearchView) myActionMenuItem.getActionView();
        // Typing filters the current adapter's rows on the device; no new server request is made.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView's default behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // the adapter exists only once a list has been loaded
                if (myAdapter != null) {
                    myAdapter.getFilter().filter(s);
                }
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_search) {
            currentAction = "";
        }

        else if (item.getItemId() == android.R.id.home) {
            currentAction = "";
        }

        else if (item.getItemId() == R.id.tb_back) {
            Yellow.this.finish();
        }

        else {
            currentAction = "";
        }

        return true;
    }

    /**
     * Fills the spinner with display names. Picking a position maps it through categoryValues to
     * the server value and reloads with the current radius.
     */
    private void toolbarSpinner() {

        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.spinner_item, categoryNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_category.setAdapter(adapter);
        sp_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                currentCategory = categoryValues[sp_category.getSelectedItemPosition()];
                GetYellows(currentCategory, searchRadius);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yellow);
        setTitle(" ");
        init();
        // The first load asks for category "none" before the spinner listener exists and before
        // the GPS position is read below.
        GetYellows("none", searchRadius);
        BottomMenu();
        toolbarSpinner();

        GPSTracker gps = new GPSTracker(this);
        if (gps.canGetLocation()) {
            lat1 = gps.getLatitude();
            lng1 = gps.getLongitude();
        } else {
            gps.showSettingsAlert();
        }
    }

    private void BottomMenu() {
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Marks the first bottom item as checked for this screen.
        navView.getMenu().getItem(0).setChecked(true);
        navView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // Each known item opens its screen or a share chooser and returns true to
                        // accept the selection; any other id returns false.
                        switch (item.getItemId()) {
                            case R.id.navigation_home:
                                startActivity(new Intent(Yellow.this, Main.class));
                                return true;
                            case R.id.navigation_contacts:
                                startActivity(new Intent(Yellow.this, Cards.class));
                                return true;
                            case R.id.navigation_add_contact:
                                startActivity(new Intent(Yellow.this, CardsAdd.class));
                                return true;
                            case R.id.navigation_share:
                                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "BACOS https://play.google.com/store/apps/details?id=net.dalrilin.qrcard");
                                startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
                                return true;
                            case R.id.navigation_settings:
                                startActivity(new Intent(Yellow.this, Settings.class));
                                return true;
                        }
                        return false;
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetworkUtils.RedirectHome(Yellow.this, checkUserID);
    }

    /**
     * Shows the progress bar and requests rows for the category. The radius is captured now, so
     * the reply is filtered with the value current at request time.
     */
    private void GetYellows(String category, final int radius) {

        loadIndicator.setVisibility(View.VISIBLE);

        if (yellowCall != null) yellowCall.cancel();
        yellowCall = retrofitInterface.GetYellow(category);
        yellowCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // An HTTP error only hides the progress bar and keeps the list already on screen.
                if (!response.isSuccessful()) {
                    loadIndicator.setVisibility(View.INVISIBLE);
                    return;
                }

                String getJson = response.body().toString();
                GetJsonList(getJson, radius);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A request cancelled by a newer one must not hide the progress bar that the newer
                // request is showing.
                if (call.isCanceled()) return;
                loadIndicator.setVisibility(View.INVISIBLE);
                // The offline toast appears only when the device has no connection; other failures
                // are only logged.
                if (!NetworkUtils.isOnline(Yellow.this)) {
                    Toast.makeText(Yellow.this, getString(R.string.web_need), Toast.LENGTH_LONG).show();
                }
                Log.d(TAG, "get contacts error: " + t.getMessage());
            }
        });
    }

    /**
     * Rebuilds lstSeller from the reply and always ends by showing it. A reply that is empty or
     * has a non-empty "error" field yields an empty list.
     */
    private void GetJsonList(String getJson, int mRadius) {

        lstSeller.clear();

        if (getJson != null && !getJson.equals("")) {

            String getError = NetworkUtils.getJsonField(getJson, "error");

            if (getError == null || getError.equals("")) {
                try {
                    JSONObject obj = new JSONObject(getJson);
                    JSONArray arr = obj.getJSONArray( "result" );

                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject row = arr.getJSONObject(i);
                        double distance;
                        String user_coords = "";
                        UsersPojo usersPojo = new UsersPojo();
                        // Looks up the row's category in categoryValues and stores the matching
                        // display name. If nothing matches, the category stays unset.
                        for (int x = 0; x < categoryValues.length; x++) {
                            if (row.getString("category").equals(categoryValues[x])) {
                                usersPojo.setUser_category(categoryNames[x]);
                                break;
                            }
                        }

                        // A "none" category is stored as "none" even if the lookup above set a
                        // display name.
                        if (row.getString("category").equals("none")) {
                            usersPojo.setUser_category("none");
                        }

                        usersPojo.setUser_id(row.getInt("id"));
                        usersPojo.setUser_name(row.getString("name"));
                        usersPojo.setUser_phone(row.getString("phone"));
                        // Distance is computed only when the geo field has a "lng" entry. For
                        // example, 2345 m from Location.distanceBetween becomes 2.345 km, and "
                        // (2.35 Km)" is added to the address.
                        if (NetworkUtils.getJsonField(row.getString("geo"), "lng") != null) {
                            String lat2String = NetworkUtils.getJsonField(row.getString("geo"), "lat");
                            String lng2String = NetworkUtils.getJsonField(row.getString("geo"), "lng");

                            double lat2 = Double.parseDouble(lat2String);
                            double lng2 = Double.parseDouble(lng2String);

                            float[] results = new float[3];
                            Location.distanceBetween(lat1, lng1, lat2, lng2, results);
                            distance = results[0] / 1000.0F;
                            user_coords = " (" + String.format("%.2f", distance) + " Km)";
                        } else {
                            // A row without coordinates gets 1000 km, so it is kept only when the
                            // radius is at least 1000.
                            distance = 1000;
                        }
                        usersPojo.setUser_address(row.getString("address") + user_coords);
                        usersPojo.setUser_passive_date(row.getString("pass_date"));
                        usersPojo.setUser_passive_cont(row.getString("pass_cont"));

                        if (!row.getString("code").equals("")) {
                            usersPojo.setUser_code(row.getString("code"));
                        }
                        if (!row.getString("subcategory").equals("")) {
                            usersPojo.setUser_subcategory(row.getString("subcategory"));
                        }

                        // The radius test uses <=, so a row exactly at the radius is kept.
                        if (distance <= mRadius) {
                            lstSeller.add(usersPojo);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        setupRecyclerView(lstSeller);
    }

    /**
     * Hides the progress bar and replaces the adapter on every load. Any search filter typed
     * before then is not applied to the new adapter until the query text changes again.
     */
    private void setupRecyclerView(List<UsersPojo> lstCard) {

        loadIndicator.setVisibility(View.INVISIBLE);

        //місце відображення списку
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        YellowAdapter.OnUserClickListener itemsAdapterListener = new
                YellowAdapter.OnUserClickListener() {
                    @Override
                    public void onUserClick(UsersPojo item) {
                        // отримуємо pid відбраного користувача:
                        Log.d(TAG, "send contact ID: " + item.getUser_id());
                        Log.d(TAG, "current action: " + currentAction);
                        // або передаємо в активіті деталей
                        if (currentAction.equals("")) {
                            Intent intent = new Intent(Yellow.this, CardsDetails.class);
                            intent.putExtra("id", String.valueOf(item.getUser_id()));
                            startActivity(intent);
                        }
                    }
                };
        myAdapter = new YellowAdapter(this, lstCard, itemsAdapterListener);
        mRecyclerView.setAdapter(myAdapter);
    }

    /**
     * The button commits the slider value as the new radius, updates the label and reloads the
     * current category. Cancelling the dialog leaves the radius unchanged.
     */
    private void startDialog() {

        dialog_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchRadius = dialog_bar.getProgress();
                radius.setText(getString(R.string.radius) + " " + searchRadius + " Km");
                GetYellows(currentCategory, searchRadius);
                dialog_radius.dismiss();
            }
        });

        dialog_radius.setCancelable(true);
        dialog_radius.show();
    }

}
