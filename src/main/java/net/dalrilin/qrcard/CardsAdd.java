/*
 * Adds a contact to the signed-in user's list, either from an id passed in the "contact" extra
 * when the screen opens or from a code scanned with ZXing. init reads the extra and the saved user
 * id, and onCreate then sends the extra's id straight to AddContact. The Scan button runs CheckQR,
 * and the scan comes back through onActivityResult. Scanned text is used only when it holds a
 * "QRCardUser" JSON field, whose value goes to AddContact; AddContact posts both ids to the server
 * and shows the outcome in resultText and a toast.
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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import net.dalrilin.qrcard.utils.NetworkClient;
import net.dalrilin.qrcard.utils.NetworkUtils;
import net.dalrilin.qrcard.utils.RetrofitInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardsAdd extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "myLogs";
    private TextView resultText;
    private RetrofitInterface retrofitInterface;
    /**
     * contactID holds the id from the intent extra until onCreate has sent it.
     */
    private String checkUserID, contactID = null;
    private ProgressBar loadIndicator;

    /*
     * Initialize variables
     **/
    private void init() {
        //Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // retrieve the received extras
        Intent intentExtras = getIntent();
        // Null when the screen is opened without a "contact" extra, and then nothing is sent on
        // open.
        contactID = intentExtras.getStringExtra("contact");

        resultText = findViewById(R.id.resultText);
        Button getQRCodeBtn = findViewById(R.id.buttonScan);
        getQRCodeBtn.setOnClickListener(this);

        SharedPreferences sharedPreferences = getSharedPreferences("my_settings",
                Context.MODE_PRIVATE);
        checkUserID = sharedPreferences.getString("saved_id", "");
        // Starting Login does not stop init, so the rest of the fields are still set up.
        if (checkUserID.equals("")) startActivity(new Intent(this, Login.class));

        retrofitInterface = NetworkClient.getRetrofitGson().create(RetrofitInterface.class);
        loadIndicator = findViewById(R.id.load_indicator);
    }

    /*
     * Back button menu in toolbar
     **/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.back_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the back item closes the screen, but every item is reported as handled.
        if (item.getItemId() == R.id.tb_back) {
            finish();
        }
        return true;
    }

    /*
     * Other action
     **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards_add);
        init();
        BottomMenu();

        // The extra is read again each time onCreate runs, so each new instance sends it once.
        if (contactID != null){
            AddContact(contactID);
            contactID = null;
        }
    }

    /*
     * Bottom Menu
     **/
    private void BottomMenu() {
        BottomNavigationView navView = findViewById(R.id.nav_view);

        // Index 2 is marked as the current tab, so it depends on the order of the bottom menu.
        navView.getMenu().getItem(2).setChecked(true);

        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Items that reach the final return, and those returning true directly, are shown
                // as selected; an unknown id returns false.
                switch (item.getItemId()) {
                    case R.id.navigation_contacts:
                        startActivity(new Intent(CardsAdd.this, Cards.class));
                        break;
                    case R.id.navigation_add_contact:
                        break;
                    case R.id.navigation_home:
                        startActivity(new Intent(CardsAdd.this, Main.class));
                        return true;
                    case R.id.navigation_share:
                        Intent sentIntent = new Intent(Intent.ACTION_SEND);
                        sentIntent.setType("text/plain");
                        sentIntent.putExtra(Intent.EXTRA_TEXT, "BACOS https://play.google.com/store/apps/details?id=net.dalrilin.qrcard");
                        startActivity(Intent.createChooser(sentIntent, getString(R.string.share)));
                        return true;
                    case R.id.navigation_settings:
                        startActivity(new Intent(CardsAdd.this, Settings.class));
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
        // Sends the user to Welcome when no id is saved, read again in case Login saved one meanwhile.
        checkUserID = getSharedPreferences("my_settings", Context.MODE_PRIVATE).getString("saved_id", "");
        if (checkUserID.equals("")) startActivity(new Intent(this, Welcome.class));
    }

    /*
     * User click on Scan button
     **/
    @Override
    public void onClick(View v) {
        CheckQR();
    }

    /*
     * Scan with ZXing library
     **/
    public void CheckQR() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        // Every barcode type is scanned, but onActivityResult only uses text that carries a
        // QRCardUser field.
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt(getResources().getString(R.string.qr_scan));
        // Uses camera 0 with the portrait capture screen, and orientation is left unlocked.
        integrator.setCameraId(0);
        integrator.setBeepEnabled(true);
        integrator.setCaptureActivity(CaptureActivityPortrait.class);
        integrator.setOrientationLocked(false);
        integrator.initiateScan();
    }

    /*
     * Got result of scan
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns null for results that did not come from the scanner; those are passed to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // Null contents means the scan ended without a code.
            if (result.getContents() == null) {
                resultText.setText(getString(R.string.qr_none));
            } else {
                String qr_text = result.getContents();
                if(NetworkUtils.getJsonField(qr_text, "QRCardUser") != null){
                    // The field is read a second time here; a value of "" still counts, because
                    // only null is rejected.
                    String qr_id = NetworkUtils.getJsonField(qr_text, "QRCardUser");
                    AddContact(qr_id);
                    Log.d(TAG, "id from QR code: " + qr_id);
                }else{
                    // Non-matching scanned text is shown under the "none" message, so the user can
                    // see what was read.
                    resultText.setText(getString(R.string.qr_none) + "\n" + result.getContents());
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void AddContact(String contactID) {


        //Send to API
        Log.d(TAG, "send checkUserID: " + checkUserID + "; contactID: " + contactID);
        loadIndicator.setVisibility(View.VISIBLE);

        // Both ids are sent as given; the indicator stays visible until the callback hides it.
        retrofitInterface.AddContact(checkUserID, contactID).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // For a non-2xx reply the HTTP reason text goes into resultText.
                if (!response.isSuccessful()) {
                    loadIndicator.setVisibility(View.GONE);
                    resultText.setText(response.message());
                    Log.d(TAG, "message: " + response.message() + "; code: " + response.code());
                    return;
                }
                loadIndicator.setVisibility(View.GONE);

                // The success toast appears for every 2xx reply, before the body's error field is
                // read.
                Toast.makeText(CardsAdd.this, getString(R.string.operation_success), Toast.LENGTH_SHORT).show();
                Log.d(TAG, "response Json: " + response.body().toString());

                String responseJson = response.body().toString();
                if (!responseJson.equals("")) {


                    String errMsg = NetworkUtils.getJsonField(responseJson, "error");
                    String userName = NetworkUtils.getJsonField(responseJson, "name");
                    // Any non-empty error text from the server is replaced by the localized
                    // no_data message, so "not found" shows as that message.
                    if (!errMsg.equals("")) errMsg = getString(R.string.no_data);

                    if (!errMsg.equals("")) {
                        resultText.setText(errMsg);
                    } else {
                        // The name is shown only when there is no error and the name is non-empty;
                        // otherwise resultText keeps its previous text.
                        if (!userName.equals("")) {
                            resultText.setText(userName + "\n" + getString(R.string.card_added));
                        }
                    }
                }


            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                loadIndicator.setVisibility(View.GONE);
                String errorMsg = t.getMessage();
                // When offline, the web_need message replaces the exception text in the toast.
                if (!NetworkUtils.isOnline(CardsAdd.this))
                    errorMsg = getString(R.string.web_need);
                Toast.makeText(CardsAdd.this, errorMsg, Toast.LENGTH_LONG).show();
                Log.d(TAG, "error: " + t.getMessage());
            }
        });
    }


}
