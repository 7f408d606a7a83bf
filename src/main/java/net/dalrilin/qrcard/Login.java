/*
 * Logs a user in. LogIn posts the trimmed name and password through Retrofit and stores the raw
 * reply in the "my_settings" preferences as "user_info". GetJson then parses that reply: on
 * success it saves the id, name and category, opens Main and starts GetContacts, which stores the
 * contact list as "contact_list". The userID and infoMessage fields carry state from GetJson to
 * GetContacts and to the final toast. The form is hidden while a request runs, and every failure
 * path except GetContacts brings it back.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;

import java.util.HashMap;

import net.dalrilin.qrcard.utils.NetworkClient;
import net.dalrilin.qrcard.utils.NetworkUtils;
import net.dalrilin.qrcard.utils.RetrofitInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A single onClick serves the login, register and forget views, because init registers this
 * activity as their listener.
 */
public class Login extends AppCompatActivity implements View.OnClickListener {

    // константа для логов
    private static final String TAG = "myLogs";

    // сообщение для тоста с результатом операции
    private String infoMessage = "";

    // элементы интерфейса
    private EditText et_name, et_pass;
    private LinearLayout formContainer;
    private ProgressBar loadIndicator;
    private Button btn_login;
    private TextView btn_register, btn_forget;

    // сохранённые настройки
    private SharedPreferences mSettings;

    // переменные для интерфейса запросов
    private RetrofitInterface retrofitInterface;
    /**
     * GetJson sets this and GetContacts reads it, so GetContacts must run after GetJson.
     */
    private String userID;

    /**
     * Needs the layout set by setContentView first, since every findViewById here resolves against
     * it; clicks work only after this has run.
     */
    private void init() {
        // задаем тулбар
        Toolbar toolbar = findViewById(R.id.back_toolbar);
        setSupportActionBar(toolbar);
        et_name = findViewById(R.id.user_name);
        et_pass = findViewById(R.id.user_pass);
        loadIndicator = findViewById(R.id.load_indicator);
        btn_login = findViewById(R.id.btn_login);
        btn_register = findViewById(R.id.tv_register);
        formContainer = findViewById(R.id.form_container);
        btn_forget = findViewById(R.id.btn_forget);
        btn_login.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        btn_forget.setOnClickListener(this);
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
        // Returns true for every item, so items other than tb_back are consumed without any
        // action.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // принимаем посылки нашим тостом
        Bundle extras = getIntent().getExtras();
        // A caller can pass "key" = "removed" to have the settings-removed message shown on
        // arrival; other keys are ignored.
        if(extras != null) {
            String key = extras.getString("key");
            if (key.equals("removed")) Toast.makeText(this, getString(R.string.settings_remove_done), Toast.LENGTH_LONG).show();
        }

        // подключение переменных и всего остального
        init();
    }

    @Override
    public void onClick(View v) {
        // The clicked view is compared by reference with the fields set in init.
        if (v == btn_login) LogIn();
        if (v == btn_register) startActivity(new Intent(Login.this, Register.class));
        if (v == btn_forget) startActivity(new Intent(Login.this, Forget.class));
    }

