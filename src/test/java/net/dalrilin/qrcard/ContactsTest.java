/*
 * Robolectric tests of the contact screens, run with a 1000dp screen height. setUp creates three
 * accounts on the local API server: ann, who is signed in; bob, with a full profile in the food
 * category; and carl, in health, with a passive date 30 days ahead. Each test links contacts to
 * ann on the server, opens a screen through Robolectric, waits with await until the answers are
 * shown, then checks rows, texts and the intents that taps start. Scans are faked by answering the
 * scanner intent, and failures by Api.offline or a 500 reply.
 */
package net.dalrilin.qrcard;

import static net.dalrilin.qrcard.Api.await;
import static net.dalrilin.qrcard.Api.click;
import static net.dalrilin.qrcard.Api.started;
import static net.dalrilin.qrcard.Api.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubapi.ApiServer;

/** The contact list (Cards), adding a contact by QR scan (CardsAdd) and a contact's card (CardsDetails). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ContactsTest {

    /** A passive date a month ahead, in the form the app stores. */
    static final String AHEAD = new SimpleDateFormat("dd.MM.yyyy").format(new Date(System.currentTimeMillis() + 30L * 86400000));

    private ApiServer server;
    /**
     * Account ids created in setUp. Only ann is signed in.
     */
    private int ann, bob, carl;

    @Before
    public void setUp() throws Exception {
        // Resets the server, so the ids below are fresh for every test.
        server = Api.server();
        ann = Api.user("ann", "Ann");
        bob = Api.user("bob", "Bob");
        // The fields are posted as form values. geo is stored as text holding lat and lng, and the
        // list distance and the maps link below are derived from it.
        Api.update(bob, "category", "food", "address", "Sultanahmet", "geo", "{lat=41.01, lng=28.98}",
                "mail", "bob@example.org", "skype", "bob.s", "whatsapp", "5321112233", "company", "Acme",
                "web", "bob.example.org", "fb", "bobby", "inst", "https://instagram.com/bob", "share", "yes");
        carl = Api.user("carl", "Carl");
        // A pass_date in the future makes carl passive. The list then shows pass_cont instead of
        // phone and address, and the details screen shows the passive block.
        Api.update(carl, "category", "health", "pass_date", AHEAD, "pass_cont", "On holiday", "pass_phone", "5559998877");
        // Signs ann in by writing saved_id only, with no server call.
        Api.signIn(ann);
    }

    @Test
    public void cardsListsTheContactsByCategoryAndName() {
        server.addContact(ann, bob);
        server.addContact(ann, carl);
        // Grants the location permission and sets a GPS last known position, so bob's address can
        // show a distance.
        Api.locate(41.0, 29.0);

        Cards cards = Robolectric.buildActivity(Cards.class).setup().get();
        RecyclerView list = cards.findViewById(R.id.sellers_recycler_view);
        // await also lets the list request and its answer finish before the rows are counted.
        await(() -> list.getChildCount() == 2);
        assertEquals(cards.getString(R.string.total) + " 2", cards.getTitle().toString());
        View first = list.getChildAt(0);
        // bob, in food, is expected in the first row and carl, in health, in the second.
        assertEquals("Food & drink", field(first, R.id.user_category));
        assertEquals("Bob", field(first, R.id.user_name));
        // The default phone 5321234567 is shown after the +90 code, split 3-3-2-2.
        assertEquals("+90 532 123 45 67", field(first, R.id.user_phone));
        // The distance runs from (41.0, 29.0) to bob's geo (41.01, 28.98). That is about 1.11 km
        // north and 1.68 km west, so about 2.015 km, shown as 2.02 Km.
        assertEquals("Sultanahmet (2.02 Km)", field(first, R.id.user_address));
        View second = list.getChildAt(1);
        // carl is passive, so his row shows the comment and hides phone and address.
        assertEquals(View.VISIBLE, second.findViewById(R.id.user_comment).getVisibility());
        assertEquals("On holiday", field(second, R.id.user_comment));
        assertEquals(View.GONE, second.findViewById(R.id.user_phone).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.user_address).getVisibility());
        assertEquals(R.drawable.advert_bg, shadowOf(((ImageView) cards.findViewById(R.id.advert)).getDrawable()).getCreatedFromResId());

        ((Spinner) cards.findViewById(R.id.sp_category)).setSelection(2);
        // The third category entry is expected to keep only carl.
        await(() -> list.getChildCount() == 1 && field(list.getChildAt(0), R.id.user_name).equals("Carl"));

        ((Spinner) cards.findViewById(R.id.sp_category)).setSelection(0);
        // Going back to the first entry shows both contacts again.
        await(() -> list.getChildCount() == 2);
        search(cards).setQuery("BO", false);
        // The search ignores case, so BO keeps bob only.
        await(() -> list.getChildCount() == 1);
        assertEquals("Bob", field(list.getChildAt(0), R.id.user_name));
        // Empties the started-intent queue, so the next read returns the intent from the row tap.
        started(cards);
        list.getChildAt(0).performClick();
        Intent details = shadowOf(cards).getNextStartedActivity();
        assertEquals(CardsDetails.class.getName(), details.getComponent().getClassName());
        // The details screen receives the contact id as a String extra.
        assertEquals(String.valueOf(bob), details.getStringExtra("id"));
    }

    @Test
    public void cardsSearchLeavesNoStaleCategoryAndBearsAFailedLoadOrAnEarlyExit() throws Exception {
        server.addContact(ann, bob);
        // dora has no category, so her row must not show one.
        server.addContact(ann, Api.user("dora", "Dora"));
        Cards cards = Robolectric.buildActivity(Cards.class).setup().get();
        RecyclerView list = cards.findViewById(R.id.sellers_recycler_view);
        await(() -> list.getChildCount() == 2);
        search(cards).setQuery("DO", false);
        await(() -> list.getChildCount() == 1 && field(list.getChildAt(0), R.id.user_name).equals("Dora"));
        // After filtering, dora's row must not keep the category line drawn earlier for another
        // contact.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.user_category).getVisibility());

        // Left before the answers come: they arrive while the screen is already destroyed.
        ActivityController<Cards> left = Robolectric.buildActivity(Cards.class).create();
        while (Api.calls().runningCallsCount() > 0) Thread.sleep(10);
        // The loop above lets the calls finish first, so their callbacks are still queued on the
        // main looper when destroy runs. settle then delivers them to the destroyed screen, and
        // nothing may throw.
        left.destroy();
        Api.settle();
        // With every request failing, opening the list and then searching must not throw.
        Api.answer(500, "{}", () -> {
            Cards failed = Robolectric.buildActivity(Cards.class).setup().get();
            Api.settle();
            search(failed).setQuery("DO", false);
        });
    }

    @Test
    public void offlineCardsShowTheListSavedAtLoginAndAskForLocation() throws Exception {
        // A contact list saved at login, in the JSON form the server returns: error, totals and
        // result rows.
        Api.prefs().edit().putString("contact_list", "{\"error\":\"\",\"totals\":1,\"result\":[{\"id\":7,\"name\":\"Dora\","
                + "\"phone\":\"5321234567\",\"geo\":\"\",\"address\":\"Izmir\",\"pass_date\":\"\",\"pass_cont\":\"\","
                + "\"code\":\"+90\",\"category\":\"none\"}]}").commit();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and the server down, the rows can only come from the saved
        // contact_list.
        shadowOf(cm).setActiveNetworkInfo(null);
        Api.offline(() -> {
            Cards cards = Robolectric.buildActivity(Cards.class).setup().get();
            // No location permission is granted in this test, so the location settings dialog is
            // expected as soon as the screen opens.
            Dialog alert = ShadowDialog.getLatestDialog();
            assertTrue(alert.isShowing());
            assertEquals(cards.getString(R.string.gps_message), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
            RecyclerView list = cards.findViewById(R.id.sellers_recycler_view);
            await(() -> list.getChildCount() == 1);
            assertEquals("Dora", field(list.getChildAt(0), R.id.user_name));
            assertEquals("Izmir", field(list.getChildAt(0), R.id.user_address));
            // The category none hides the category line.
            assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.user_category).getVisibility());
        });
    }

    @Test
    public void cardsAddAddsTheScannedCard() {
        CardsAdd add = Robolectric.buildActivity(CardsAdd.class).setup().get();
        TextView result = add.findViewById(R.id.resultText);
        // The scan names an account id in the {QRCardUser=id} form. After the add call, the result
        // shows the name and a success toast.
        scan(add, Activity.RESULT_OK, "{QRCardUser=" + bob + "}");
        await(() -> result.getText().toString().equals("Bob\n" + add.getString(R.string.card_added)));
        assertEquals(add.getString(R.string.operation_success), ShadowToast.getTextOfLatestToast());

        scan(add, Activity.RESULT_OK, "https://example.org");
        // A scan in any other form is shown after qr_none.
        assertEquals(add.getString(R.string.qr_none) + "\nhttps://example.org", result.getText().toString());
        scan(add, Activity.RESULT_CANCELED, null);
        // A cancelled scan shows qr_none alone.
        assertEquals(add.getString(R.string.qr_none), result.getText().toString());
        scan(add, Activity.RESULT_OK, "{QRCardUser=0}");
        // Id 0 names no account, so the answer yields no_data.
        await(() -> result.getText().toString().equals(add.getString(R.string.no_data)));

        // The contact extra skips the scanner and adds carl straight away.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardsAdd.class).putExtra("contact", String.valueOf(carl));
        CardsAdd direct = Robolectric.buildActivity(CardsAdd.class, intent).setup().get();
        await(() -> ((TextView) direct.findViewById(R.id.resultText)).getText().toString().startsWith("Carl\n"));

        Cards cards = Robolectric.buildActivity(Cards.class).setup().get();
        RecyclerView list = cards.findViewById(R.id.sellers_recycler_view);
        // Both adds reached the server, so the list shows bob and then carl.
        await(() -> list.getChildCount() == 2);
        assertEquals("Bob", field(list.getChildAt(0), R.id.user_name));
        assertEquals("Carl", field(list.getChildAt(1), R.id.user_name));
    }

    @Test
    public void cardsDetailsShowsTheCardAndItsActions() {
        CardsDetails details = details(bob);
        await(() -> text(details, R.id.user_name).equals("Bob"));
        assertEquals("+90 532 123 45 67", text(details, R.id.user_phone));
        assertEquals("Acme", text(details, R.id.user_company));
        // Profile fields left empty hide their rows, and filled ones such as mail and WhatsApp are
        // shown.
        assertEquals(View.GONE, details.findViewById(R.id.phone_state).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.position).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.twit).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.mail).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.whatsapp).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.user_info).getVisibility());

        // An active contact's icon is fa_user_plus and opens the QR block; closeQR hides it again.
        assertEquals(details.getString(R.string.fa_user_plus), text(details, R.id.user_icon));
        click(details, R.id.user_icon);
        assertEquals(View.VISIBLE, details.findViewById(R.id.blockQR).getVisibility());
        assertNotNull(((ImageView) details.findViewById(R.id.imageQR)).getDrawable());
        click(details, R.id.closeQR);
        assertEquals(View.GONE, details.findViewById(R.id.blockQR).getVisibility());

        started(details);
        // The phone link joins the code and the number without spaces.
        assertEquals("tel:+905321234567", tap(details, R.id.phone).getDataString());
        // Mail and WhatsApp go through a chooser, so the actual intent is the EXTRA_INTENT inside
        // it.
        Intent mail = tap(details, R.id.mail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("bob@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent whatsapp = tap(details, R.id.whatsapp).getParcelableExtra(Intent.EXTRA_INTENT);
        // The jid is the code's digits followed by the WhatsApp number, at the WhatsApp domain.
        assertEquals("905321112233@s.whatsapp.net", whatsapp.getStringExtra("jid"));
        // The geo text becomes a maps directions link to lat,lng.
        assertEquals("https://www.google.com/maps/dir//41.01,28.98", tap(details, R.id.address).getDataString());
        assertEquals("http://bob.example.org", tap(details, R.id.web).getDataString());
        assertEquals("https://www.facebook.com/bobby", tap(details, R.id.fb).getDataString());
        assertEquals("https://instagram.com/bob", tap(details, R.id.inst).getDataString());

        click(details, R.id.skype);
        // With no activity that takes the call intent, the tap shows a no_app toast.
        assertEquals(details.getString(R.string.no_app), ShadowToast.getTextOfLatestToast());
        ComponentName skypeOut = new ComponentName("com.skype.raider", "com.skype.raider.contactsync.ContactSkypeOutCallStartActivity");
        IntentFilter calls = new IntentFilter(Intent.ACTION_CALL_PRIVILEGED);
        calls.addCategory(Intent.CATEGORY_DEFAULT);
        calls.addDataScheme("tel");
        // Registering an activity that accepts that intent makes the same tap start it, with the
        // skype name as tel: data.
        shadowOf(details.getPackageManager()).addActivityIfNotPresent(skypeOut);
        shadowOf(details.getPackageManager()).addIntentFilterForActivity(skypeOut, calls);
        Intent skype = tap(details, R.id.skype);
        assertEquals("com.skype.raider.contactsync.ContactSkypeOutCallStartActivity", skype.getComponent().getClassName());
        assertEquals("tel:bob.s", skype.getDataString());
    }

    @Test
    public void cardsDetailsOfAPassiveContactShowsThePassiveBlockOnly() {
        // A passive contact hides user_info and shows its pass date, comment and formatted phone.
        // Its fa_user icon doesn't open the QR block.
        CardsDetails details = details(carl);
        await(() -> text(details, R.id.user_name).equals("Carl"));
        assertEquals(View.GONE, details.findViewById(R.id.user_info).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.passive_cont).getVisibility());
        assertEquals(AHEAD, text(details, R.id.show_date));
        assertEquals("On holiday", text(details, R.id.show_cont));
        assertEquals("+90 555 999 88 77", text(details, R.id.show_phone));
        assertEquals("tel:+905559998877", tap(details, R.id.show_phone).getDataString());
        assertEquals(details.getString(R.string.fa_user), text(details, R.id.user_icon));
        click(details, R.id.user_icon);
        assertEquals(View.GONE, details.findViewById(R.id.blockQR).getVisibility());
    }

    private static SearchView search(Cards cards) {
        // The search box is the action view of the toolbar's search item.
        return (SearchView) ((Toolbar) cards.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
    }

    private static CardsDetails details(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardsDetails.class).putExtra("id", String.valueOf(id));
        return Robolectric.buildActivity(CardsDetails.class, intent).setup().get();
    }

    /** Answers the scanner the Scan button starts, as the camera would. */
    private static void scan(CardsAdd add, int resultCode, String contents) {
        // click settles first, so the scanner intent is the latest one started for a result.
        click(add, R.id.buttonScan);
        Intent scanner = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivityPortrait.class.getName(), scanner.getComponent().getClassName());
        // The scanner must be the portrait capture screen with the app's prompt.
        assertEquals(add.getString(R.string.qr_scan), scanner.getStringExtra("PROMPT_MESSAGE"));
        Intent data = new Intent();
        // A cancelled scan sends no SCAN_RESULT extra.
        if (contents != null) data.putExtra("SCAN_RESULT", contents);
        // Delivers the answer to the screen's result handling, as the scanner would.
        shadowOf(add).receiveResult(scanner, resultCode, data);
    }

    private static Intent tap(Activity activity, int id) {
        // Returns the next queued intent, so callers clear the queue with started() first.
        click(activity, id);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String field(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
