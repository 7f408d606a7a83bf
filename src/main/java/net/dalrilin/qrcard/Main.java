/*
 * Shows the signed-in user's own card. onCreate binds the card views, builds a full-screen help
 * dialog, loads two advert web views when online, wires two navigation bars, fetches the advert
 * target links and draws a QR code from the saved user id. Each onResume fetches the profile for
 * that same id and fills the card text, phone rows and background from the reply. The id read from
 * shared preferences in init is what the QR code, the profile request and the home redirect all
 * use, so init must run before them. Touching an advert opens the link that GetLinks stored once
 * its reply has arrived.
 */
package net.dalrilin.qrcard;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.santalu.maskedittext.MaskEditText;

import java.util.List;

import net.dalrilin.qrcard.pojo.UsersPojo;
import net.dalrilin.qrcard.pojo.UsersResult;
import net.dalrilin.qrcard.utils.NetworkClient;
import net.dalrilin.qrcard.utils.NetworkUtils;
import net.dalrilin.qrcard.utils.RetrofitInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is itself the touch listener, so both advert web views share one handler that tells
 * them apart by view id.
 */
public class Main extends AppCompatActivity implements View.OnTouchListener {
    /**
     * Pixel size asked of the QR writer; the bitmap is built from the matrix's own width and
     * height, not from these constants.
     */
    public static final int WIDTH = 300;
    public static final int HEIGHT = 300;
    /**
     * The alpha byte is zero, so light modules are fully transparent and whatever lies behind the
     * image view shows through; BLACK is opaque.
     */
    public static final int WHITE = 0x00ffffff;
    public static final int BLACK = 0xff000000;
    private static final String TAG = "myLogs";
    private TextView name, company, position, address, phone, gsm, mail;
    private MaskEditText masked_phone, masked_gsm;
    private ImageView cardBG;
    private RetrofitInterface retrofitInterface;
    private Dialog dialog;
    private Button close;
    private WebView cont;
    private TableRow tbl_phone, tbl_mail;
    /**
     * checkUserID is set in init from preferences and is the empty string when no id was saved;
     * userCode is rewritten for each profile entry.
     */
    private String checkUserID, userCode = null;
    /**
     * Filled asynchronously by GetLinks and null until that reply arrives; onTouch ignores advert
     * touches while they are null or empty.
     */
    private String topLink, bottomLink;

