/*
 * Lists the signed-in user's references. onCreate wires the bottom bar, binds the views and reads
 * the saved id, then GetReferences asks the server for that id's references. A successful reply is
 * parsed by GetJsonList into UsersPojo rows, each holding three reference values and a name.
 * setupRecyclerView then hands the rows to a new ReferenceAdapter and hides the progress
 * indicator. The list is cleared before each parse, so it only ever holds the latest reply.
 */
package net.dalrilin.qrcard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.dalrilin.qrcard.adapters.ReferenceAdapter;
import net.dalrilin.qrcard.pojo.UsersPojo;
import net.dalrilin.qrcard.utils.NetworkClient;
import net.dalrilin.qrcard.utils.NetworkUtils;
import net.dalrilin.qrcard.utils.RetrofitInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class References extends AppCompatActivity {
    private List<UsersPojo> lstReferences;
    private RecyclerView mRecyclerView;
    private ProgressBar loadIndicator;
    private String checkUserID;
    private RetrofitInterface retrofitInterface;

    /**
     * Must run before GetReferences, which reads the checkUserID and retrofitInterface set here.
     * Each step label is the localized step string, then a space and 1, 2 or 3. With an empty id
     * Login is started, but init still finishes.
     */
    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView step_one = findViewById(R.id.one);
        TextView step_two = findViewById(R.id.two);
        TextView step_three = findViewById(R.id.three);
        step_one.setText(getString(R.string.step) + " 1");
        step_two.setText(getString(R.string.step) + " 2");
        step_three.setText(getString(R.string.step) + " 3");
        lstReferences = new ArrayList<>();
        mRecyclerView = findViewById(R.id.ref_list);
        loadIndicator = findViewById(R.id.load_indicator);
        SharedPreferences sPref = getSharedPreferences("my_settings", Context.MODE_PRIVATE);
        checkUserID = sPref.getString("saved_id", "");
        if (checkUserID.equals("")) startActivity(new Intent(this, Login.class));
        retrofitInterface = NetworkClient.getRetrofitGson().create(RetrofitInterface.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.back_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.tb_back) finish();
        return true;
    }

    private void BottomMenu() {
        BottomNavigationView navigationBottom = findViewById(R.id.nav_view);
        // Index 3 is the checked item; every case below starts another activity on top of this
        // one.
        navigationBottom.getMenu().getItem(3).setChecked(true);
        navigationBottom.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        startActivity(new Intent(References.this, Main.class));
                        return true;
                    case R.id.navigation_add_contact:
                        startActivity(new Intent(References.this, CardsAdd.class));
                        return true;
                    case R.id.navigation_contacts:
                        startActivity(new Intent(References.this, Cards.class));
                        return true;
                    case R.id.navigation_settings:
                        startActivity(new Intent(References.this, Settings.class));
                        return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_references);
        // BottomMenu and init only look up views after setContentView, so their order does not
        // matter here, but GetReferences needs init to have run first.
        BottomMenu();
        init();//bind components
        GetReferences();
    }

    private void GetReferences() {
        // Hidden again in setupRecyclerView, or when the call fails.
        loadIndicator.setVisibility(View.VISIBLE);
        retrofitInterface.GetReferences(checkUserID).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    Log.d("myLogs", "message: " + response.message() + "; code: " + response.code());
                    loadIndicator.setVisibility(View.INVISIBLE);
                    return;
                }
                // Parsing, filling the list and hiding the indicator all happen in GetJsonList.
                GetJsonList(response.body().toString()); //load json
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                loadIndicator.setVisibility(View.INVISIBLE);
                if (!NetworkUtils.isOnline(References.this)) {
                    Toast.makeText(References.this, getString(R.string.web_need), Toast.LENGTH_LONG).show();
                }
                Log.d("myLogs", "get contacts error: " + t.getMessage());
            }
        });

    }

    /**
     * Null or empty input, or a reply with a non-empty error field, skips parsing. Even then the
     * adapter is set with the now empty list, so old rows never remain. Otherwise it expects a
     * "result" array whose objects each have one, two, three and name. A missing key throws
     * JSONException, which ends the loop but keeps the rows parsed so far.
     */
    private void GetJsonList(String indata) {
        lstReferences.clear();
        if ((indata != null) && (!indata.equals(""))) {
            String err = NetworkUtils.getJsonField(indata, "error");
            if ((err == null) || (err.equals(""))) {
                try {
                    JSONObject obj = new JSONObject(indata);
                    JSONArray arr = obj.getJSONArray("result");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject o = arr.getJSONObject(i);
                        UsersPojo value = new UsersPojo();
                        value.setRef_one(o.getString("one"));
                        value.setRef_two(o.getString("two"));
                        value.setRef_three(o.getString("three"));
                        value.setUser_name(o.getString("name"));
                        lstReferences.add(value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        setupRecyclerView(lstReferences);
    }

    /**
     * Sets a new layout manager and adapter on every call instead of updating the old adapter.
     */
    private void setupRecyclerView(List<UsersPojo> data) {
        loadIndicator.setVisibility(View.INVISIBLE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ReferenceAdapter mAdapter = new ReferenceAdapter(this, data);
        mRecyclerView.setAdapter(mAdapter);
    }
}
