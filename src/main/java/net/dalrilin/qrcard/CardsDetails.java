/*
 * Shows one contact's card: it reads a contact id from the launching intent, fetches that
 * contact's fields from the server through Retrofit, fills the text views, and hides optional rows
 * whose text is empty. It then requests an advert image for the contact's category. onCreate calls
 * init first, which binds views, click listeners, the saved login id and the Retrofit interface,
 * and then GetInfo issues the request. The response callback sets the shared fields userCode, geo,
 * share, passive_date and userID, which onClick reads later to build dial, mail, Skype, WhatsApp,
 * map and browser intents, or to draw a QR code into an overlay.
 */
package net.dalrilin.qrcard;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.santalu.maskedittext.MaskEditText;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import net.dalrilin.qrcard.pojo.UsersPojo;
import net.dalrilin.qrcard.pojo.UsersResult;
import net.dalrilin.qrcard.utils.IntentUtils;
import net.dalrilin.qrcard.utils.NetworkClient;
import net.dalrilin.qrcard.utils.NetworkUtils;
import net.dalrilin.qrcard.utils.RetrofitInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The activity is its own click listener, so one onClick switch on the view id serves every view
 * registered in init; the back button is the only view with a separate listener.
 */
public class CardsDetails extends AppCompatActivity implements View.OnClickListener {

    private RetrofitInterface retrofitInterface;
    private TextView tv_name, tv_phone, tv_phone_state, tv_address, tv_mail, tv_skype,
    tv_whats, tv_company, tv_position, tv_fb, tv_inst,tv_web, tv_twit, tv_tax, tv_tax_office, tv_iban, tv_invoice, show_date, show_phone, show_phone_note, show_cont, user_icon;
    private RelativeLayout phone_state, mail, skype, whatsapp, company, position, tax, tax_office, iban, invoice, web, fb, inst, twit;
    private RelativeLayout blockQR;
    /**
     * userCode, geo, share, passive_date and userID are assigned only in the GetInfo callback and
     * stay null until a successful reply; checkUserID holds the saved login id and contactID the
     * id passed in the intent.
     */
    private String userCode = null, geo = null, share = null, checkUserID, contactID,  passive_date, userID;
    private LinearLayout passive_cont;
    private ScrollView user_layout;
    SharedPreferences mSettings;
    Retrofit retrofit;
    ProgressBar loadIndicator;
    /**
     * onClick builds numbers from getRawText on these masked fields, while the visible TextViews
     * copy their getText with the mask applied.
     */
    private MaskEditText masked_phone, masked_phone_state, masked_whatsapp, show_phone_masked;
    Bitmap qrCode = null;
    private ImageView imageQR;

    private static final String TAG = "myLogs";
    /**
     * Fully opaque ARGB colours: set QR modules become BLACK and unset ones WHITE.
     */
    public static final int WHITE = 0xFFFFFFFF;
    public static final int BLACK = 0xFF000000;

    /**
     * Size requested from the QR writer; encodeAsBitmap then sizes the bitmap from the returned
     * matrix, not from these constants.
     */
    public static final int WIDTH = 300;
    public static final int HEIGHT = 300;

