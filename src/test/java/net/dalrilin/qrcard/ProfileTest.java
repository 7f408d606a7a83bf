/*
 * Tests Settings, the address picker chain AddressLocation → AddressMap → AddressLocation →
 * Settings, and References against the API server, with ann signed in and given code +49, category
 * food, a mail and an address. A Robolectric shadow replaces Geocoder, so only one place name
 * resolves. The tests edit values through dialogs, indicators and spinners, then wait with await
 * until both the server's stored user and the screen show the new value. next checks which screen
 * an activity started and returns its intent, which the test then passes to the next activity it
 * builds, so the extras travel along the picker chain as they would in the app.
 */
package net.dalrilin.qrcard;

import static net.dalrilin.qrcard.Api.await;
import static net.dalrilin.qrcard.Api.click;
import static net.dalrilin.qrcard.Api.prefs;
import static net.dalrilin.qrcard.Api.started;
import static net.dalrilin.qrcard.Api.text;
import static net.dalrilin.qrcard.Api.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubapi.ApiServer;

/** Settings, the address picker (AddressLocation, AddressMap) and References. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProfileTest.PlayedGeocoder.class, qualifiers = "h1000dp")
public class ProfileTest {

    /** The geocoding service of the device, played here: Galata Tower is known, nothing else is. */
    @Implements(Geocoder.class)
    public static class PlayedGeocoder {
        /**
         * Robolectric routes Geocoder.getFromLocationName here: only the exact name "Galata Tower"
         * yields an address, at 41.0256, 28.9741, and any other name yields an empty list.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            if (!name.equals("Galata Tower")) return Collections.emptyList();
            Address address = new Address(Locale.US);
            address.setLatitude(41.0256);
            address.setLongitude(28.9741);
            return Collections.singletonList(address);
        }
    }

    /**
     * Read directly with server.user(id) to check what each edit stored.
     */
    private ApiServer server;
    private int ann;

    @Before
    public void setUp() throws Exception {
        server = Api.server();
        ann = Api.user("ann", "Ann");
        // In Settings, the +49 code and the food category set here should appear as spinner
        // positions 3 and 1, and the address is where the picker starts.
        Api.update(ann, "code", "+49", "category", "food", "mail", "ann@example.org", "address", "Old street");
        Api.signIn(ann);
    }

    @Test
    public void settingsEditsAndSavesTheProfile() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        await(() -> text(settings, R.id.tv_name).equals("Ann"));
        // The masked phone shows the ten digits grouped 3-3-2-2 without the country code.
        assertEquals("532 123 45 67", text(settings, R.id.tv_masked_phone));
        assertEquals(3, ((Spinner) settings.findViewById(R.id.sp_country)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) settings.findViewById(R.id.sp_category)).getSelectedItemPosition());

        // btn_name must open a one-field dialog filled with the current name and carrying
        // tv_name's hint.
        click(settings, R.id.btn_name);
        Dialog field = ShadowDialog.getLatestDialog();
        TextView edit = field.findViewById(R.id.editText);
        assertEquals("Ann", edit.getText().toString());
        assertEquals(((TextView) settings.findViewById(R.id.tv_name)).getHint(), edit.getHint());
        edit.setText("Ann Lee");
        field.findViewById(R.id.button).performClick();
        // Both conditions must hold: the new name is stored on the server and shown on the screen.
        await(() -> "Ann Lee".equals(server.user(ann).get("name")) && text(settings, R.id.tv_name).equals("Ann Lee"));
        assertEquals(settings.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());

        // The same dialog object is reused for the phone: the plain field hides, and the masked
        // field takes 5559876543, which is stored without spaces and shown as 555 987 65 43.
        click(settings, R.id.btn_phone);
        assertEquals(View.GONE, field.findViewById(R.id.editText).getVisibility());
        assertEquals(settings.getString(R.string.phone_note), ((TextView) field.findViewById(R.id.description)).getText().toString());
        ((TextView) field.findViewById(R.id.maskText)).setText("5559876543");
        field.findViewById(R.id.button).performClick();
        await(() -> "5559876543".equals(server.user(ann).get("phone")));
        await(() -> text(settings, R.id.tv_masked_phone).equals("555 987 65 43"));
        // btn_fb reuses the dialog once more, now with the social note as its description.
        click(settings, R.id.btn_fb);
        assertEquals(settings.getString(R.string.sosial_note), ((TextView) field.findViewById(R.id.description)).getText().toString());
        field.dismiss();

        click(settings, R.id.btn_bg);
        // Picking bg_5 must store "5" and switch the card background to bg_card_05.
        ShadowDialog.getLatestDialog().findViewById(R.id.bg_5).performClick();
        await(() -> "5".equals(server.user(ann).get("bg")));
        await(() -> shadowOf(((ImageView) settings.findViewById(R.id.user_bg)).getDrawable()).getCreatedFromResId() == R.drawable.bg_card_05);

        click(settings, R.id.btn_passive);
        Dialog passive = ShadowDialog.getLatestDialog();
        ((TextView) passive.findViewById(R.id.title)).setText("01022030");
        ((TextView) passive.findViewById(R.id.info)).setText("Away");
        ((TextView) passive.findViewById(R.id.phone)).setText("555 111 22 33");
        // The typed date 01022030 must be stored as 01.02.2030, and the phone's spaces must be
        // dropped: 555 111 22 33 becomes 5551112233.
        passive.findViewById(R.id.button).performClick();
        await(() -> "01.02.2030".equals(server.user(ann).get("pass_date")));
        assertEquals("Away", server.user(ann).get("pass_cont"));
        assertEquals("5551112233", server.user(ann).get("pass_phone"));

        // Each indicator must set its flag to "yes" on the server; the yellow flag must also show
        // in tv_yellow.
        click(settings, R.id.share_indicator);
        await(() -> "yes".equals(server.user(ann).get("share")));
        click(settings, R.id.yellow_indicator);
        await(() -> "yes".equals(server.user(ann).get("yellow")));
        await(() -> text(settings, R.id.tv_yellow).equals("yes"));
        ((Spinner) settings.findViewById(R.id.sp_country)).setSelection(2);
        // Country position 2 must store +44 and update the code label; category position 3 must
        // store "auto".
        await(() -> "+44".equals(server.user(ann).get("code")));
        await(() -> text(settings, R.id.country_code).equals("+44"));
        ((Spinner) settings.findViewById(R.id.sp_category)).setSelection(3);
        await(() -> "auto".equals(server.user(ann).get("category")));

        // box_contact must show the contact section and hide the general one.
        click(settings, R.id.box_contact);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.container_contact).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.container_gen).getVisibility());
        started(settings);
        click(settings, R.id.box_reference);
        // started returns the class name of the screen just started, here References.
        assertEquals(References.class.getName(), started(settings));
        click(settings, R.id.tv_ref);
        String shared = ((Intent) shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must be reference_send, a colon and a space, five lowercase letters or
        // digits, a question mark and ann's id, for example "…: k3x9a?7".
        assertTrue(shared, shared.matches(settings.getString(R.string.reference_send) + ": [0-9a-z]{5}\\?" + ann));
        // After all the edits the record must still hold the new name, the password "secret" and
        // the user_name, so no edit overwrote another field.
        Map<String, String> saved = server.user(ann);
        assertEquals("Ann Lee", saved.get("name"));
        assertEquals("secret", saved.get("pass"));
        assertEquals("ann", saved.get("user_name"));
    }

    @Test
    public void settingsRefusesAnEmptyNameOrPasswordThenRemovesTheAccount() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        await(() -> text(settings, R.id.tv_name).equals("Ann"));
        click(settings, R.id.btn_name);
        Dialog field = ShadowDialog.getLatestDialog();
        ((TextView) field.findViewById(R.id.editText)).setText("");
        field.findViewById(R.id.button).performClick();
        // An empty name must be refused with a toast, and the server must keep "Ann".
        assertEquals(settings.getString(R.string.error_none_name), ShadowToast.getTextOfLatestToast());
        assertEquals("Ann", server.user(ann).get("name"));
        // The password uses the same dialog; a single space must be refused as empty, just as an
        // empty name is.
        click(settings, R.id.btn_pass);
        ((TextView) field.findViewById(R.id.editText)).setText(" ");
        field.findViewById(R.id.button).performClick();
        assertEquals(settings.getString(R.string.error_none_pass), ShadowToast.getTextOfLatestToast());
        assertEquals("secret", server.user(ann).get("pass"));

        // The removal dialog must show a cancel button, and cancelling must leave the account in
        // place.
        click(settings, R.id.btn_remove);
        assertEquals(View.VISIBLE, field.findViewById(R.id.btn_cancel).getVisibility());
        assertEquals(settings.getString(R.string.settings_remove_info), ((TextView) field.findViewById(R.id.description)).getText().toString());
        field.findViewById(R.id.btn_cancel).performClick();
        assertEquals("Ann", server.user(ann).get("name"));
        started(settings);
        // Confirming the removal must delete the user on the server, clear the preferences and
        // start Login with key "removed".
        click(settings, R.id.btn_remove);
        field.findViewById(R.id.button).performClick();
        await(() -> server.user(ann) == null && prefs().getAll().isEmpty());
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertEquals("removed", login.getStringExtra("key"));
    }

    @Test
    public void settingsSavesNothingBeforeTheProfileIsLoaded() throws Exception {
        // With every call answered 500 the profile never loads, so tapping share_indicator must
        // not show the loading indicator.
        Api.answer(500, "{}", () -> {
            Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
            click(settings, R.id.share_indicator);
            assertEquals(View.GONE, settings.findViewById(R.id.load_indicator).getVisibility());
        });
    }

    @Test
    public void settingsLogsOut() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        await(() -> text(settings, R.id.tv_name).equals("Ann"));
        started(settings);
        // tb_save must save with no edits and show update_success; tb_logout must then clear the
        // preferences, start Welcome and finish Settings.
        shadowOf(settings).clickMenuItem(R.id.tb_save);
        await(() -> settings.getString(R.string.update_success).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(settings).clickMenuItem(R.id.tb_logout);
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(Welcome.class.getName(), started(settings));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void anAddressPickedOnTheMapIsSavedOnce() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        await(() -> text(settings, R.id.tv_name).equals("Ann"));
        started(settings);
        click(settings, R.id.btn_address);
        // btn_address must start AddressLocation with the current address in the "address" extra.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals("Old street", intent.getStringExtra("address"));

        AddressLocation location = Robolectric.buildActivity(AddressLocation.class, intent).setup().get();
        assertEquals("Old street", text(location, R.id.et_address));
        type(location, R.id.et_address, "");
        // An empty address must be refused with an address_need toast.
        click(location, R.id.btn_approve);
        assertEquals(location.getString(R.string.address_need), ShadowToast.getTextOfLatestToast());
        type(location, R.id.et_address, "Galata Tower");
        started(location);
        // Approving a name the geocoder knows must finish AddressLocation and open AddressMap with
        // the found latitude.
        click(location, R.id.btn_approve);
        assertTrue(location.isFinishing());
        intent = next(location, AddressMap.class);
        assertEquals(41.0256, intent.getDoubleExtra("lat", 0), 1e-9);

        AddressMap map = Robolectric.buildActivity(AddressMap.class, intent).setup().get();
        assertEquals("Galata Tower", text(map, R.id.tv_address));
        // Approving on the map must return to AddressLocation with geo as the string {lat=41.0256,
        // lng=28.9741}.
        click(map, R.id.btn_approve);
        intent = next(map, AddressLocation.class);
        assertEquals("{lat=41.0256, lng=28.9741}", intent.getStringExtra("geo"));

        AddressLocation picked = Robolectric.buildActivity(AddressLocation.class, intent).setup().get();
        // Once geo is present, the save button must show and the result must list the coordinates
        // under location_lat_long.
        assertEquals(View.VISIBLE, picked.findViewById(R.id.btn_save).getVisibility());
        assertEquals(picked.getString(R.string.location_lat_long) + "\n41.0256, 28.9741", text(picked, R.id.tv_result));
        click(picked, R.id.btn_save);
        // Settings, built with this intent, must write the picked geo and address to the server.
        intent = next(picked, Settings.class);

        ActivityController<Settings> saved = Robolectric.buildActivity(Settings.class, intent).setup();
        await(() -> "{lat=41.0256, lng=28.9741}".equals(server.user(ann).get("geo")));
        assertEquals("Galata Tower", server.user(ann).get("address"));
        // Saved once: a later change on the server stays, and a reload shows its geo.
        Api.update(ann, "address", "New street", "geo", "{lat=52.5163, lng=13.3777}");
        // Pausing and resuming reloads Settings: it must show the geo now on the server and must
        // not send the picked address again.
        saved.pause().resume();
        await(() -> text(saved.get(), R.id.tv_geo).equals("{lat=52.5163, lng=13.3777}"));
        // Waits 500 ms of wall time, so a second save would have time to reach the server before
        // the address is checked.
        long until = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > until);
        assertEquals("New street", server.user(ann).get("address"));
    }

    @Test
    public void anAddressTheGeocoderDoesNotFindIsRefused() {
        // Built directly with an empty geo, so the screen starts at the geocoding step with a
        // known name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressLocation.class)
                .putExtra("id", String.valueOf(ann)).putExtra("address", "Galata Tower").putExtra("geo", "");
        AddressLocation found = Robolectric.buildActivity(AddressLocation.class, intent).setup().get();
        started(found);
        click(found, R.id.btn_approve);
        next(found, AddressMap.class);

        // "Nowhere" yields an empty list, so no screen may start and an operation_failed toast
        // must show.
        AddressLocation unknown = Robolectric.buildActivity(AddressLocation.class, intent.putExtra("address", "Nowhere")).setup().get();
        started(unknown);
        click(unknown, R.id.btn_approve);
        assertNull(started(unknown));
        assertEquals(unknown.getString(R.string.operation_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void referencesListTheUsersBroughtInWithTheirSteps() {
        // Each reference string ends in "?" and the id of the user who brought them in: ann
        // brought bob; bob brought carl and eve; carl brought dora.
        int bob = server.addUser(Map.of("user_name", "bob", "name", "Bob", "reference", "k3x9a?" + ann));
        int carl = server.addUser(Map.of("user_name", "carl", "name", "Carl", "reference", "zz9aa?" + bob));
        server.addUser(Map.of("user_name", "dora", "name", "Dora", "reference", "q1w2e?" + carl));
        server.addUser(Map.of("user_name", "eve", "name", "Eve", "reference", "q1w2e?" + bob));
        References references = Robolectric.buildActivity(References.class).setup().get();
        // The header labels its first column as step 1.
        assertEquals(references.getString(R.string.step) + " 1", text(references, R.id.one));
        RecyclerView list = references.findViewById(R.id.ref_list);
        // Only bob was brought in by ann directly, so the list must have one row.
        await(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.ref_name)).getText().toString());
        // bob's row counts his steps: 2 at step one (carl, eve), 1 at step two (dora), 0 at step
        // three.
        assertEquals("2", ((TextView) row.findViewById(R.id.ref_one)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.ref_two)).getText().toString());
        assertEquals("0", ((TextView) row.findViewById(R.id.ref_three)).getText().toString());
        // Loading References must start no screen.
        assertNull(started(references));
    }

    @Test
    public void referencesStopLoadingWhenTheCallFails() throws Exception {
        // With every call answered 500, the loading indicator must still go away.
        Api.answer(500, "{}", () -> {
            References references = Robolectric.buildActivity(References.class).setup().get();
            await(() -> references.findViewById(R.id.load_indicator).getVisibility() != View.VISIBLE);
        });
    }

    /**
     * Checks which class the next started intent targets and returns the intent, so the test can
     * build that screen from it.
     */
    private static Intent next(Activity from, Class<?> to) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
