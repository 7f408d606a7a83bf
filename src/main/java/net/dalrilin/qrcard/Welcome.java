/*
 * Entry screen that offers two choices: the login button opens Login and the register text opens
 * Register.
 */
package net.dalrilin.qrcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Welcome extends AppCompatActivity {

    private Button btn_login;
    private TextView tv_register;

    private void init()
    {
        btn_login = findViewById(R.id.btn_login);
        tv_register = findViewById(R.id.tv_register);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        init();

        // One listener serves both views and chooses the target by view id. Clicks from any other
        // id fall through the switch and do nothing, and this screen stays open under the one it
        // starts.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_login:
                        startActivity(new Intent(Welcome.this, Login.class));
                        break;
                    case R.id.tv_register:
                        startActivity(new Intent(Welcome.this, Register.class));
                        break;
                }
            }
        };

        btn_login.setOnClickListener(onClickListener);
        tv_register.setOnClickListener(onClickListener);
    }
}