    /**
     * Must run after setContentView, because every findViewById here searches the inflated
     * activity_cards_details layout; it also prepares the preferences and retrofitInterface that
     * GetInfo and checkAdvert depend on.
     */
    private void init() {
        user_layout = findViewById(R.id.user_info);
        passive_cont = findViewById(R.id.passive_cont);

        imageQR = findViewById(R.id.imageQR);
        blockQR = findViewById(R.id.blockQR);
        ImageView closeQR = findViewById(R.id.closeQR);

        user_icon = findViewById(R.id.user_icon);

        RelativeLayout phone = findViewById(R.id.phone);
        phone_state = findViewById(R.id.phone_state);
        mail = findViewById(R.id.mail);
        RelativeLayout address = findViewById(R.id.address);
        skype = findViewById(R.id.skype);
        whatsapp = findViewById(R.id.whatsapp);
        company = findViewById(R.id.company);
        position = findViewById(R.id.position);
        tax = findViewById(R.id.tax);
        tax_office = findViewById(R.id.tax_office);
        iban = findViewById(R.id.iban);
        invoice = findViewById(R.id.invoice);
        web = findViewById(R.id.web);
        fb = findViewById(R.id.fb);
        inst = findViewById(R.id.inst);
        twit = findViewById(R.id.twit);
        show_date = findViewById(R.id.show_date);
        show_phone = findViewById(R.id.show_phone);
        show_phone_note = findViewById(R.id.show_phone_note);
        show_cont = findViewById(R.id.show_cont);
        show_phone_masked = findViewById(R.id.show_phone_masked);

        user_icon.setOnClickListener(this);
        closeQR.setOnClickListener(this);
        phone.setOnClickListener(this);
        phone_state.setOnClickListener(this);
        mail.setOnClickListener(this);
        address.setOnClickListener(this);
        skype.setOnClickListener(this);
        whatsapp.setOnClickListener(this);
        web.setOnClickListener(this);
        fb.setOnClickListener(this);
        inst.setOnClickListener(this);
        twit.setOnClickListener(this);
        user_layout.setOnClickListener(this);
        show_phone.setOnClickListener(this);

        tv_name = findViewById(R.id.user_name);
        tv_phone = findViewById(R.id.user_phone);
        masked_phone = findViewById(R.id.masked_phone);
        tv_phone_state = findViewById(R.id.user_phone_state);
        masked_phone_state = findViewById(R.id.masked_phone_state);
        tv_address = findViewById(R.id.user_address);
        tv_mail = findViewById(R.id.user_mail);
        tv_skype = findViewById(R.id.user_skype);
        tv_whats = findViewById(R.id.user_what);
        tv_company = findViewById(R.id.user_company);
        tv_position = findViewById(R.id.user_position);
        tv_tax = findViewById(R.id.user_tax);
        tv_tax_office = findViewById(R.id.user_tax_office);
        tv_iban = findViewById(R.id.user_iban);
        tv_invoice = findViewById(R.id.user_invoice);

        tv_web = findViewById(R.id.user_web);
        tv_fb = findViewById(R.id.user_fb);
        tv_inst = findViewById(R.id.user_inst);
        tv_twit = findViewById(R.id.user_twit);

        masked_whatsapp = findViewById(R.id.masked_what);

        ImageView btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // An empty saved id starts the login screen, but init carries on with the setup; onResume
        // later passes the same id to NetworkUtils.RedirectHome.
        mSettings = getSharedPreferences("my_settings", Context.MODE_PRIVATE);
        checkUserID = mSettings.getString("saved_id", "");
        if (checkUserID.equals("")) {
            Intent intent = new Intent(this, Login.class);
            startActivity(intent);
        }

        // GetInfo sends this "id" extra to GetUserInfo unchanged.
        contactID = getIntent().getStringExtra("id");
        Log.d(TAG,"get contact ID: " + contactID);
        retrofit = NetworkClient.getRetrofitGson();
        retrofitInterface = retrofit.create(RetrofitInterface.class);

        loadIndicator = findViewById(R.id.load_indicator);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards_details);
        init();

