/*
 * Robolectric tests of the account screens, each driving a real activity against the local API
 * server from Api.server(), which is reset before every test. Views are filled with type and
 * tapped with click, and await waits for the effect. Results are read from the server's records,
 * from the my_settings preferences through prefs(), and from the started intents through
 * started(). Two tests swap the server for one that answers 500, to check that a failed call gives
 * the form back.
 */
package net.dalrilin.qrcard;

import static net.dalrilin.qrcard.Api.await;
import static net.dalrilin.qrcard.Api.click;
import static net.dalrilin.qrcard.Api.prefs;
import static net.dalrilin.qrcard.Api.started;
import static net.dalrilin.qrcard.Api.text;
import static net.dalrilin.qrcard.Api.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubapi.ApiServer;

/** Welcome, Register, Login and Forget against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Api.server starts the server once per JVM and empties it here, so accounts from earlier
        // tests can't clash with the logins used below.
        server = Api.server();
    }

    @Test
    public void welcomeOpensLoginAndRegister() {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        click(welcome, R.id.btn_login);
        // started() consumes queued intents up to the first one with a component. So the second
        // assertion sees only the intent from the register tap.
        assertEquals(Login.class.getName(), started(welcome));
        click(welcome, R.id.tv_register);
        assertEquals(Register.class.getName(), started(welcome));
    }

    @Test
    public void registerCreatesTheAccountAndOpensMain() {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        Spinner countries = register.findViewById(R.id.user_country);
        // The country spinner must hold one entry per country code and show a flag in its selected
        // row.
        assertEquals(register.getResources().getStringArray(R.array.country_codes).length, countries.getCount());
        assertNotNull(((ImageView) countries.getSelectedView().findViewById(R.id.flag)).getDrawable());
        countries.setSelection(1);
        // The selection callback runs on the main looper, so await is needed before the dial code
        // field shows the second country's code.
        await(() -> text(register, R.id.user_code).equals("+1"));

        type(register, R.id.user_name, "ann");
        type(register, R.id.user_pass, "secret");
        type(register, R.id.user_name_surname, "Ann Lee");
        type(register, R.id.user_phone, "5551234567");
        click(register, R.id.user_register);
        // saved_id is written only when registration succeeds, so its becoming non-empty marks the
        // end of the round trip.
        await(() -> !prefs().getString("saved_id", "").isEmpty());

        // The saved id is the server's id for the new account, so the server record can be checked
        // for the login and the chosen code.
        Map<String, String> user = server.user(Integer.parseInt(prefs().getString("saved_id", "")));
        assertEquals("ann", user.get("user_name"));
        assertEquals("+1", user.get("code"));
        assertEquals("Ann Lee", prefs().getString("saved_name", ""));
        assertEquals(Main.class.getName(), started(register));
        assertEquals("Ann Lee, " + register.getString(R.string.welcome), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerRefusesAnIncompleteFormOrATakenName() {
        // ann already exists, so a second account with that login must be refused. ann + 1 is
        // taken as the id a new account would get.
        int ann = Api.user("ann", "Ann");
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        // With an empty form, the missing login is reported first.
        click(register, R.id.user_register);
        assertEquals(register.getString(R.string.error_none_user_name), ShadowToast.getTextOfLatestToast());
        type(register, R.id.user_name, "ann");
        type(register, R.id.user_pass, "pw");
        click(register, R.id.user_register);
        // A login and password alone fail the all-fields check, and so does a form that also has
        // the full name but no phone; no account is created.
        assertEquals(register.getString(R.string.error_all_fields), ShadowToast.getTextOfLatestToast());
        type(register, R.id.user_name_surname, "Ann Other");
        click(register, R.id.user_register);
        assertEquals(register.getString(R.string.error_all_fields), ShadowToast.getTextOfLatestToast());
        assertNull(server.user(ann + 1));

        type(register, R.id.user_phone, "5551234567");
        click(register, R.id.user_register);
        // With every field filled, the request goes out and the taken login brings the server's
        // refusal as a toast; await waits for that answer.
        await(() -> register.getString(R.string.error_exist_user).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.user(ann + 1));
        // A refused registration saves no id.
        assertEquals("", prefs().getString("saved_id", ""));
    }

    @Test
    public void loginSavesTheUserAndItsContactsThenOpensMain() {
        int ann = Api.user("ann", "Ann");
        // Making bob a contact of ann gives the login a contact list to fetch and save.
        server.addContact(ann, Api.user("bob", "Bob"));
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The padded login must still sign in.
        type(login, R.id.user_name, " ann ");
        type(login, R.id.user_pass, "secret");
        click(login, R.id.btn_login);
        // After a successful login the form stays hidden; only a failure shows it again, as the
        // next test checks.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.form_container).getVisibility());
        // The contact list is saved as JSON text, so finding Bob in it ends the wait.
        await(() -> prefs().getString("contact_list", "").contains("Bob"));

        assertEquals(String.valueOf(ann), prefs().getString("saved_id", ""));
        assertEquals("Ann", prefs().getString("saved_name", ""));
        // An account with no category set is saved as none.
        assertEquals("none", prefs().getString("saved_category", ""));
        // user_info holds the profile as JSON, so the name appears in quotes.
        assertTrue(prefs().getString("user_info", "").contains("\"Ann\""));
        assertEquals(Main.class.getName(), started(login));
        assertEquals("Ann, " + login.getString(R.string.welcome), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordOrAFailedCallGivesTheFormBack() throws Exception {
        Api.user("ann", "Ann");
        // A contact list from an earlier session must survive a failed login.
        prefs().edit().putString("contact_list", "saved").commit();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.user_name, "ann");
        type(login, R.id.user_pass, "wrong");
        click(login, R.id.btn_login);
        // The login button being enabled again marks the end of the failed attempt.
        await(() -> login.findViewById(R.id.btn_login).isEnabled());
        assertEquals(login.getString(R.string.error_login), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.form_container).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.load_indicator).getVisibility());
        assertEquals("", prefs().getString("saved_id", ""));
        assertEquals("saved", prefs().getString("contact_list", ""));
        // No screen is started when login fails.
        assertNull(started(login));

        // Api.answer stops the server, answers every request on the same port with 500, and
        // restarts the server afterwards. A server error must restore the form just as a wrong
        // password does.
        Api.answer(500, "{}", () -> {
            click(login, R.id.btn_login);
            await(() -> login.findViewById(R.id.btn_login).isEnabled());
            assertEquals(View.VISIBLE, login.findViewById(R.id.form_container).getVisibility());
            assertEquals(View.GONE, login.findViewById(R.id.load_indicator).getVisibility());
        });
    }

    @Test
    public void loginAfterRemovalSaysSo() {
        // The key extra set to removed makes Login announce that the account was removed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Login.class).putExtra("key", "removed");
        Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
        assertEquals(login.getString(R.string.settings_remove_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgetMailsAKnownAddressOnly() throws Exception {
        int ann = Api.user("ann", "Ann");
        // The mail address is saved through info_update, as the app itself would save it.
        Api.update(ann, "mail", "ann@example.org");
        Forget forget = Robolectric.buildActivity(Forget.class).setup().get();
        // The address with a trailing space must still be found.
        type(forget, R.id.mail, "ann@example.org ");
        click(forget, R.id.send);
        await(() -> text(forget, R.id.result).equals(forget.getString(R.string.mail_sent)));
        // The server's outbox records each mail it sends. The single mail must carry the account's
        // login and password and the app's subject string.
        List<Map<String, String>> outbox = server.outbox();
        assertEquals(1, outbox.size());
        assertEquals("ann", outbox.get(0).get("login"));
        assertEquals("secret", outbox.get(0).get("pass"));
        assertEquals(forget.getString(R.string.mail_subject), outbox.get(0).get("subject"));

        // A second screen asks for an unknown address: the result says so, Send works again and no
        // mail is added.
        Forget other = Robolectric.buildActivity(Forget.class).setup().get();
        type(other, R.id.mail, "nobody@example.org");
        click(other, R.id.send);
        await(() -> text(other, R.id.result).equals(other.getString(R.string.mail_none)));
        assertTrue(other.findViewById(R.id.send).isEnabled());
        assertEquals(1, server.outbox().size());

        // A 500 reply must also re-enable Send and hide the load indicator.
        Api.answer(500, "{}", () -> {
            click(other, R.id.send);
            await(() -> other.findViewById(R.id.send).isEnabled());
            assertEquals(View.GONE, other.findViewById(R.id.load_indicator).getVisibility());
        });
    }
}