    /**
     * Must run after setContentView, because findViewById needs the inflated layout, and before
     * anything that reads checkUserID or retrofitInterface. The help dialog is built once here, so
     * HelpDialog only has to load its page and show it.
     */
    private void init() {
        NetworkUtils.verifyLocationPermissions(this);
        // The dialog is created but not shown; cont and close belong to the dialog's own layout,
        // hence dialog.findViewById rather than the activity's.
        dialog = new Dialog(this, android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_about);
        cont = dialog.findViewById(R.id.info);
        close = dialog.findViewById(R.id.close);
        name = findViewById(R.id.name);
        company = findViewById(R.id.company);
        position = findViewById(R.id.position);
        address = findViewById(R.id.address);
        phone = findViewById(R.id.phone);
        masked_phone = findViewById(R.id.masked_phone);
        tbl_phone = findViewById(R.id.tbl_phone);
        gsm = findViewById(R.id.gsm);
        masked_gsm = findViewById(R.id.masked_gsm);
        mail = findViewById(R.id.mail);
        tbl_mail = findViewById(R.id.tbl_mail);
        cardBG = findViewById(R.id.card_bg);
        retrofitInterface = NetworkClient.getRetrofitGson().create(RetrofitInterface.class);
        ImageView adb = findViewById(R.id.advert_bg);
        WebView adv = findViewById(R.id.advert);
        ImageView adb2 = findViewById(R.id.advert_bg_bot);
        WebView adv2 = findViewById(R.id.advert_bottom);
        // Offline, the static image is shown and the web view hidden; online, the page loads and
        // clearCache(true) empties the web view's cache, disk files included.
        if (NetworkUtils.isOnline(this)) {
            adv.loadUrl("https://cards.example/BACOS/api/reclame.asp");
            adv.clearCache(true);
        } else {
            adb.setVisibility(View.VISIBLE);
            adv.setVisibility(View.GONE);
        }
        if (NetworkUtils.isOnline(this)) {
            adv2.loadUrl("https://cards.example/BACOS/api/reclame_bottom.asp");
            adv2.clearCache(true);
        } else {
            adb2.setVisibility(View.VISIBLE);
            adv2.setVisibility(View.GONE);
        }
        adv.setOnTouchListener(this);
        adv2.setOnTouchListener(this);
        //check user login
        SharedPreferences sPref = getSharedPreferences("my_settings", Context.MODE_PRIVATE);
        // Missing keys come back as empty strings, so an empty id means no login was saved.
        String checkUserName = sPref.getString("saved_name", "");
        checkUserID = sPref.getString("saved_id", "");
        // With no saved id, both this Login start and the Welcome start below run, Login first;
        // neither stops init, which carries on with the empty id.
        if (checkUserID.equals("")) startActivity(new Intent(this, Login.class));
        Log.d(TAG, "user name: " + checkUserName + "; user id: " + checkUserID);
        if (checkUserID.equals("")) startActivity(new Intent(this, Welcome.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init has to come before GetLinks and the QR encoding, which use the retrofitInterface
        // and checkUserID it sets.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();//bind components
        BottomMenu();//active menu item
        TopMenu();
        GetLinks();//get links for advert
        ImageView imageView = findViewById(R.id.imageQR);
        try {
            // The payload is literal text in braces. For example, id 42 gives "{QRCardUser=42}",
            // and with no saved id it is "{QRCardUser=}".
            // Returns null if the writer rejects its arguments.
            Bitmap bitmap = encodeAsBitmap("{QRCardUser=" + checkUserID + "}");
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // A writer failure leaves the image view without a QR code, but the activity still
            // opens.
            e.printStackTrace();
        }
    }

    /**
     * Marks the first item as current. Choosing home does nothing further on this screen; the
     * other three items start their activity on top without finishing this one, and an unknown id
     * returns false so it is not selected.
     */
    private void BottomMenu() {
        BottomNavigationView navigationBottom = findViewById(R.id.nav_view);
        navigationBottom.getMenu().getItem(0).setChecked(true);
        navigationBottom.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.navigation_home:
                                return true;
                            case R.id.navigation_add_contact:
                                startActivity(new Intent(Main.this, CardsAdd.class));
                                return true;
                            case R.id.navigation_contacts:
                                startActivity(new Intent(Main.this, Cards.class));
                                return true;
                            case R.id.navigation_settings:
                                startActivity(new Intent(Main.this, Settings.class));
                                return true;
                        }
                        return false;
                    }
                }
        );
    }

    private void TopMenu() {
        BottomNavigationView navigationTop = findViewById(R.id.nav_top);
        navigationTop.getMenu().getItem(2).setChecked(false);
        navigationTop.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        switch (item.getItemId()) {
                            // Share sends a fixed plain-text message through the system chooser,
                            // which lets the user pick the receiving app.
                            case R.id.navigation_share:
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "BACOS https://play.google.com/store/apps/details?id=net.dalrilin.qrcard");
                                sendIntent.setType("text/plain");
                                startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
                                return true;
                            case R.id.navigation_urgent:
                                startActivity(new Intent(Main.this, Urgent.class));
                                return true;
                            case R.id.navigation_yellow:
                                startActivity(new Intent(Main.this, Yellow.class));
                                return true;
                            // Help opens the dialog prepared in init instead of starting an
                            // activity.
                            case R.id.navigation_help:
                                HelpDialog();
                                return true;
                        }
                        return false;
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        GetInfo();
        if (!NetworkUtils.isOnline(this)) {
            Toast.makeText(this, getString(R.string.web_need), Toast.LENGTH_LONG).show();
        }
        NetworkUtils.RedirectHome(this, checkUserID);
    }

    /**
     * Called once per onCreate. A failed or unsuccessful call only logs, which leaves both links
     * null so advert touches do nothing.
     */
    private void GetLinks() {
        retrofitInterface.GetAdvertLinks().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    Log.d(TAG, "advert message: " + response.message() + "; code: " + response.code());
                    return;
                }
                //save links
                topLink = NetworkUtils.getJsonField(response.body().toString(), "top_link");
                bottomLink = NetworkUtils.getJsonField(response.body().toString(), "bot_link");
                Log.d(TAG, "top link: " + topLink + "; bottom link: " + bottomLink);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.d(TAG, "advert error: " + t.getMessage());
            }
        });
    }

    /**
     * Requests the profile for checkUserID and writes it into the card views; an unsuccessful HTTP
     * status shows its code in a short toast and changes nothing.
     */
    private void GetInfo() {
        retrofitInterface.GetUserInfo(checkUserID).enqueue(new Callback<UsersResult>() {
            @Override
            public void onResponse(Call<UsersResult> call, Response<UsersResult> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(Main.this, "Code: " + response.code(), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "message: " + response.message() + "; code: " + response.code());
                    return;
                }
                List<UsersPojo> values = null;
                UsersResult result = response.body();
                if (result != null) {
                    values = result.getValues();
                }
                // A reply without a list fills nothing, as an empty list does.
                if (values == null) return;
                // Every entry writes to the same views, so when the list holds several entries the
                // last one wins.
                for (UsersPojo usr : values) {
                    // A null or empty code falls back to "+90".
                    userCode = usr.getUser_code() == null ? "" : usr.getUser_code();
                    if (userCode.equals("")) userCode = "+90";
                    name.setText(usr.getUser_name());
                    company.setText(usr.getUser_company());
                    position.setText(usr.getUser_position());
                    address.setText(usr.getUser_address());
                    // The raw number goes through the masked field and its text is read back, so
                    // the shown number carries the mask's formatting; with the fallback code the
                    // row reads "+90 " followed by that masked text.
                    masked_gsm.setText(usr.getUser_phone());
                    gsm.setText(userCode + " " + masked_gsm.getText());
                    masked_phone.setText(usr.getUser_phone_state());
                    phone.setText(userCode + " " + masked_phone.getText());
                    mail.setText(usr.getUser_mail());
                    Log.d(TAG, "user category: " + usr.getUser_category());
                    // Views are only ever hidden here and never shown again, so a field that was
                    // once empty stays hidden on later resumes until the activity is recreated.
                    checkVisibility(usr.getUser_company(), company);
                    checkVisibility(usr.getUser_position(), position);
                    if (usr.getUser_phone_state().equals("")) tbl_phone.setVisibility(View.GONE);
                    if (usr.getUser_mail().equals("")) tbl_mail.setVisibility(View.GONE);
                    // "1" to "8" each pick a background. An empty string or any other value keeps
                    // the current image, and only a null value resets it to the first background.
                    if (usr.getUser_bg() != null) {
                        if (!usr.getUser_bg().equals("")) {
                            switch (usr.getUser_bg()) {
                                case "1":
                                    cardBG.setImageResource(R.drawable.bg_card_01);
                                    break;
                                case "2":
                                    cardBG.setImageResource(R.drawable.bg_card_02);
                                    break;
                                case "3":
                                    cardBG.setImageResource(R.drawable.bg_card_03);
                                    break;
                                case "4":
                                    cardBG.setImageResource(R.drawable.bg_card_04);
                                    break;
                                case "5":
                                    cardBG.setImageResource(R.drawable.bg_card_05);
                                    break;
                                case "6":
                                    cardBG.setImageResource(R.drawable.bg_card_06);
                                    break;
                                case "7":
                                    cardBG.setImageResource(R.drawable.bg_card_07);
                                    break;
                                case "8":
                                    cardBG.setImageResource(R.drawable.bg_card_08);
                                    break;
                            }
                        }
                    } else {
                        cardBG.setImageResource(R.drawable.bg_card_01);
                    }
                }
            }

            @Override
            public void onFailure(Call<UsersResult> call, Throwable t) {
                // Offline, the need-network text replaces the exception message in the toast,
                // while the log keeps the original message.
                String warn = t.getMessage();
                if (!NetworkUtils.isOnline(Main.this)) {
                    warn = getString(R.string.web_need);
                }
                Toast.makeText(Main.this, warn, Toast.LENGTH_LONG).show();
                Log.d(TAG, "error: " + t.getMessage());
            }
        });
    }

    /**
     * Only hides the view; an earlier hide is never undone here.
     */
    private void checkVisibility(String value, TextView view) {
        if (value.equals("")) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Encodes v as a QR matrix and copies it row by row into an ARGB pixel array at index y*w+x;
     * for example, x=5 in row 2 of a 300-wide matrix lands at 605. Returns null when the writer
     * rejects its arguments, and other encoding failures propagate as WriterException.
     */
    private Bitmap encodeAsBitmap(String v) throws WriterException {
        BitMatrix result;
        try {
            // Null hints leave the writer's defaults for error correction and margin.
            result = new MultiFormatWriter().encode(v, BarcodeFormat.QR_CODE, WIDTH, HEIGHT, null
            );
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        // With a stride of w, setPixels copies the whole array into the bitmap in one call.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if ((v.getId() == R.id.advert) && (event.getAction() == MotionEvent.ACTION_DOWN) && (topLink != null) && (!topLink.equals(""))) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(topLink)));
        } else if ((v.getId() == R.id.advert_bottom) && (event.getAction() == MotionEvent.ACTION_DOWN) && (bottomLink != null) && (!bottomLink.equals(""))) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bottomLink)));
        }
        return false;
    }

    /**
     * Offline, the dialog still opens, but the web view keeps whatever it showed before. The close
     * listener is set again on each call, replacing the previous one, and because the dialog is
     * cancelable, back also dismisses it.
     */
    private void HelpDialog() {
        if (NetworkUtils.isOnline(Main.this)) {
            Log.d(TAG, "help url: https://cards.example/BACOS/api/app_info.asp");
            cont.loadUrl("https://cards.example/BACOS/api/app_info.asp");
            cont.clearCache(true);
        }
        close.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }
}