    /**
     * Both branches below can run for one reply. If it has a name and an error, the welcome
     * message overwrites the error text. If it has neither, infoMessage keeps its earlier value,
     * which starts out empty.
     */
    private void GetJson(String jsonObj) {
        // парсим json для извлечения переменных
        String errorCode = "", user_name = "", category = "";
        if(jsonObj != null) {
            // userID is kept in a field rather than a local because GetContacts reads it.
            userID = NetworkUtils.getArrayField(jsonObj, "id");
            user_name = NetworkUtils.getArrayField(jsonObj, "name");
            category = NetworkUtils.getArrayField(jsonObj, "category");
            errorCode = NetworkUtils.getJsonField(jsonObj, "error");
            // если в ответе сервера пришла ошибка вместо результата
            if (errorCode != null && !errorCode.equals("")) {
                // For example, "None" becomes the error_login string, while a value such as "Wrong
                // password" is toasted exactly as the server wrote it.
                if (errorCode.equals("None")) infoMessage = getString(R.string.error_login);
                else infoMessage = errorCode;
                // вход не выполнен - крутилка выкл, восстанавливаем интерфейс
                loadIndicator.setVisibility(View.GONE);
                formContainer.setVisibility(View.VISIBLE);
                btn_login.setEnabled(true);
            }
            // успешный вход
            if (user_name != null && user_name.equals("") == false) {
                // вход выполнен - выключаем крутилку
                loadIndicator.setVisibility(View.GONE);
                // создаем настройки для сохранения полученных данных
                mSettings = getSharedPreferences("my_settings", Context.MODE_PRIVATE);
                // записываем их в хранилище
                SharedPreferences.Editor editor = mSettings.edit();
                // apply writes to disk in the background but updates the in-memory values at once,
                // so the reads just below already see these values.
                editor.putString("saved_id", userID);
                editor.putString("saved_name", user_name);
                editor.putString("saved_category", category);
                editor.apply();
                // чтение сохраненных значений
                String prefId = mSettings.getString("saved_id", "");
                String prefName = mSettings.getString("saved_name", "");
                // This welcome text is the one toasted at the end of the method. Main is started
                // before GetContacts, so the contact list may arrive after Main opens.
                infoMessage = user_name + ", " + getString(R.string.welcome);
                Log.d(TAG, "pref id:" + prefId + "; pref name: " + prefName);
                // перенаправление пользователя
                startActivity(new Intent(Login.this, Main.class));
                // запрашиваем список контактов и тоже сохраняем
                GetContacts();
            }
        } else infoMessage = getString(R.string.operation_failed); // ответ пришел пустым из-за какой-то ошибки
        // тост с результатом операции
        Toast toast = Toast.makeText(this, infoMessage, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * The form is hidden and the button disabled before sending so that a second request cannot
     * start while this one is pending.
     */
    private void LogIn() {
        loadIndicator.setVisibility(View.VISIBLE);
        formContainer.setVisibility(View.INVISIBLE);
        btn_login.setEnabled(false);

        // создаем массив для post-запроса
        String name = et_name.getText().toString().trim();
        // Both fields are trimmed, so surrounding spaces are never sent; empty fields are still
        // sent as empty strings.
        String pass = et_pass.getText().toString().trim();
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("pass", pass);

        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, so they can touch views.
        Call<JsonObject> call = retrofitInterface.Login(map);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // On an HTTP error status nothing is stored, GetJson and GetContacts are skipped,
                // and the form comes back.
                if (!response.isSuccessful()) {
                    Toast.makeText(Login.this, "Code: " + response.code(), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "error code: " + response.code());
                    loadIndicator.setVisibility(View.GONE);
                    formContainer.setVisibility(View.VISIBLE);
                    btn_login.setEnabled(true);
                    return;
                }
                // сохраняем json ответа сервера
                mSettings = getSharedPreferences("my_settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mSettings.edit();
                // The raw reply is stored before parsing, so it is kept even when it carries an
                // error instead of user data.
                editor.putString("user_info", response.body().toString());
                editor.apply();
                // парсим json для извлечения переменных
                GetJson(response.body().toString());
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // ошибка запроса
                String errorMessage = t.getMessage();
                // When the device is offline, the exception text is replaced by the web_need
                // message.
                if (!NetworkUtils.isOnline(Login.this)) {
                    errorMessage = Login.this.getString(R.string.web_need);
                }
                Toast.makeText(Login.this, errorMessage, Toast.LENGTH_LONG).show();
                Log.d(TAG, "error message: " + t.getMessage());
                loadIndicator.setVisibility(View.GONE);
                formContainer.setVisibility(View.VISIBLE);
                btn_login.setEnabled(true);
            }
        });
    }

    /**
     * The second argument is always an empty string here. Neither callback restores any UI,
     * because the login has already succeeded by the time this runs.
     */
    private void GetContacts() {
        Call<JsonObject> call = retrofitInterface.GetContacts(userID, "");
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(Login.this, "Code: " + response.code(), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "message: " + response.message() + "; code: " + response.code());
                    return;
                }
                mSettings = getSharedPreferences("my_settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mSettings.edit();
                // The whole reply is stored as one JSON string and replaces any earlier list.
                editor.putString("contact_list", response.body().toString());
                Log.d(TAG, "contacts list: " + response.body().toString());
                editor.apply();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // ошибка запроса
                String errorMessage = t.getMessage();
                // Same offline substitution as in LogIn; the original exception text still goes to
                // the log.
                if (!NetworkUtils.isOnline(Login.this)) {
                    errorMessage = Login.this.getString(R.string.web_need);
                }
                Toast.makeText(Login.this, errorMessage, Toast.LENGTH_LONG).show();
                Log.d(TAG, "error: " + t.getMessage());
            }
        });
    }
}
