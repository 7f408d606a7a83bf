/*
 * Tests the home screen, the bottom and top menus of every screen, and Urgent under Robolectric,
 * against the API server set up before each test with ann signed in. Most tests build an activity
 * through its whole lifecycle, wait with await until values from the server reach the views, then
 * check views, started intents, dialogs and toasts. Before reading a started intent, the tests
 * call started on the screen so that older intents are taken off the queue first. assertNav
 * applies one pattern to each menu: select an item, read the intent it starts, then empty the
 * queue for the next item.
 */
package net.dalrilin.qrcard;

import static net.dalrilin.qrcard.Api.await;
import static net.dalrilin.qrcard.Api.click;
import static net.dalrilin.qrcard.Api.started;
import static net.dalrilin.qrcard.Api.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubapi.ApiServer;

/** The home screen with its card, QR code, adverts and menus, every screen's bottom menu, and Urgent. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Kept so the expected advert links can be built from the server's base url.
     */
    private ApiServer server;
    /**
     * ann's id as returned by Api.user; it appears in the expected QR payload.
     */
    private int ann;

    /**
     * Runs before each test, so every screen built in a test loads ann's profile unless a test
     * signs in someone else.
     */
    @Before
    public void setUp() throws Exception {
        server = Api.server();
        ann = Api.user("ann", "Ann");
        Api.signIn(ann);
    }

    @Test
    public void mainShowsTheCardAndItsQrCode() throws Exception {
        // Fields not set here (position, office phone) must leave their rows hidden, and those
        // that are set must show theirs; background "3" must map to bg_card_03.
        Api.update(ann, "company", "Acme", "address", "Istanbul", "mail", "ann@example.org", "bg", "3");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The name is filled only once the profile has arrived, so the other fields are checked
        // after it appears.
        await(() -> text(main, R.id.name).equals("Ann"));
        // The phone is not set in this test, so it comes from Api.user; the expected text groups
        // ten digits as 3-3-2-2 after the country code.
        assertEquals("+90 532 123 45 67", text(main, R.id.gsm));
        assertEquals("Istanbul", text(main, R.id.address));
        assertEquals(View.VISIBLE, main.findViewById(R.id.company).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.position).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tbl_phone).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tbl_mail).getVisibility());
        assertEquals(R.drawable.bg_card_03, drawableId(main, R.id.card_bg));

        // The QR image is read back pixel by pixel and decoded with ZXing, so the check is on the
        // payload the code encodes rather than on the drawable.
        Bitmap qr = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.imageQR)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        // For a user id of 7, the expected payload would be {QRCardUser=7}.
        assertEquals("{QRCardUser=" + ann + "}", new QRCodeReader().decode(image).getText());

        // An office phone and another code show; an empty background keeps the card as it is.
        int bob = Api.user("bob", "Bob");
        // bob gets an office phone, the +49 code and an empty bg but no mail, so the phone row
        // must show with +49, the mail row must hide, and the card must show bg_card_01.
        Api.update(bob, "phone_state", "2121234567", "code", "+49", "bg", "");
        // Signing in bob before building the second Main makes that activity load bob instead of
        // ann.
        Api.signIn(bob);
        Main other = Robolectric.buildActivity(Main.class).setup().get();
        await(() -> text(other, R.id.name).equals("Bob"));
        assertEquals(View.VISIBLE, other.findViewById(R.id.tbl_phone).getVisibility());
        assertEquals("+49 212 123 45 67", text(other, R.id.phone));
        assertEquals(View.GONE, other.findViewById(R.id.tbl_mail).getVisibility());
        assertEquals(R.drawable.bg_card_01, drawableId(other, R.id.card_bg));
    }

    @Test
    public void aProfileReplyWithoutItsListShowsNothing() throws Exception {
        // Inside this block the calls get status 200 with body {}; Main, CardsDetails and Settings
        // are all built so that each meets a reply lacking its expected list.
        Api.answer(200, "{}", () -> {
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            Intent details = new Intent(RuntimeEnvironment.getApplication(), CardsDetails.class).putExtra("id", String.valueOf(ann));
            Robolectric.buildActivity(CardsDetails.class, details).setup();
            Robolectric.buildActivity(Settings.class).setup();
            // After Api.settle the name must still be empty: nothing is taken from a reply that
            // lacks the list.
            Api.settle();
            assertEquals("", text(main, R.id.name));
        });
    }

    @Test
    public void advertsOpenTheirLinksAndHelpOpensTheAboutDialog() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        await(() -> text(main, R.id.name).equals("Ann"));
        // Takes the intents already started during setup, so the next intent read belongs to the
        // advert touch.
        started(main);
        // Only an ACTION_DOWN is sent, so the advert must open its link on touch-down alone,
        // without a click.
        touch(main.findViewById(R.id.advert));
        Intent top = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, top.getAction());
        // The expected link swaps /api/ in the server url for /ads/top; for the bottom advert it
        // is /ads/bottom.
        assertEquals(server.url().replace("/api/", "/ads/top"), top.getDataString());
        touch(main.findViewById(R.id.advert_bottom));
        assertEquals(server.url().replace("/api/", "/ads/bottom"), shadowOf(main).getNextStartedActivity().getDataString());

        ((BottomNavigationView) main.findViewById(R.id.nav_top)).setSelectedItemId(R.id.navigation_help);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        about.findViewById(R.id.close).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void offlineMainShowsTheStaticAdvertsAndWarns() {
        // With no active network info, both web adverts must stay hidden, their static images must
        // show instead, and a web_need toast must warn.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.advert_bg).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.advert).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.advert_bg_bot).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.advert_bottom).getVisibility());
        assertEquals(main.getString(R.string.web_need), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menusOpenTheScreensTheirListenersName() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        started(main);
        // On Main, home is item 0 and checked; selecting it must start nothing, since Main is
        // already the home screen.
        assertNav(main, R.id.nav_view, 0, R.id.navigation_home, null, R.id.navigation_add_contact, CardsAdd.class,
                R.id.navigation_contacts, Cards.class, R.id.navigation_settings, Settings.class);
        // nav_top has no checked item to verify, so -1 skips that check.
        assertNav(main, R.id.nav_top, -1, R.id.navigation_urgent, Urgent.class, R.id.navigation_yellow, Yellow.class,
                R.id.navigation_share, Intent.class);
        assertNav(screen(Cards.class), R.id.nav_view, 1, R.id.navigation_home, Main.class,
                R.id.navigation_add_contact, CardsAdd.class, R.id.navigation_settings, Settings.class,
                R.id.navigation_share, Intent.class);
        assertNav(screen(CardsAdd.class), R.id.nav_view, 2, R.id.navigation_home, Main.class,
                R.id.navigation_contacts, Cards.class, R.id.navigation_settings, Settings.class,
                R.id.navigation_share, Intent.class);
        assertNav(screen(Settings.class), R.id.nav_view, 3, R.id.navigation_home, Main.class,
                R.id.navigation_add_contact, CardsAdd.class, R.id.navigation_contacts, Cards.class,
                R.id.navigation_share, Intent.class);
        // References checks index 3, the same item that Settings checks, and its list has no share
        // item.
        assertNav(screen(References.class), R.id.nav_view, 3, R.id.navigation_home, Main.class,
                R.id.navigation_add_contact, CardsAdd.class, R.id.navigation_contacts, Cards.class,
                R.id.navigation_settings, Settings.class);
        // Urgent marks home as checked, and, as on Main, selecting home there must start nothing.
        assertNav(screen(Urgent.class), R.id.nav_view, 0, R.id.navigation_home, null,
                R.id.navigation_add_contact, CardsAdd.class, R.id.navigation_contacts, Cards.class,
                R.id.navigation_settings, Settings.class, R.id.navigation_share, Intent.class);
        assertNav(screen(Yellow.class), R.id.nav_view, 0, R.id.navigation_home, Main.class,
                R.id.navigation_add_contact, CardsAdd.class, R.id.navigation_contacts, Cards.class,
                R.id.navigation_settings, Settings.class, R.id.navigation_share, Intent.class);
    }

    @Test
    public void urgentListsTheNumbersAndDialsTheTappedOne() {
        // The expected rows come from the urgent_numbers and urgent_names arrays, and they are
        // checked without await.
        Urgent urgent = Robolectric.buildActivity(Urgent.class).setup().get();
        RecyclerView list = urgent.findViewById(R.id.item_list);
        String[] numbers = urgent.getResources().getStringArray(R.array.urgent_numbers);
        assertEquals(numbers.length, list.getAdapter().getItemCount());
        // Row 1 is used rather than row 0, so the number and the name must come from the same
        // index of both arrays.
        View row = list.getChildAt(1);
        assertEquals(numbers[1], ((TextView) row.findViewById(R.id.item_number)).getText().toString());
        assertEquals(urgent.getResources().getStringArray(R.array.urgent_names)[1],
                ((TextView) row.findViewById(R.id.item_name)).getText().toString());
        // The tap must start ACTION_DIAL with a tel: URI built from that row's number.
        row.performClick();
        Intent dial = shadowOf(urgent).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + numbers[1], dial.getDataString());
    }

    /**
     * Checks the menu's marked item (index, or -1 to skip), then selects each item in turn: the
     * screen it opens (Intent.class stands for the share chooser, null for none).
     */
    private static void assertNav(Activity screen, int menu, int checked, Object... itemsAndTargets) {
        BottomNavigationView nav = screen.findViewById(menu);
        if (checked >= 0) assertTrue(nav.getMenu().getItem(checked).isChecked());
        started(screen);
        // itemsAndTargets alternates item id and expected target, so the loop steps by two; an odd
        // length would throw when reading i + 1.
        for (int i = 0; i < itemsAndTargets.length; i += 2) {
            nav.setSelectedItemId((Integer) itemsAndTargets[i]);
            Intent next = shadowOf(screen).getNextStartedActivity();
            Object target = itemsAndTargets[i + 1];
            if (target == null) {
                assertNull(next);
            } else if (target == Intent.class) {
                // The share chooser must wrap an intent whose EXTRA_TEXT ends with the details?id=
                // query naming the app's package.
                assertEquals(Intent.ACTION_CHOOSER, next.getAction());
                assertTrue(((Intent) next.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                        .endsWith("details?id=net.dalrilin.qrcard"));
            } else {
                // The screen's simple name is the failure message, so a failing check names the
                // screen whose menu opened the wrong target.
                assertEquals(screen.getClass().getSimpleName(), ((Class<?>) target).getName(), next.getComponent().getClassName());
            }
            while (shadowOf(screen).getNextStartedActivity() != null) ;
        }
    }

    private static Activity screen(Class<? extends Activity> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    private static void touch(View view) {
        // Down time and event time are both now; the point (1, 1) is in the view's own
        // coordinates, which dispatchTouchEvent takes, so it lands inside the view.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private static int drawableId(Activity activity, int id) {
        // Robolectric's shadow drawable records the resource it was loaded from, so backgrounds
        // are compared by resource id: bg "3", for example, should give bg_card_03.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