        // GetInfo depends on retrofitInterface, contactID and loadIndicator, which init sets, so
        // init has to come first.
        GetInfo();

    }

    /**
     * Shows the indicator and enqueues the request, so the reply comes on a callback; Retrofit on
     * Android delivers these callbacks on the main thread, which lets them touch views directly.
     */
    private void GetInfo() {

        loadIndicator.setVisibility(View.VISIBLE);
        Call<UsersResult> call = retrofitInterface.GetUserInfo(contactID);
        call.enqueue(new Callback<UsersResult>() {
            @Override
            public void onResponse(Call<UsersResult> call, Response<UsersResult> response) {
                // On an HTTP error the load indicator is hidden and no view is filled.
                if (!response.isSuccessful()) {
                    Toast.makeText(CardsDetails.this, "Code: " + response.code(), Toast.LENGTH_SHORT).show();
                    Log.d(TAG,"message: " + response.message() + "; code: " + response.code());
                    loadIndicator.setVisibility(View.GONE);
                    return;
                }

                UsersResult content = response.body();
                List<UsersPojo> values = content != null ? content.getValues() : null;
                // A reply without a list fills nothing, as an empty list does.
                if (values == null) return;
                // Every entry writes the same views and fields, so when there are several entries
                // the last one remains on screen; the indicator is hidden on the first pass.
                for(UsersPojo c : values) {
                    loadIndicator.setVisibility(View.GONE);
                    // A null or empty code gets the "+90" default.
                    userCode = c.getUser_code() == null ? "" : c.getUser_code();

                    if (userCode.equals("")) {
                        userCode = "+90";
                    }

                    tv_name.setText(c.getUser_name());
                    // The masked field is filled first, so its getText, with the mask applied, is
                    // what tv_phone shows after the code and a space, e.g. "+90 " followed by the
                    // formatted number.
                    masked_phone.setText(c.getUser_phone());
                    tv_phone.setText((userCode + " " + masked_phone.getText()));
                    masked_phone_state.setText(c.getUser_phone_state());
                    // The code prefix is added only when a state number exists; otherwise the text
                    // is cleared, so checkVisibility below hides that row.
                    if (!c.getUser_phone_state().equals("")) {
                        tv_phone_state.setText((userCode + " " + masked_phone_state.getText()));
                    } else {
                        tv_phone_state.setText("");
                    }
                    tv_address.setText(c.getUser_address());
                    tv_mail.setText(c.getUser_mail());
                    tv_skype.setText(c.getUser_skype());
                    tv_company.setText(c.getUser_company());
                    tv_position.setText(c.getUser_position());
                    tv_tax.setText(c.getUser_tax());
                    tv_tax_office.setText(c.getUser_tax_office());
                    masked_whatsapp.setText(c.getUser_whatsapp());
                    // The WhatsApp text always starts with userCode, which is never empty here, so
                    // the check at the end of the loop also tests the raw digits.
                    tv_whats.setText((userCode + " " + masked_whatsapp.getText()));
                    // geo is a JSON string that onClick reads for "lat" and "lng"; share and
                    // passive_date decide the icon and the passive panel below.
                    geo = c.getUser_geo();
                    share = c.getUser_share();
                    passive_date = c.getUser_passive_date();
                    show_cont.setText(c.getUser_passive_cont());
                    show_date.setText(c.getUser_passive_date());
                    show_phone_masked.setText(c.getUser_passive_phone());
                    show_phone.setText((userCode + " " + show_phone_masked.getText()));
                    // Turned into text for the QR payload built in onClick.
                    userID = String.valueOf(c.getUser_id());

                    tv_iban.setText(c.getUser_iban());
                    tv_invoice.setText(c.getUser_invoice());
                    tv_web.setText(c.getUser_web());
                    tv_fb.setText(c.getUser_fb());
                    tv_inst.setText(c.getUser_inst());
                    tv_twit.setText(c.getUser_twit());

                    Log.d(TAG,"user category: " + c.getUser_category());
                    // Starts a separate advert request for this category; it completes
                    // independently of the rest of this pass.
                    checkAdvert(c.getUser_category());

                    // The main phone and address rows are never hidden here, and the WhatsApp row
                    // is handled at the end of the loop; each row below is hidden when its text is
                    // empty.
                    checkVisibility(tv_phone_state,phone_state);
                    checkVisibility(tv_mail,mail);
                    checkVisibility(tv_skype,skype);
                    checkVisibility(tv_company,company);
                    checkVisibility(tv_position,position);
                    checkVisibility(tv_tax,tax);
                    checkVisibility(tv_tax_office,tax_office);
                    checkVisibility(tv_iban,iban);
                    checkVisibility(tv_invoice,invoice);
                    checkVisibility(tv_web,web);
                    checkVisibility(tv_fb,fb);
                    checkVisibility(tv_inst,inst);
                    checkVisibility(tv_twit,twit);

                    if (show_phone != null) {
                        if (!show_phone.getText().toString().trim().equals("")) {
                            show_phone.setVisibility(View.VISIBLE);
                            show_phone_note.setVisibility(View.VISIBLE);
                        }
                    }

                    // A CheckDates result of 1 swaps the details scroll view for the passive
                    // panel, which was filled above from the passive fields; any other result
                    // shows the details. A null date leaves both views as the layout set them.
                    if (passive_date != null) {
                        if (NetworkUtils.CheckDates(passive_date) == 1) {
                            user_layout.setVisibility(View.GONE);
                            passive_cont.setVisibility(View.VISIBLE);
                        } else {
                            user_layout.setVisibility(View.VISIBLE);
                            passive_cont.setVisibility(View.GONE);
                        }
                    }

                    // Only "yes" selects the user-plus glyph, the same test onClick uses before
                    // drawing a QR code; any other non-null value gets the plain user glyph.
                    if(share != null) {
                        if (share.equals("yes")) {
                            user_icon.setText(getString(R.string.fa_user_plus));
                        } else {
                            user_icon.setText(getString(R.string.fa_user));
                        }
                    }
                    if (masked_whatsapp.getRawText().equals("") || tv_whats.getText().equals("")) {
                        whatsapp.setVisibility(View.GONE);
                    }

                }

            }

            // Hides the indicator; when the device is offline, the web_need message replaces the
            // throwable's own text in the toast.
            @Override
            public void onFailure(Call<UsersResult> call, Throwable t) {
                loadIndicator.setVisibility(View.GONE);
                String msg = t.getMessage();
                if (!NetworkUtils.isOnline(CardsDetails.this))
                    msg = getString(R.string.web_need);
                Toast.makeText(CardsDetails.this, msg, Toast.LENGTH_LONG).show();
                Log.d(TAG,"error: " + t.getMessage());
            }
        });
    }

    /**
     * Runs each time the screen resumes, including right after onCreate, so the saved id is passed
     * to RedirectHome again on every return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        NetworkUtils.RedirectHome(this, checkUserID);
    }

    @Override
    public void onClick(View view) {

            // The cases match the ids registered in init; a tap on user_layout reaches this switch
            // but matches no case.
            switch (view.getId()) {
                case R.id.closeQR:
                    // Hides the QR overlay only if it is showing; tapping close when it is already
                    // hidden does nothing.
                    if (blockQR.getVisibility() == View.VISIBLE) {
                        Log.d(TAG, "block QR visible");
                        blockQR.setVisibility(View.GONE);
                    }
                    break;

                case R.id.user_icon:
                    Log.d(TAG, "on click user share");
                    // The QR code is drawn only when the contact allows sharing; the payload wraps
                    // the id, e.g. userID "42" gives "{QRCardUser=42}", and WriterException is
                    // only printed.
                    if (share != null && share.equals("yes")) {
                        try {
                            Bitmap bitmap = encodeAsBitmap("{QRCardUser=" + userID +"}");
                            imageQR.setImageBitmap(bitmap);
                            qrCode = bitmap;
                            blockQR.setVisibility(View.VISIBLE);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case R.id.phone:
                    // The code and raw digits are joined with no separator: "+90" and "5321234567"
                    // give "tel:+905321234567". ACTION_DIAL only opens the dialer and needs no
                    // call permission.
                    String phone_num = "tel:" + userCode + masked_phone.getRawText();
                    Intent phoneCall = new Intent(Intent.ACTION_DIAL);
                    phoneCall.setData(Uri.parse(phone_num));
                    startActivity(phoneCall);
                    break;
                // Follows the same dial pattern as the main phone, using the state number's raw
                // digits.
                case R.id.phone_state:
                    String phone_state_num = "tel:" + userCode + masked_phone_state.getRawText();
                    Intent phoneStateCall = new Intent(Intent.ACTION_DIAL);
                    phoneStateCall.setData(Uri.parse(phone_state_num));
                    startActivity(phoneStateCall);
                    break;
                case R.id.mail:
                    // The "message/rfc822" type narrows the chooser to mail apps; the address is
                    // prefilled as the only recipient, with an empty subject and body.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{tv_mail.getText().toString()});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    intent.setType("message/rfc822");
                    Intent chooser = Intent.createChooser(intent, getString(R.string.choose_app));
                    startActivity(chooser);
                    break;
                case R.id.skype:
                    // The Skype id goes into a tel: URI with ACTION_CALL_PRIVILEGED, aimed at two
                    // Skype activities in turn; setClassName changes the same intent, so the
                    // second check replaces the first target, and if neither resolves a no_app
                    // toast is shown.
                    String skypeID = tv_skype.getText().toString();
                    Intent sky = new Intent().setAction(Intent.ACTION_CALL_PRIVILEGED);
                    sky.setData(Uri.parse("tel:" + skypeID));
                    if (IntentUtils.isIntentAvailable(this, sky.setClassName("com.skype.raider", "com.skype.raider.Main"))) {
                        startActivity(sky);
                    } else if (IntentUtils.isIntentAvailable(this, sky.setClassName("com.skype.raider", "com.skype.raider.contactsync.ContactSkypeOutCallStartActivity"))) {
                        startActivity(sky);
                    } else {
                        Toast.makeText(CardsDetails.this, getString(R.string.no_app), Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.whatsapp:
                    // The code and raw digits are joined, e.g. "+90" and "5321234567" give
                    // "+905321234567"; openWhatsApp then removes the plus sign.
                    openWhatsApp(userCode + masked_whatsapp.getRawText());
                    break;
                // Dials the passive-contact number with the same code prefix as the other phones.
                case R.id.show_phone:
                    String show_phone_num = "tel:" + userCode + show_phone_masked.getRawText();
                    Intent show_PhoneCall = new Intent(Intent.ACTION_DIAL);
                    show_PhoneCall.setData(Uri.parse(show_phone_num));
                    startActivity(show_PhoneCall);
                    break;
                case R.id.address:
                    // Opens map directions to the stored point, e.g. lat 41.0 and lng 29.0 give
                    // ".../maps/dir//41.0,29.0"; before a reply arrives, geo is null and the tap
                    // does nothing.
                    if (geo != null) {
                        String getLat = NetworkUtils.getJsonField(geo,"lat");
                        String getLng = NetworkUtils.getJsonField(geo,"lng");
                        Intent geoMap = new Intent();
                        geoMap.setAction(android.content.Intent.ACTION_VIEW);
                        geoMap.setData(Uri.parse("https://www.google.com/maps/dir//" + getLat + "," + getLng));
                        startActivity(geoMap);
                    }
                    break;
                case R.id.web:
                    String url = tv_web.getText().toString().trim();
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }

                    URL siteUrl;
                    try {
                        siteUrl = new URL(url);
                    } catch (MalformedURLException e) {
                        siteUrl = null;
                        Log.d(TAG, "bad url entered");
                    }

                    if (siteUrl != null) {
                        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(web);
                    }
                    break;
                case R.id.fb:
                    String fb_url ;

                    if (Patterns.WEB_URL.matcher(tv_fb.getText().toString().trim()).matches()) {
                        fb_url = tv_fb.getText().toString().trim();
                        if (!fb_url.contains("http")) {
                            fb_url = "https://www.facebook.com/" + fb_url;
                        }
                    } else {
                        fb_url = "https://www.facebook.com/" + tv_fb.getText().toString().trim();
                    }

                    Intent fb = new Intent(Intent.ACTION_VIEW, Uri.parse(fb_url));
                    startActivity(fb);
                    break;
                case R.id.inst:
                    String inst_url;
                    if (Patterns.WEB_URL.matcher(tv_inst.getText().toString().trim()).matches()) {
                        inst_url = tv_inst.getText().toString().trim();
                        if (!inst_url.contains("http")) {
                            inst_url = "https://www.instagram.com/" + inst_url;
                        }
                    } else {
                        inst_url = "https://www.instagram.com/" + tv_inst.getText().toString().trim() + "/";
                    }

                    Intent inst = new Intent(Intent.ACTION_VIEW, Uri.parse(inst_url));
                    startActivity(inst);
                    break;
                case R.id.twit:
                    String twt_url;
                    if (android.util.Patterns.WEB_URL.matcher(tv_twit.getText().toString().trim()).matches()) {
                        twt_url = tv_twit.getText().toString().trim();
                        if (!twt_url.contains("http")) {
                            twt_url = "https://twitter.com/" + twt_url;
                        }
                    } else {
                        twt_url = "https://twitter.com/" + tv_twit.getText().toString().trim();
                    }

                    Intent twit = new Intent(Intent.ACTION_VIEW, Uri.parse(twt_url));
                    startActivity(twit);
                    break;
            }
        }

    /**
     * Only hides; it never makes a block visible again, so a row hidden once stays hidden for the
     * life of the screen.
     */
    private void checkVisibility(TextView value, RelativeLayout block) {
        if (value.getText().equals("")) {
            block.setVisibility(View.GONE);
        }
    }

    /**
     * Targets the WhatsApp conversation screen directly, through a chooser titled with the
     * contact's name; any exception thrown while building or starting the intent is logged and
     * shown as a no_app toast.
     */
    private void openWhatsApp(String number) {
        try {
            String url = number.replace(" ", "").replace("+", "");
                Intent whatsAppIntent = new Intent(Intent.ACTION_MAIN);
                whatsAppIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                whatsAppIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(url) + "@s.whatsapp.net");
                Intent chooser = Intent.createChooser(whatsAppIntent, tv_name.getText());
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(chooser);
        }
        catch (Exception e) {
            Log.e(TAG, getString(R.string.no_app) + e.toString());
            Toast.makeText(CardsDetails.this, getString(R.string.no_app), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns null instead of throwing when the writer rejects its arguments with
     * IllegalArgumentException; WriterException still reaches the caller in onClick.
     */
    Bitmap encodeAsBitmap(String str) throws WriterException {
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(str,
                    BarcodeFormat.QR_CODE, WIDTH, HEIGHT, null);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        // Pixels are stored row by row at index y*w+x, which matches setPixels with stride w; e.g.
        // with w=300, the pixel at x=5, y=2 is index 605.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK:WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Looks up the advert view on each call and requests the image for the given category; Glide
     * loads the reply's "image" URL with a centre crop, showing advert_bg while loading or if the
     * load fails.
     */
    private void checkAdvert(String userCategory) {
        ImageView ad = findViewById(R.id.advert);
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.advert_bg)
                .error(R.drawable.advert_bg);
        Call<JsonObject> call = retrofitInterface.GetAdvert(userCategory);
        call.enqueue(new Callback<JsonObject>() {
            // On an HTTP error only the code is shown, and the advert view keeps whatever the
            // layout gave it.
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    Toast.makeText(CardsDetails.this, "Code: " + response.code(), Toast.LENGTH_SHORT).show();
                    Log.d(TAG,"message: " + response.message() + "; code: " + response.code());
                    return;
                }

                // The JSON body is turned back into a string so that NetworkUtils.getJsonField can
                // read its "image" field.
                String advertURI = NetworkUtils.getJsonField(response.body().toString(), "image");
                // A screen left before the answer came loads nothing.
                if (isDestroyed()) return;
                Glide.with(CardsDetails.this)
                        .load(advertURI)
                        .apply(options)
                        .into(ad);
            }

            // Reports failures like GetInfo does, but leaves the load indicator alone, since
            // GetInfo already controls it.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                String msg = t.getMessage();
                if (!NetworkUtils.isOnline(CardsDetails.this))
                    msg = getString(R.string.web_need);
                Toast.makeText(CardsDetails.this, msg, Toast.LENGTH_LONG).show();
                Log.d(TAG,"error: " + t.getMessage());

            }
        });

    }
}
