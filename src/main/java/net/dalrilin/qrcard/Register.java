/*
 * Registration screen: the user picks a country, fills in a form, and the form is checked and sent
 * to the server as a map of named fields through RetrofitInterface.RegisterUser. onCreate builds
 * the country list, binds the views and then attaches a spinner whose selection writes the dial
 * code into user_code, which onRegister later treats as a required field. A successful server
 * reply goes through GetJson, which saves the returned id and name in SharedPreferences and opens
 * Main. Any error reply is turned into a toast instead.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import net.dalrilin.qrcard.adapters.CountryAdapter;
import net.dalrilin.qrcard.pojo.CountryItem;
import net.dalrilin.qrcard.utils.NetworkClient;
import net.dalrilin.qrcard.utils.NetworkUtils;
import net.dalrilin.qrcard.utils.RetrofitInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Register extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "myLogs";
    private Button btn_register;
    private EditText et_user, et_name, et_phone, et_pass, et_ref;
    /**
     * Holds the dial code of the selected country. Only the spinner listener sets it; an empty
     * value means no country is selected, and onRegister then refuses to submit.
     */
    private TextView user_code;
    private ProgressBar loadIndicator;
    /**
     * Built by initList and handed to CountryAdapter in onCreate, so it must exist before the
     * adapter is created.
     */
    private ArrayList<CountryItem> mCountryList;
    private Spinner spinnerCountries;
    /**
     * Created once in init and reused by every onRegister call, so init must run before the
     * register button can be pressed.
     */
    private RetrofitInterface retrofitInterface;

    private void init() {
        Toolbar toolbar = findViewById(R.id.back_toolbar);
        setSupportActionBar(toolbar);
        spinnerCountries = findViewById(R.id.user_country);
        user_code = findViewById(R.id.user_code);
        et_user = findViewById(R.id.user_name);
        et_name = findViewById(R.id.user_name_surname);
        et_phone = findViewById(R.id.user_phone);
        et_pass = findViewById(R.id.user_pass);
        et_ref = findViewById(R.id.user_ref);
        loadIndicator = findViewById(R.id.load_indicator);
        btn_register = findViewById(R.id.user_register);
        btn_register.setOnClickListener(this);

        retrofitInterface = NetworkClient.getRetrofitGson()
                .create(RetrofitInterface.class);

    }

    private void initList() {
        mCountryList = new ArrayList<>();

        // The three arrays are read in parallel by index. The loop length comes from
        // country_codes, so country_names and country_flags need at least as many entries.
        String[] countryCode = getResources().getStringArray(R.array.country_codes);
        String[] countryNames = getResources().getStringArray(R.array.country_names);
        String[] countryFlags = getResources().getStringArray(R.array.country_flags);
        Log.d(TAG, "countryNames: " + Arrays.toString(countryCode));

        for (int i = 0; i < countryCode.length; i++) {
            // getIdentifier turns the flag's resource name into a drawable id, and gives 0 when no
            // drawable has that name. Entry i = 0, for example, becomes
            // CountryItem(countryNames[0], flagId, countryCode[0]).
            mCountryList.add(new CountryItem(countryNames[i],
                    getResources().getIdentifier(countryFlags[i], "drawable", getPackageName()), countryCode[i]));
            Log.d(TAG, "flag: " + countryFlags[i] + ", int " + getResources().getIdentifier(countryFlags[i], "drawable", getPackageName()));
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.back_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.tb_back) {
            finish();
        }
        // True is returned for every item, not only tb_back, so every menu selection counts as
        // handled here.
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Both setup calls must come before the adapter lines below. initList supplies
        // mCountryList, and init assigns spinnerCountries, which would otherwise still be null at
        // setAdapter.
        initList();
        init();

        CountryAdapter adapter = new CountryAdapter(this, mCountryList);
        spinnerCountries.setAdapter(adapter);

        spinnerCountries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CountryItem clickedItem = (CountryItem) parent.getItemAtPosition(position);
                user_code.setText(clickedItem.getCountryCode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Clearing the code means a later register attempt stops with the select_country
                // message.
                user_code.setText("");
            }
        });


    }

    @Override
    public void onClick(View v) {
        // The activity is registered as click listener only on btn_register; the reference
        // comparison keeps any other view from triggering a submit.
        if (v == btn_register) {
            onRegister();
        }
    }

    private void onRegister() {
        String name = et_name.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        String user_name = et_user.getText().toString().trim();
        String pass = et_pass.getText().toString().trim();
        String code = user_code.getText().toString().trim();
        String reference = et_ref.getText().toString().trim();

        // The checks run in order, and the first one that fails picks the only toast shown; no
        // request is sent. Because values are trimmed, a field of spaces counts as empty. Example:
        // user name "ann" with an empty password shows error_none_user_name, and name and phone
        // are not checked at all. The reference field is optional and is sent even when empty.
        if (TextUtils.isEmpty(user_name) | TextUtils.isEmpty(pass)) {
            Toast.makeText(Register.this, getString(R.string.error_none_user_name), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(name)) {
            Toast.makeText(Register.this, getString(R.string.error_all_fields), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(phone)) {
            Toast.makeText(Register.this, getString(R.string.error_all_fields), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(code)) {
            Toast.makeText(Register.this, getString(R.string.select_country), Toast.LENGTH_LONG).show();
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("name", name);
            map.put("user_name", user_name);
            map.put("pass", pass);
            map.put("phone", phone);
            map.put("code", code);
            map.put("reference", reference);
            // only the parameter names are logged, the values include the password
            Log.d(TAG, "params: " + map.keySet());

            Call<JsonObject> call = retrofitInterface.RegisterUser(map);
            // enqueue sends the request in the background and returns at once. Retrofit on Android
            // delivers these callbacks on the main thread, which the Toast calls depend on.
            call.enqueue(new Callback<JsonObject>() {

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // A non-2xx HTTP status shows its code and returns early, so GetJson runs only
                    // for successful responses.
                    if (!response.isSuccessful()) {
                        Toast.makeText(Register.this, "Code: " + response.code(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "error code: " + response.code());
                        return;
                    }
                    // The JsonObject body is turned back into a JSON string so GetJson can read
                    // fields with the string-based NetworkUtils helpers.
                    String result = response.body().toString();
                    GetJson(result);
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    String message = t.getMessage();
                    // When the device is offline, the raw exception text is replaced by the
                    // web_need string. Otherwise the exception message is shown.
                    if (!NetworkUtils.isOnline(Register.this)) {
                        message = getString(R.string.web_need);
                    }
                    Toast.makeText(Register.this, message, Toast.LENGTH_LONG).show();
                    Log.d(TAG, "error message: " + t.getMessage());
                }
            });
        }
    }

    /**
     * Decides success from the response's "error" field: a null or empty error means registration
     * worked. The id and name are read with getArrayField, while error is read with getJsonField.
     * Every path ends by hiding loadIndicator and showing exactly one toast.
     */
    private void GetJson(String result) {
        String message, error;
        String user_id, user_name;
        if (result != null && !result.equals("")) {
            user_id = NetworkUtils.getArrayField(result, "id");
            user_name = NetworkUtils.getArrayField(result, "name");
            error = NetworkUtils.getJsonField(result, "error");
            Log.d(TAG, "error: " + error + "; user name: " + user_name);

            if (error == null || error.equals("")) {
                // The id and name go into private preferences "my_settings" under saved_id and
                // saved_name. apply writes them asynchronously, without blocking the callback.
                SharedPreferences sPref = getSharedPreferences("my_settings", MODE_PRIVATE);
                SharedPreferences.Editor ed = sPref.edit();
                ed.putString("saved_id", user_id);
                ed.putString("saved_name", user_name);
                ed.apply();
                message = user_name + ", " + getString(R.string.welcome);
                // Main is started without finishing this activity, so Back returns to the
                // registration form.
                startActivity(new Intent(Register.this, Main.class));

            } else {
                // Only the "user_exist" code is mapped to a localized message; any other error
                // text from the server is shown as it is.
                if (error.equals("user_exist")) {
                    message = getString(R.string.error_exist_user);
                } else {
                    message = error;
                }
            }
        } else {
            // An empty or null body string is reported with the generic operation_failed message.
            message = getString(R.string.operation_failed);
        }
        loadIndicator.setVisibility(View.INVISIBLE);
        Toast.makeText(Register.this, message, Toast.LENGTH_LONG).show();

    }
}
