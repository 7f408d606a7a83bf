/*
 * Lets the signed-in user view their card profile, edit it and save it to the server. onCreate
 * builds the country list, binds every view, prebuilds three reusable dialogs and wires the bottom
 * menu. Each onResume reloads the profile with GetInfo, which fills the text views, sets both
 * spinners and then applies any address handed over in the launching intent. The text views are
 * the working copy of every field: dialogs, switches and spinners write into them, and UpdateInfo
 * reads them all back into one map, posts it and calls GetInfo again on success. UpdateInfo does
 * nothing until GetInfo has set the category spinner, so a load must come before any save.
 */
package net.dalrilin.qrcard;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.santalu.maskedittext.MaskEditText;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import net.dalrilin.qrcard.adapters.CountryAdapter;
import net.dalrilin.qrcard.pojo.CountryItem;
import net.dalrilin.qrcard.pojo.UsersPojo;
import net.dalrilin.qrcard.pojo.UsersResult;
import net.dalrilin.qrcard.utils.NetworkClient;
import net.dalrilin.qrcard.utils.NetworkUtils;
import net.dalrilin.qrcard.utils.RetrofitInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Settings extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tag shared by every Log.d call in this activity.
     */
    private static final String LOG_TAG = "myLogs";
    /**
     * Eight tiles in the background dialog; clicking tile N stores the digit N as a string in
     * userBg and saves.
     */
    private ImageView bg_1,bg_2,bg_3,bg_4,bg_5,bg_6,bg_7,bg_8;
    /**
     * Shows the reference code and shares it when tapped.
     */
    private TextView ref_number;
    private Spinner sp_category,spinnerCountries;
    private Switch share_indicator,yellow_indicator;
    /**
     * Working copy of the profile: UpdateInfo reads these views as the values to send. tv_share
     * and tv_yellow hold "yes" or "no", country_code holds the selected code, the tv_masked_*
     * views show the formatted form of the matching phone fields, and the box_* views are the tab
     * headers.
     */
    private TextView tv_name,tv_address,tv_mail,tv_skype,tv_company,tv_position,
            tv_tax,tv_tax_office,tv_iban,tv_invoice,tv_fb,tv_twit,tv_inst,tv_pass,tv_remove,tv_share,tv_web,tv_geo,tv_yellow,tv_subcategory,
            tv_passive,tv_passive_cont,tv_passive_phone,tv_masked_phone,tv_masked_whatsapp,tv_masked_phone_state,
            country_code,box_gen,box_contact,box_business,box_financial,box_social,box_reference;
    /**
     * Tab bodies; the box_* click handlers keep exactly one of them visible, or none for the
     * reference tab.
     */
    private TableLayout container_gen,container_contact,container_business,container_financial,container_social;
    /**
     * Rows that open an editor for their field when clicked; onClick routes each of them.
     */
    private TableRow btn_name,btn_phone,btn_phone_state,btn_address,btn_mail,btn_skype,btn_company,btn_position,btn_tax,
            btn_tax_office,btn_iban,btn_invoice,btn_fb,btn_twit,btn_inst,btn_pass,btn_remove,btn_web,btn_passive,btn_whatsapp, btn_bg,
            btn_subcategory;
    private Button dialog_button,dialog_button_cancel,dialog_btn_passive;
    private EditText dialog_text,dialog_cont;
    /**
     * tv_phone, tv_phone_state and tv_whatsapp hold the unmasked value from getRawText, which is
     * what UpdateInfo sends; the dialog_* inputs edit those values.
     */
    private MaskEditText dialog_mask,dialog_phone,dialog_date,tv_phone,tv_phone_state,tv_whatsapp;
    private TextView dialog_description;
    /**
     * Created once at the end of init and shared by the load, save and remove requests.
     */
    private RetrofitInterface retrofitInterface;
    private ImageView cardBG;
    /**
     * Private "my_settings" store: saved_id is read at start, saved_name and saved_category are
     * written on each save, and the whole store is cleared on logout and on account removal.
     */
    private SharedPreferences mSettings;
    private ProgressBar loadIndicator;
    /**
     * Ten digits and 26 lowercase letters, 36 characters in all, from which random() draws.
     */
    private static final String ALLOWED_CHARACTERS   ="0123456789qwertyuiopasdfghjklzxcvbnm";
    /**
     * loginName comes from the last load and is sent back unchanged as user_name. categoryNames
     * and categoryValues are parallel by index: the spinner shows the names and a save sends the
     * value at the same position. userBg starts at "1" until a load or a tile click replaces it.
     */
    private String loginName="", checkUserID, categoryNames[], categoryValues[], userBg = "1";
    /**
     * Spinner positions found by matching codes. Neither is reset before a search, so a code with
     * no match keeps the position left by the previous search, which is 0 on the first load.
     */
    private int countryID=0, categoryID=0;
    /**
     * Five random characters plus "?", drawn once per activity instance. It prefixes the user id
     * in both the shown and the shared reference, for example "k3x9a?" followed by the id.
     */
    private final String ref_part=random()+"?";
    /**
     * Address and geo taken from the launching intent's extras by getAddress; null when those
     * extras are absent.
     */
    private String newGeo=null,newAddress=null;
    /**
     * Built once in init and reused; startDialog reconfigures the field dialog for its target on
     * every call.
     */
    private Dialog dialog,dialog_bg,dialog_passive;

    /**
     * Built by initList in the order of R.array.country_codes, so a position in countryCodes is
     * also that country's position in the spinner.
     */
    private ArrayList<CountryItem> mCountryList;
    private String[] countryCodes;

    /**
     * Builds one CountryItem per code from three string arrays that must have the same length and
     * order. The loop runs over the codes, so a shorter names or flags array would throw
     * ArrayIndexOutOfBoundsException.
     */
    private void initList() {
        String[] countryNames;
        mCountryList = new ArrayList<>();//инициализируем список
        countryCodes = getResources().getStringArray(R.array.country_codes);
        countryNames = getResources().getStringArray(R.array.country_names);
        String[] countryFlagFiles = getResources().getStringArray(R.array.country_flags);

        for (int i = 0; i < countryCodes.length; i++) {
            // The flag name is resolved to a drawable id at run time; getIdentifier returns 0 when
            // no drawable has that name.
            mCountryList.add(new CountryItem(
                    countryNames[i],
                    getResources().getIdentifier(
                            countryFlagFiles[i],
                            "drawable",
                            this.getPackageName()
                    ),
                    countryCodes[i]));
        }
    }

    /**
     * Binds all views and dialogs once and registers this activity as the click listener for rows,
     * tabs, switches and the reference text. It also reads the saved user id that every request
     * uses.
     */
    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //TOP SWITCHER
        box_gen = findViewById(R.id.box_gen);
        box_contact = findViewById(R.id.box_contact);
        box_business = findViewById(R.id.box_business);
        box_financial = findViewById(R.id.box_financial);
        box_social = findViewById(R.id.box_social);
        box_reference = findViewById(R.id.box_reference);

        box_gen.setOnClickListener(this);
        box_contact.setOnClickListener(this);
        box_business.setOnClickListener(this);
        box_financial.setOnClickListener(this);
        box_social.setOnClickListener(this);
        box_reference.setOnClickListener(this);

        //TABLE CONTAINERS
        container_gen = findViewById(R.id.container_gen);
        container_contact = findViewById(R.id.container_contact);
        container_business = findViewById(R.id.container_business);
        container_financial = findViewById(R.id.container_financial);
        container_social = findViewById(R.id.container_social);

        // Shows the card background chosen by userBg; only GetInfo changes its image.
        cardBG = findViewById (R.id.user_bg);
        ref_number=findViewById(R.id.tv_ref);
        ref_number.setOnClickListener(this);
        sp_category=findViewById(R.id.sp_category);

        spinnerCountries = findViewById(R.id.sp_country);

        // Clicking either switch mirrors its state into tv_share or tv_yellow and saves.
        share_indicator=findViewById(R.id.share_indicator);
        yellow_indicator=findViewById(R.id.yellow_indicator);
        tv_name=findViewById(R.id.tv_name);
        country_code=findViewById(R.id.country_code);
        tv_passive=findViewById(R.id.tv_passive);
        tv_passive_cont=findViewById(R.id.tv_passive_cont);
        tv_share=findViewById(R.id.tv_share);
        tv_yellow=findViewById(R.id.tv_yellow);
        tv_passive_phone=findViewById(R.id.tv_passive_phone);
        tv_phone=findViewById(R.id.tv_phone);
        tv_masked_phone=findViewById(R.id.tv_masked_phone);
        tv_phone_state=findViewById(R.id.tv_phone_state);
        tv_masked_phone_state=findViewById(R.id.tv_masked_phone_state);
        tv_address=findViewById(R.id.tv_address);
        tv_geo=findViewById(R.id.tv_geo);
        tv_mail=findViewById(R.id.tv_mail);
        tv_skype=findViewById(R.id.tv_skype);
        tv_whatsapp=findViewById(R.id.tv_whatsapp);
        tv_masked_whatsapp=findViewById(R.id.tv_masked_whatsapp);
        tv_company=findViewById(R.id.tv_company);
        tv_position=findViewById(R.id.tv_position);
        tv_tax=findViewById(R.id.tv_tax);
        tv_tax_office=findViewById(R.id.tv_tax_office);
        tv_iban=findViewById(R.id.tv_iban);
        tv_invoice=findViewById(R.id.tv_invoice);
        tv_web=findViewById(R.id.tv_web);
        tv_fb=findViewById(R.id.tv_fb);
        tv_inst=findViewById(R.id.tv_inst);
        tv_twit=findViewById(R.id.tv_twit);
        tv_pass=findViewById(R.id.tv_pass);
        tv_remove=findViewById(R.id.tv_remove);
        tv_subcategory=findViewById(R.id.tv_subcategory);
        loadIndicator=findViewById(R.id.load_indicator);

        share_indicator.setOnClickListener(this);
        yellow_indicator.setOnClickListener(this);

        // The shared field editor holds both a plain and a masked input; startDialog shows one of
        // them for each field.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_form_field);
        dialog_button=dialog.findViewById(R.id.button);
        dialog_button_cancel=dialog.findViewById(R.id.btn_cancel);
        dialog_text=dialog.findViewById(R.id.editText);
        dialog_mask=dialog.findViewById(R.id.maskText);
        dialog_description=dialog.findViewById(R.id.description);

        // Background picker; DialogBackground attaches the tile listeners each time it opens.
        dialog_bg = new Dialog(this);
        dialog_bg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_bg.setContentView(R.layout.dialog_background);
        bg_1=dialog_bg.findViewById(R.id.bg_1);
        bg_2=dialog_bg.findViewById(R.id.bg_2);
        bg_3=dialog_bg.findViewById(R.id.bg_3);
        bg_4=dialog_bg.findViewById(R.id.bg_4);
        bg_5=dialog_bg.findViewById(R.id.bg_5);
        bg_6=dialog_bg.findViewById(R.id.bg_6);
        bg_7=dialog_bg.findViewById(R.id.bg_7);
        bg_8=dialog_bg.findViewById(R.id.bg_8);

        // Editor for the three passive fields: a masked date, free contact text and a masked
        // phone.
        dialog_passive = new Dialog(this);
        dialog_passive.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_passive.setContentView(R.layout.dialog_passive);
        dialog_date=dialog_passive.findViewById(R.id.title);
        dialog_cont=dialog_passive.findViewById(R.id.info);
        dialog_phone=dialog_passive.findViewById(R.id.phone);
        dialog_btn_passive=dialog_passive.findViewById(R.id.button);

        // Only a hint: today's date in the device's short locale format appears in the empty date
        // input and is never sent unless typed.
        Calendar calendar = Calendar.getInstance();
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT); //форматируем дату
        String todayDate = dateFormat.format(calendar.getTime());
        dialog_date.setHint(todayDate);

        btn_bg = findViewById(R.id.btn_bg);
        btn_name=findViewById(R.id.btn_name);
        btn_passive=findViewById(R.id.btn_passive);
        btn_phone=findViewById(R.id.btn_phone);
        btn_phone_state=findViewById(R.id.btn_phone_state);
        btn_address=findViewById(R.id.btn_address);
        btn_mail=findViewById(R.id.btn_mail);
        btn_skype=findViewById(R.id.btn_skype);
        btn_whatsapp=findViewById(R.id.btn_whatsapp);
        btn_company=findViewById(R.id.btn_company);
        btn_position=findViewById(R.id.btn_position);
        btn_tax=findViewById(R.id.btn_tax);
        btn_tax_office=findViewById(R.id.btn_tax_office);
        btn_iban=findViewById(R.id.btn_iban);
        btn_invoice=findViewById(R.id.btn_invoice);
        btn_web=findViewById(R.id.btn_web);
        btn_fb=findViewById(R.id.btn_fb);
        btn_inst=findViewById(R.id.btn_inst);
        btn_twit=findViewById(R.id.btn_twit);
        btn_pass=findViewById(R.id.btn_pass);
        btn_subcategory=findViewById(R.id.btn_subcategory);
        btn_remove=findViewById(R.id.btn_remove);
        // All rows share this activity's onClick, which dispatches by comparing views.
        btn_bg.setOnClickListener(this);
        btn_name.setOnClickListener(this);
        btn_passive.setOnClickListener(this);
        btn_phone.setOnClickListener(this);
        btn_phone_state.setOnClickListener(this);
        btn_address.setOnClickListener(this);
        btn_mail.setOnClickListener(this);
        btn_skype.setOnClickListener(this);
        btn_whatsapp.setOnClickListener(this);
        btn_company.setOnClickListener(this);
        btn_position.setOnClickListener(this);
        btn_tax.setOnClickListener(this);
        btn_tax_office.setOnClickListener(this);
        btn_iban.setOnClickListener(this);
        btn_invoice.setOnClickListener(this);
        btn_web.setOnClickListener(this);
        btn_fb.setOnClickListener(this);
        btn_inst.setOnClickListener(this);
        btn_twit.setOnClickListener(this);
        btn_pass.setOnClickListener(this);
        btn_subcategory.setOnClickListener(this);
        btn_remove.setOnClickListener(this);

        // Loaded once here; getCategory matches the stored value against categoryValues, and the
        // spinner displays categoryNames at the same index.
        categoryValues = getResources().getStringArray(R.array.types_values);
        categoryNames = getResources().getStringArray(R.array.types_names);

        mSettings=getSharedPreferences("my_settings", Context.MODE_PRIVATE);
        // An empty string means no id was saved, and Login is started. init carries on either way,
        // so the reference text and later requests use the id exactly as it was read.
        checkUserID=mSettings.getString("saved_id", "");
        if (checkUserID.equals("")) { startActivity(new Intent(this,Login.class)); }
        // Example: with ref_part "k3x9a?" and id 42, the middle of the text reads "k3x9a?42",
        // between the two string resources.
        ref_number.setText(getString(R.string.reference_number)+" "+ref_part+checkUserID+" "+getString(R.string.share));

        // Must exist before onResume, since GetInfo uses it straight away.
        retrofitInterface = NetworkClient.getRetrofitGson().create(RetrofitInterface.class);
    }

    /**
     * Order matters: initList fills the country arrays that getCountries needs later, and init
     * binds the views and the user id before onResume starts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initList();
        init();
        BottomMenu();
    }

    /**
     * Reloading on every resume is what picks up a new address: GetInfo ends with getAddress,
     * which reads the extras of the intent this activity was started with.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "onResume");
        NetworkUtils.RedirectHome(this,checkUserID);
        GetInfo();
    }

    /**
     * Applies the "address" and "geo" extras only when both are present, then saves. UpdateInfo
     * reloads through GetInfo, which calls this method again. Both fields are re-read from the
     * intent on each call, so they go back to null on the call after the extras are removed.
     */
    private void getAddress(){
        Intent intent = getIntent();
        newGeo = intent.getStringExtra("geo");
        newAddress = intent.getStringExtra("address");
        Log.d(LOG_TAG, "new address: "+newAddress);
        Log.d(LOG_TAG, "old address: "+tv_address.getText().toString().trim());
        // If only one extra is present, both loaded values stay in place and nothing is saved.
        if(newAddress!=null && newGeo!=null)
        {
            tv_address.setText(newAddress);
            tv_geo.setText(newGeo);
            // Used once: each reload must neither save the picked address again nor put back its geo.
            intent.removeExtra("address");
            intent.removeExtra("geo");
            UpdateInfo();
        }
    }

    //BOTTOM MENU
    private void BottomMenu()
    {
        // Index 3 is checked to mark this screen as current, which relies on the menu's item
        // order.
        BottomNavigationView navView = findViewById(R.id.nav_view);
        navView.getMenu().getItem(3).setChecked(true);
        // Returns true for each known item, including this screen's own item, which does nothing.
        // Unknown ids return false, so the selection does not change.
        navView.setOnNavigationItemSelectedListener
                (new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.navigation_home:
                                startActivity(new Intent(Settings.this, Main.class));
                                break;
                            case R.id.navigation_add_contact:
                                startActivity(new Intent(Settings.this, CardsAdd.class));
                                break;
                            case R.id.navigation_contacts:
                                startActivity(new Intent(Settings.this, Cards.class));
                                break;
                            case R.id.navigation_settings:
                                break;
                            // Shares a fixed promotional text with a store link through the system
                            // chooser.
                            case R.id.navigation_share:
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, "BACOS https://play.google.com/store/apps/details?id=net.dalrilin.qrcard");
                                startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
                                break;

                            default:
                                return false;
                        }
                        return true;
                    }
                });
    }

    /**
     * Finds the position of the given code, rebuilds the country adapter, selects that position
     * and installs a listener that saves on a real change. It runs on every load, so the adapter
     * and listener are replaced each time.
     */
    public void getCountries(String get_code)
    {
        for (int i =0; i<countryCodes.length;i++)
        {
            if(get_code.equals(countryCodes[i])) {
                countryID=i;
                break;
            }
        }
        CountryAdapter mAdapter = new CountryAdapter(Settings.this, mCountryList);
        spinnerCountries.setAdapter(mAdapter);
        spinnerCountries.setPrompt(this.getString(R.string.countries));
        spinnerCountries.setSelection(countryID);
        mAdapter.notifyDataSetChanged();

        // Android also reports the initial selection to this listener after layout. Comparing with
        // country_code, which GetInfo has just set to the loaded code, keeps that first call from
        // saving. Example: a loaded "+90" found in the list gives equal codes and no save. A null
        // code shows as empty text, the spinner falls back to "+90", the codes differ and "+90" is
        // saved.
        spinnerCountries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CountryItem clickedItem = (CountryItem) parent.getItemAtPosition(position);
                if(!country_code.getText().toString().trim().equals(clickedItem.getCountryCode()))
                {
                    country_code.setText(clickedItem.getCountryCode());
                    UpdateInfo();
                    Log.d(LOG_TAG, "get countries update");
                }
                // Keeps the shown code equal to the selection in every case, so the next save
                // sends it.
                country_code.setText(clickedItem.getCountryCode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, a save sends an empty code.
                country_code.setText("");
            }
        });
    }

    /**
     * Same pattern as getCountries for the category spinner: find the index of the stored value,
     * select it and install a saving listener. The listener captures get_category, the value from
     * this load.
     */
    public void getCategory(String get_category)
    {
        for (int i =0; i<categoryValues.length;i++)
        {
            if(get_category.equals(categoryValues[i])) {
                categoryID=i;
                break;
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(Settings.this,
                android.R.layout.simple_spinner_item, categoryNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sp_category.setAdapter(adapter);
        sp_category.setPrompt(this.getString(R.string.types));
        sp_category.setSelection(categoryID);
        adapter.notifyDataSetChanged();

        // The first callback after layout carries the loaded position, so get_category equals
        // typesValues[position] and nothing is saved. A stored value with no match selects the
        // previous or first position; its value differs, so it is saved at once.
        sp_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same array as categoryValues, read again from resources.
                String[] typesValues = getResources().getStringArray(R.array.types_values);
                if(!get_category.equals(typesValues[position]))
                {
                    UpdateInfo();
                    Log.d(LOG_TAG, "old category: "+get_category);
                    Log.d(LOG_TAG, "new category: "+typesValues[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Mirrors the switch state into tv_share as "yes" or "no", the form UpdateInfo sends. onClick
     * calls this before saving, so that order matters.
     */
    public void getShare()
    {
        if (!share_indicator.isChecked()) { tv_share.setText("no"); }
        else { tv_share.setText("yes"); }
        Log.d(LOG_TAG, "share value: "+tv_share.getText());
    }

    /**
     * Same mirroring for the second switch, into tv_yellow.
     */
    public void getYellow()
    {
        if (!yellow_indicator.isChecked()) { tv_yellow.setText("no"); }
        else { tv_yellow.setText("yes"); }
        Log.d(LOG_TAG, "yellow value: "+tv_yellow.getText());
    }

    /**
     * Configures the one shared dialog for the given target field, then shows it. The three phone
     * fields use the masked input seeded with their unmasked value. The remove target shows no
     * input, only a description and a cancel button. Every other field uses the plain input seeded
     * with its text and hint.
     */
    private void startDialog(final TextView textView)
    {
        if (textView.equals(tv_phone))
        {
            // Seeding with the unmasked value lets the mask input apply its own format.
            dialog_mask.setText(tv_phone.getRawText());
            dialog_mask.setVisibility(View.VISIBLE);
            dialog_text.setVisibility(View.GONE);
        }
        else if (textView.equals(tv_whatsapp))
        {
            dialog_mask.setText(tv_whatsapp.getRawText());
            dialog_mask.setVisibility(View.VISIBLE);
            dialog_text.setVisibility(View.GONE);
        }
        else if (textView.equals(tv_phone_state))
        {
            dialog_mask.setText(tv_phone_state.getRawText());
            dialog_mask.setVisibility(View.VISIBLE);
            dialog_text.setVisibility(View.GONE);
        }
        else if (textView.equals(tv_remove))
        {
            // Widens the dialog to the full screen width for the removal notice.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog_mask.setVisibility(View.GONE);
            dialog_text.setVisibility(View.GONE);
            dialog_button_cancel.setVisibility(View.VISIBLE);
            dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        else
        {
            // Copying the hint as well lets the one shared input show the right placeholder for
            // each field.
            dialog_text.setText(textView.getText());
            dialog_text.setHint(textView.getHint());
            dialog_text.setVisibility(View.VISIBLE);
            dialog_mask.setVisibility(View.GONE);
        }

        // Picks an explanatory note for the field; fields with no note hide the description.
        if (textView.equals(tv_fb) || textView.equals(tv_twit) || textView.equals(tv_inst))
        {
            dialog_description.setText(getString(R.string.sosial_note));
            dialog_description.setVisibility(View.VISIBLE);
        }
        else if (textView.equals(tv_mail))
        {
            dialog_description.setText(getString(R.string.mail_info));
            dialog_description.setVisibility(View.VISIBLE);
        }
        else if (textView.equals(tv_phone) || textView.equals(tv_phone_state) || textView.equals(tv_whatsapp))
        {
            dialog_description.setText(getString(R.string.phone_note));
            dialog_description.setVisibility(View.VISIBLE);
        }
        else if (textView.equals(tv_remove))
        {
            dialog_description.setText(getString(R.string.settings_remove_info));
            dialog_description.setVisibility(View.VISIBLE);
        }
        else { dialog_description.setVisibility(View.GONE); }

        // Replaced on each call, so only the latest target receives the input. Phone fields store
        // the unmasked text in the target and the formatted text in its tv_masked_* twin. The view
        // is written before saving because UpdateInfo reads the views, not the dialog. The remove
        // target runs RemoveInfo instead of a save.
        dialog_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textView.equals(tv_phone))
                {
                    textView.setText(dialog_mask.getRawText());
                    tv_masked_phone.setText(dialog_mask.getText());
                }
                else if (textView.equals(tv_whatsapp))
                {
                    textView.setText(dialog_mask.getRawText());
                    tv_masked_whatsapp.setText(dialog_mask.getText());
                }
                else if (textView.equals(tv_phone_state))
                {
                    textView.setText(dialog_mask.getRawText());
                    tv_masked_phone_state.setText(dialog_mask.getText());
                }
                else {
                    textView.setText(dialog_text.getText());
                }
                dialog.dismiss();
                if (textView.equals(tv_remove))
                { RemoveInfo(); }
                else { UpdateInfo(); }
            }
        });
        // Back or an outside tap closes the dialog without writing anything.
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Seeds the three inputs from the current passive views and shows the dialog. Confirming
     * writes the date, the contact and the unmasked phone back, then saves.
     */
    private void DialogPassive()
    {
        dialog_btn_passive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Date and contact are taken as typed; only the phone is stored unmasked.
                tv_passive.setText(dialog_date.getText());
                tv_passive_cont.setText(dialog_cont.getText());
                tv_passive_phone.setText(dialog_phone.getRawText());
                dialog_passive.dismiss();
                UpdateInfo();
            }
        });

        // Seeding happens on every open, so edits in a dialog that was dismissed are replaced by
        // the stored values.
        dialog_date.setText(tv_passive.getText());
        dialog_cont.setText(tv_passive_cont.getText());
        dialog_phone.setText(tv_passive_phone.getText());
        dialog_passive.setCancelable(true);
        dialog_passive.show();
    }

    /**
     * Each tile stores its digit in userBg and saves. The card image is not changed here but by
     * GetInfo after a successful save. Example: tile 3 sets "3", UpdateInfo sends bg "3", and the
     * reload receives it and shows bg_card_03.
     */
    private void DialogBackground()
    {
        bg_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userBg = "1";
                dialog_bg.dismiss();
                UpdateInfo();
            }
        });
        bg_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userBg = "2";
                dialog_bg.dismiss();
                UpdateInfo();
            }
        });
        bg_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userBg = "3";
                dialog_bg.dismiss();
                UpdateInfo();
            }
        });
        bg_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userBg = "4";
                dialog_bg.dismiss();
                UpdateInfo();
            }
        });
        bg_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userBg = "5";
                dialog_bg.dismiss();
                UpdateInfo();
            }
        });
        bg_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userBg = "6";
                dialog_bg.dismiss();
                UpdateInfo();
            }
        });
        bg_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userBg = "7";
                dialog_bg.dismiss();
                UpdateInfo();
            }
        });
        bg_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userBg = "8";
                dialog_bg.dismiss();
                UpdateInfo();
            }
        });
        dialog_bg.setCancelable(true);
        dialog_bg.show();
    }

    /**
     * Routes each click by comparing the clicked view with each bound view in turn; the first
     * match wins.
     */
    @Override
    public void onClick(View v) {
        // For the two switches, the checked state has already flipped when this runs, so getShare
        // and getYellow read the new value before UpdateInfo sends it.
        if (btn_name.equals(v))
        { startDialog(tv_name); }
        else if (btn_bg.equals(v))
        { DialogBackground(); }
        else if (btn_subcategory.equals(v))
        { startDialog(tv_subcategory); }
        else if (btn_phone.equals(v))
        { startDialog(tv_phone); }
        else if (btn_phone_state.equals(v))
        { startDialog(tv_phone_state); }
        else if (btn_mail.equals(v))
        { startDialog(tv_mail); }
        else if (btn_skype.equals(v))
        { startDialog(tv_skype); }
        else if (btn_whatsapp.equals(v))
        { startDialog(tv_whatsapp); }
        else if (btn_company.equals(v))
        { startDialog(tv_company); }
        else if (btn_position.equals(v))
        { startDialog(tv_position); }
        else if (btn_tax.equals(v))
        { startDialog(tv_tax); }
        else if (btn_tax_office.equals(v))
        { startDialog(tv_tax_office); }
        else if (btn_iban.equals(v))
        { startDialog(tv_iban); }
        else if (btn_invoice.equals(v))
        { startDialog(tv_invoice); }
        else if (btn_web.equals(v))
        { startDialog(tv_web); }
        else if (btn_fb.equals(v))
        { startDialog(tv_fb); }
        else if (btn_inst.equals(v))
        { startDialog(tv_inst); }
        else if (btn_twit.equals(v))
        { startDialog(tv_twit); }
        else if (btn_pass.equals(v))
        { startDialog(tv_pass); }
        else if (btn_remove.equals(v))
        { startDialog(tv_remove); }
        else if (share_indicator.equals(v))
        { getShare(); UpdateInfo(); }
        else if (yellow_indicator.equals(v))
        { getYellow(); UpdateInfo(); }
        else if (btn_passive.equals(v))
        { DialogPassive(); }
        else if (ref_number.equals(v)) {
            // Shares the same code shown in ref_number, ref_part followed by the user id, after
            // the reference_send label.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.reference_send)+": "+ref_part+checkUserID);
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
        }
        else if (btn_address.equals(v)) {
            // Opens AddressLocation with the user id and the current address and geo as extras.
            // getAddress reads extras with the same two names from the intent that starts this
            // activity.
            Intent intent = new Intent(this, AddressLocation.class);
            intent.putExtra("id", checkUserID);
            intent.putExtra("address", tv_address.getText().toString().trim());
            intent.putExtra("geo", tv_geo.getText().toString().trim());
            startActivity(intent);
        }
        else if (box_gen.equals(v))
        {
            // Each tab branch highlights its own box with style_bg_on, resets the other five to
            // style_botnav_bg and shows only its own container.
            box_gen.setBackground(ContextCompat.getDrawable(this, R.drawable.style_bg_on));
            box_contact.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            box_business.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            box_financial.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            box_social.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            box_reference.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            container_gen.setVisibility(View.VISIBLE);
            container_contact.setVisibility(View.GONE);
            container_business.setVisibility(View.GONE);
            container_financial.setVisibility(View.GONE);
            container_social.setVisibility(View.GONE);
        }
        else if (box_contact.equals(v))
        {
            box_gen.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            box_contact.setBackground(ContextCompat.getDrawable(this, R.drawable.style_bg_on));
            box_business.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            box_financial.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            box_social.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            box_reference.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            container_gen.setVisibility(View.GONE);
            container_contact.setVisibility(View.VISIBLE);
            container_business.setVisibility(View.GONE);
            container_financial.setVisibility(View.GONE);
            container_social.setVisibility(View.GONE);
        }
        else if (box_business.equals(v))
        {
            box_gen.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            box_contact.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            box_business.setBackground(ContextCompat.getDrawable(this, R.drawable.style_bg_on));
            box_financial.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            box_social.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            box_reference.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            container_gen.setVisibility(View.GONE);
            container_contact.setVisibility(View.GONE);
            container_business.setVisibility(View.VISIBLE);
            container_financial.setVisibility(View.GONE);
            container_social.setVisibility(View.GONE);
        }
        else if (box_financial.equals(v))
        {
            box_gen.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            box_contact.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            box_business.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            box_financial.setBackground(ContextCompat.getDrawable(this, R.drawable.style_bg_on));
            box_social.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            box_reference.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            container_gen.setVisibility(View.GONE);
            container_contact.setVisibility(View.GONE);
            container_business.setVisibility(View.GONE);
            container_financial.setVisibility(View.VISIBLE);
            container_social.setVisibility(View.GONE);
        }
        else if (box_social.equals(v))
        {
            box_gen.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            box_contact.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            box_business.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            box_financial.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            box_social.setBackground(ContextCompat.getDrawable(this, R.drawable.style_bg_on));
            box_reference.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            container_gen.setVisibility(View.GONE);
            container_contact.setVisibility(View.GONE);
            container_business.setVisibility(View.GONE);
            container_financial.setVisibility(View.GONE);
            container_social.setVisibility(View.VISIBLE);
        }
        else if (box_reference.equals(v))
        {
            box_gen.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            box_contact.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            box_business.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            box_financial.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            box_social.setBackground(ContextCompat.getDrawable(this, R.drawable.style_botnav_bg));
            box_reference.setBackground(ContextCompat.getDrawable(this, R.drawable.style_bg_on));
            // The reference tab has no container here: it hides all five and opens References, and
            // its box stays highlighted when the user comes back.
            container_gen.setVisibility(View.GONE);
            container_contact.setVisibility(View.GONE);
            container_business.setVisibility(View.GONE);
            container_financial.setVisibility(View.GONE);
            container_social.setVisibility(View.GONE);
            startActivity(new Intent(this,References.class));
        }
    }

    //TOOLBAR
    @Override
    public boolean onCreateOptionsMenu(Menu menu_toolbar)
    { getMenuInflater().inflate(R.menu.users_toolbar,menu_toolbar); return true; }
    /**
     * Save runs the same UpdateInfo as field edits. Logout clears every stored preference,
     * saved_id included, opens Welcome and finishes this screen. Every item returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.tb_save) { UpdateInfo(); }
        if (item.getItemId() == R.id.tb_logout) {
            mSettings.edit().clear().apply();
            startActivity(new Intent(this, Welcome.class));
            finish();
        }
        return true;
    }

    /**
     * Loads the profile for checkUserID asynchronously and copies each field into its view. It
     * then restores the background image, the two switches and the masked phone texts, sets both
     * spinners and applies any pending address. If the response holds several entries, each one
     * overwrites the views in turn, so the last one wins.
     */
    private void GetInfo()
    {
        loadIndicator.setVisibility(View.VISIBLE);

        Call<UsersResult> call = retrofitInterface.GetUserInfo(checkUserID);
        call.enqueue(new Callback<UsersResult>()
        {
            @Override
            public void onResponse(Call<UsersResult> call, Response<UsersResult> response)
            {
                // On an HTTP error only the code is logged; the views keep what they showed
                // before.
                if(!response.isSuccessful()){
                    Log.d(LOG_TAG,"GetInfo Code: "+response.code());
                    loadIndicator.setVisibility(View.GONE);
                    return;
                }
                UsersResult usersResult = response.body();
                // A null body or a null list leaves the views untouched.
                if (usersResult != null && usersResult.getValues() != null) {

                    for (UsersPojo usersPojo: usersResult.getValues())
                    {
                        loadIndicator.setVisibility(View.GONE);
                        tv_name.setText(usersPojo.getUser_name());
                        tv_phone.setText(usersPojo.getUser_phone());
                        tv_phone_state.setText(usersPojo.getUser_phone_state());
                        tv_address.setText(usersPojo.getUser_address());
                        tv_mail.setText(usersPojo.getUser_mail());
                        tv_skype.setText(usersPojo.getUser_skype());
                        tv_whatsapp.setText(usersPojo.getUser_whatsapp());
                        tv_company.setText(usersPojo.getUser_company());
                        tv_position.setText(usersPojo.getUser_position());
                        tv_tax.setText(usersPojo.getUser_tax());
                        tv_tax_office.setText(usersPojo.getUser_tax_office());
                        tv_pass.setText(usersPojo.getUser_pass());
                        tv_geo.setText(usersPojo.getUser_geo());
                        tv_iban.setText(usersPojo.getUser_iban());
                        tv_invoice.setText(usersPojo.getUser_invoice());
                        tv_web.setText(usersPojo.getUser_web());
                        tv_fb.setText(usersPojo.getUser_fb());
                        tv_inst.setText(usersPojo.getUser_inst());
                        tv_twit.setText(usersPojo.getUser_twit());
                        tv_passive.setText(usersPojo.getUser_passive_date());
                        tv_passive_cont.setText(usersPojo.getUser_passive_cont());
                        tv_passive_phone.setText(usersPojo.getUser_passive_phone());
                        tv_share.setText(usersPojo.getUser_share());
                        tv_yellow.setText(usersPojo.getUser_yellow());
                        tv_subcategory.setText(usersPojo.getUser_subcategory());
                        country_code.setText(usersPojo.getUser_code());

                        // A null background keeps the current userBg; a value outside "1" to "8"
                        // leaves the image as it was.
                        if (usersPojo.getUser_bg()!=null) { userBg = usersPojo.getUser_bg(); }
                        switch (userBg) {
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
                            default:
                                break;
                        }

                        // Any share value other than "yes", including an empty one, becomes "no"
                        // with the switch off, so a later save always sends one of the two words.
                        if (tv_share.getText().equals("yes")){
                            share_indicator.setChecked(true);
                            tv_share.setText("yes");
                        }
                        else {
                            share_indicator.setChecked(false);
                            tv_share.setText("no");
                        }
                        if (tv_yellow.getText().equals("yes")){
                            yellow_indicator.setChecked(true);
                            tv_yellow.setText("yes");
                        }
                        else {
                            yellow_indicator.setChecked(false);
                            tv_yellow.setText("no");
                        }
                        // Kept only to be sent back as user_name on the next save.
                        loginName = usersPojo.getUser_user_name();
                        // Here the tv_masked_* views take the text of their phone fields; after an
                        // edit, the dialog sets them from the mask input's formatted text instead.
                        tv_masked_phone.setText(tv_phone.getText());
                        tv_masked_whatsapp.setText(tv_whatsapp.getText());
                        tv_masked_phone_state.setText(tv_phone_state.getText());
                        // Re-applies an address picked earlier in this instance. After getAddress
                        // saves it, the reload that the save starts reaches these lines while the
                        // fields still hold the picked values, so those values win over the
                        // response. The getAddress call below then resets both fields to null.
                        if(newAddress!=null) { tv_address.setText(newAddress); }
                        // When a geo was picked, its view is hidden. The code and category lookups
                        // below fall back to "+90" and "none" when the profile has no value. The
                        // country listener then saves "+90", because it differs from the empty
                        // code shown.
                        if(newGeo!=null) { tv_geo.setText(newGeo); tv_geo.setVisibility(View.GONE); }
                        // GET COUNTRIES
                        if(usersPojo.getUser_code()!=null) { getCountries(usersPojo.getUser_code()); }
                        else { getCountries("+90"); }
                        // GET CATEGORY
                        if(!usersPojo.getUser_category().equals("")) { getCategory(usersPojo.getUser_category()); }
                        else { getCategory("none"); }
                        // A long toast asks for a mail address whenever the loaded mail is empty.
                        if (tv_mail.getText().toString().trim().equals("")) {
                            Toast.makeText(Settings.this,getString(R.string.mail_note)+"\n"+getString(R.string.mail_info), Toast.LENGTH_LONG).show();
                        }
                        // Runs last, after the spinners are set, so the category spinner already
                        // has a selection when a save started from here checks it.
                        getAddress();
                    }
                }
            }

            // On a transport failure, the raw message is replaced by the web_need string when the
            // device is offline.
            @Override
            public void onFailure(Call<UsersResult> call, Throwable t) {
                loadIndicator.setVisibility(View.GONE);
                String errorString = t.getMessage();
                if (!NetworkUtils.isOnline(Settings.this)){ errorString=getString(R.string.web_need); }
                Toast.makeText(Settings.this, errorString, Toast.LENGTH_LONG).show();
                Log.d(LOG_TAG, "error: "+t.getMessage());
            }
        });
    }

    /**
     * Collects every field from the views, requires a password and a name, stores the name and
     * category locally, posts the map and reloads on success. Masked phone fields contribute
     * getRawText, the background comes from userBg and user_name comes from the last load.
     */
    private void UpdateInfo() {
        // nothing to save until GetInfo has loaded the profile and set the category spinner
        if (sp_category.getSelectedItemPosition() == AdapterView.INVALID_POSITION) return;
        loadIndicator.setVisibility(View.VISIBLE);

        // The guard at the top ensures a selected position; the value at that index is sent, not
        // the shown name.
        String category = categoryValues[sp_category.getSelectedItemPosition()];
        String subcategory = tv_subcategory.getText().toString().trim();
        String name = tv_name.getText().toString().trim();
        String bg = userBg;
        String phone = tv_phone.getRawText().trim();
        String phone_state = tv_phone_state.getRawText().trim();
        String address = tv_address.getText().toString().trim();
        String mail = tv_mail.getText().toString().trim();
        String skype = tv_skype.getText().toString().trim();
        String whatsapp = tv_whatsapp.getRawText().trim();
        String company = tv_company.getText().toString().trim();
        String position = tv_position.getText().toString().trim();
        String tax = tv_tax.getText().toString().trim();
        String tax_office = tv_tax_office.getText().toString().trim();
        String pass = tv_pass.getText().toString().trim();
        String geo = tv_geo.getText().toString().trim();
        String user_name = loginName;
        String iban = tv_iban.getText().toString().trim();
        String invoice = tv_invoice.getText().toString().trim();
        String web = tv_web.getText().toString().trim();
        String fb = tv_fb.getText().toString().trim();
        String inst = tv_inst.getText().toString().trim();
        String twit = tv_twit.getText().toString().trim();
        String passive = tv_passive.getText().toString().trim();
        String passive_cont = tv_passive_cont.getText().toString().trim();
        String passive_phone = tv_passive_phone.getText().toString().trim();
        String share = tv_share.getText().toString().trim();
        String yellow = tv_yellow.getText().toString().trim();
        String code = country_code.getText().toString().trim();

        // The password is checked before the name; if either is empty, its toast is shown and
        // nothing is sent.
        if (TextUtils.isEmpty(pass)) {
            Toast.makeText(Settings.this, getString(R.string.error_none_pass), Toast.LENGTH_LONG).show();
        }
        else if (TextUtils.isEmpty(name)) {
            Toast.makeText(Settings.this, getString(R.string.error_none_name), Toast.LENGTH_LONG).show();
        }
        else {
            // The map keys are the form names the request carries; the passive fields travel as
            // pass_date, pass_cont and pass_phone.
            HashMap<String, String> map = new HashMap<>();
            map.put("category", category);
            map.put("subcategory", subcategory);
            map.put("name", name);
            map.put("phone", phone);
            map.put("address", address);
            map.put("mail", mail);
            map.put("skype", skype);
            map.put("whatsapp", whatsapp);
            map.put("company", company);
            map.put("position", position);
            map.put("tax", tax);
            map.put("tax_office", tax_office);
            map.put("pass", pass);
            map.put("geo", geo);
            map.put("user_name", user_name);
            map.put("phone_state", phone_state);
            map.put("iban", iban);
            map.put("invoice", invoice);
            map.put("web", web);
            map.put("fb", fb);
            map.put("inst", inst);
            map.put("twit", twit);
            map.put("pass_date", passive);
            map.put("pass_cont", passive_cont);
            map.put("pass_phone", passive_phone);
            map.put("share", share);
            map.put("yellow", yellow);
            map.put("code", code);
            map.put("bg", bg);

            // Written before the request, so these two preferences hold the new values even if the
            // server rejects the update.
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putString("saved_name", name);
            editor.putString("saved_category", category);
            editor.apply();

            Call<UsersResult> call = retrofitInterface.UpdateUserInfo("info",checkUserID, map);
            call.enqueue(new Callback<UsersResult>() {
                @Override
                public void onResponse(Call<UsersResult> call, Response<UsersResult> response) {
                    if (!response.isSuccessful())
                    {
                        // A non-success response shows its HTTP code in a short toast and leaves
                        // the views as edited.
                        Toast.makeText(Settings.this, "Code: " + response.code(), Toast.LENGTH_SHORT).show();
                        Log.d(LOG_TAG, "error code: "+response.code());
                        loadIndicator.setVisibility(View.GONE);
                        return;
                    }
                    loadIndicator.setVisibility(View.GONE);
                    Toast.makeText(Settings.this, getString(R.string.update_success), Toast.LENGTH_SHORT).show();
                    // Reloading replaces the views with the server's copy and rebuilds both
                    // spinners and their listeners around the saved values.
                    GetInfo();
                }

                @Override
                public void onFailure(Call<UsersResult> call, Throwable t) {
                    loadIndicator.setVisibility(View.GONE);
                    String errorString = t.getMessage();
                    if (!NetworkUtils.isOnline(Settings.this)){ errorString=getString(R.string.web_need); }
                    Toast.makeText(Settings.this, errorString, Toast.LENGTH_LONG).show();
                    Log.d(LOG_TAG, "error mesage: "+t.getMessage());
                }
            });
        }
    }

    /**
     * Asks the server to delete this user's data. Only when NetworkUtils.getArrayField returns
     * "removed" for "name" from the body's text does it clear all preferences and open Login with
     * key "removed". Any other successful body leaves everything as it is.
     */
    private void RemoveInfo() {
        loadIndicator.setVisibility(View.VISIBLE);

        Call<JsonObject> call = retrofitInterface.RemoveUserInfo(checkUserID);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // HTTP errors are only logged, with no message to the user.
                if(!response.isSuccessful()){
                    Log.d(LOG_TAG,"RemoveInfo Code: "+response.code());
                    loadIndicator.setVisibility(View.GONE);
                    return;
                }
                loadIndicator.setVisibility(View.GONE);
                JsonObject jsonObject = response.body();
                if(NetworkUtils.getArrayField(jsonObject.toString(), "name").equals("removed")){
                    // Clearing removes saved_id, so init starts Login the next time this screen is
                    // created.
                    mSettings.edit().clear().apply();
                    Intent intent = new Intent(Settings.this, Login.class);
                    intent.putExtra("key", "removed");
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The same offline substitution as in the load and save failures.
                loadIndicator.setVisibility(View.GONE);
                String errorString = t.getMessage();
                if (!NetworkUtils.isOnline(Settings.this)){ errorString=getString(R.string.web_need); }
                Toast.makeText(Settings.this, errorString, Toast.LENGTH_LONG).show();
                Log.d(LOG_TAG, "error: "+t.getMessage());
            }
        });
    }

    /**
     * Returns five characters, each drawn independently from ALLOWED_CHARACTERS, so there are 36
     * to the fifth power, 60,466,176, possible results. nextInt(36) yields an index from 0 to 35.
     */
    public static String random() {
        // A new Random is created on each call, seeded by the platform.
        Random generator = new Random();
        StringBuilder randomStringBuilder = new StringBuilder();
        int randomLength = 5;
        char tempChar;
        for (int i = 0; i < randomLength; i++){
            tempChar = ALLOWED_CHARACTERS.charAt(generator.nextInt(ALLOWED_CHARACTERS.length()));
            randomStringBuilder.append(tempChar);
        }
        return randomStringBuilder.toString();
    }
}
