package net.dalrilin.qrcard;

import android.os.Bundle;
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
 * Screen for a forgotten password. It posts the entered address to RetrofitInterface.Forget and
 * shows the server's answer in the result view.
 */
public class Forget extends AppCompatActivity {

    // константа для логов
    private static final String TAG = "myLogs";

    // элементы интерфейса
    private EditText mail;
    private Button send;
    private TextView result;
    private ProgressBar loadIndicator;

    // интерфейс Retrofit
    private RetrofitInterface retrofitInterface;

    private void init() {
        // задаем тулбар
        Toolbar toolbar = findViewById(R.id.back_toolbar);
        setSupportActionBar(toolbar);
        mail = findViewById(R.id.mail);
        send = findViewById(R.id.send);
        result = findViewById(R.id.result);
        loadIndicator = findViewById(R.id.load_indicator);
        // задаем интерфейс Retrofit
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);

        // подключение переменных и всего остального
        init();

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // отправка почты методом Retrofit
                SendMail();
            }
        });
    }

    private void GetJson(String jsonObj) {
        // парсим json для извлечения переменных
        String res, error;
        if(jsonObj != null){
            error = NetworkUtils.getJsonField(jsonObj, "error");
            // A null or empty "error" field means the mail was sent. The literal "None" maps to
            // mail_none. Any other value is shown exactly as the server wrote it, and the address
            // can be corrected and sent again.
            if (error == null || error.equals("")) res = getString(R.string.mail_sent);
            else {
                if (error.equals("None")) res = getString(R.string.mail_none);
                else res = error;
                loadIndicator.setVisibility(View.GONE);
                send.setEnabled(true);
            }
        } else {
            // A null argument gets the generic operation_failed text.
            res = getString(R.string.operation_failed);
        }
        Log.d(TAG, "message from server: "+res);
        loadIndicator.setVisibility(View.GONE);
        result.setText(res);
    }

    private void SendMail() {
        // The button is disabled before the call is queued, so repeated taps cannot queue more
        // requests while this one is pending.
        loadIndicator.setVisibility(View.VISIBLE);
        send.setEnabled(false);

        // формируем массив для post запроса
        HashMap<String, String> map = new HashMap<>();
        // The name and pass come from string resources, not from the user. Only the mail value is
        // taken from the form.
        map.put("name", Forget.this.getString(R.string.user_name));
        map.put("pass", Forget.this.getString(R.string.user_pass));
        map.put("user_info", getString(R.string.mail_letter));
        map.put("subject", getString(R.string.mail_subject));
        // The address is trimmed. A blank field is still sent, as an empty string.
        map.put("mail", mail.getText().toString().trim());

        Call<JsonObject> call = retrofitInterface.Forget(map);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // On an HTTP error status the code is toasted and logged and the form comes back.
                // GetJson is not called, so the result text stays as it was.
                if (!response.isSuccessful()) {
                    Toast.makeText(Forget.this, "Code: " + response.code(), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "error code: " + response.code());
                    loadIndicator.setVisibility(View.GONE);
                    send.setEnabled(true);
                    return;
                }
                // запрос выполнен, получаем ответ с сервера
                GetJson(response.body().toString());
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // ошибка запроса
                String errorMessage = t.getMessage();
                // When the device is offline, the toast shows web_need instead of the throwable's
                // message. The log keeps the original message.
                if (!NetworkUtils.isOnline(Forget.this)) {
                    errorMessage = Forget.this.getString(R.string.web_need);
                }
                Toast.makeText(Forget.this, errorMessage, Toast.LENGTH_LONG).show();
                Log.d(TAG, "error message: " + t.getMessage());
                loadIndicator.setVisibility(View.GONE);
                send.setEnabled(true);
            }
        });
    }
}
