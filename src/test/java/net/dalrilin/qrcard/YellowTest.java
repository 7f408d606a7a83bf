/*
 * Tests the yellow pages against users placed around the device location 41.0, 29.0. Yellow must
 * list only users who have yellow set, narrowed by the chosen category, by the radius and by the
 * subcategory query. Entries arrive from the server, so each step waits with await for the list's
 * child count.
 */
package net.dalrilin.qrcard;

import static net.dalrilin.qrcard.Api.await;
import static net.dalrilin.qrcard.Api.click;
import static net.dalrilin.qrcard.Api.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The yellow pages: category, radius, subcategory search, opening a card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class YellowTest {

    @Test
    public void yellowListsTheNearbyEntriesOfACategory() throws Exception {
        Api.server();
        Api.signIn(Api.user("ann", "Ann"));
        // bob (food) is about 2 km away; carl (health) is close too, with a pass date ahead and a
        // comment; dora is far outside 5 km; eve has no geo; fred lacks the yellow flag.
        Api.update(Api.user("bob", "Bob"), "yellow", "yes", "category", "food", "subcategory", "Bakery",
                "geo", "{lat=41.01, lng=28.98}", "address", "Sultanahmet");
        Api.update(Api.user("carl", "Carl"), "yellow", "yes", "category", "health", "subcategory", "Pharmacy",
                "geo", "{lat=41.005, lng=29.01}", "pass_date", ContactsTest.AHEAD, "pass_cont", "Closed for holidays");
        int dora = Api.user("dora", "Dora");
        Api.update(dora, "yellow", "yes", "category", "food", "subcategory", "Cafe", "geo", "{lat=39.92, lng=32.85}");
        Api.update(Api.user("eve", "Eve"), "yellow", "yes", "category", "food", "subcategory", "Market");
        Api.update(Api.user("fred", "Fred"), "category", "food", "geo", "{lat=41.0, lng=29.0}");
        // Sets the device location that distances are measured from.
        Api.locate(41.0, 29.0);

        Yellow yellow = Robolectric.buildActivity(Yellow.class).setup().get();
        RecyclerView list = yellow.findViewById(R.id.sellers_recycler_view);
        assertEquals(yellow.getString(R.string.radius) + " 5 Km", text(yellow.findViewById(R.id.radius)));
        // With the default 5 km radius and no category chosen, only bob and carl must appear.
        await(() -> list.getAdapter() != null && list.getChildCount() == 2);
        View bob = list.getChildAt(0);
        assertEquals("Bakery", text(bob.findViewById(R.id.user_category)));
        assertEquals("Bob", text(bob.findViewById(R.id.user_name)));
        assertEquals("+90 532 123 45 67", text(bob.findViewById(R.id.user_phone)));
        // The distance from 41.01, 28.98 to 41.0, 29.0 is shown with two decimals: 2.02 Km.
        assertEquals("Sultanahmet (2.02 Km)", text(bob.findViewById(R.id.user_address)));
        View carl = list.getChildAt(1);
        assertEquals("Closed for holidays", text(carl.findViewById(R.id.user_comment)));
        assertEquals(View.VISIBLE, carl.findViewById(R.id.user_comment).getVisibility());
        // carl's pass date lies ahead, so his row must show the pass comment and hide his phone.
        assertEquals(View.GONE, carl.findViewById(R.id.user_phone).getVisibility());

        ((Spinner) yellow.findViewById(R.id.sp_category)).setSelection(1);
        // Category position 1 must leave bob alone; dora is also food but out of range.
        await(() -> list.getChildCount() == 1);
        assertEquals("Bob", text(list.getChildAt(0).findViewById(R.id.user_name)));

        click(yellow, R.id.radius);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(1000);
        // The dialog must show the seek bar's value before the choice is confirmed.
        assertEquals("1000 Km", text(dialog.findViewById(R.id.barValue)));
        dialog.findViewById(R.id.button).performClick();
        assertEquals(yellow.getString(R.string.radius) + " 1000 Km", text(yellow.findViewById(R.id.radius)));
        // Raising the radius to 1000 Km must bring the count to 3.
        await(() -> list.getChildCount() == 3);

        SearchView search = (SearchView) ((Toolbar) yellow.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // "caf" must match the Cafe subcategory regardless of case, leaving dora.
        search.setQuery("caf", false);
        await(() -> list.getChildCount() == 1);
        assertEquals("Dora", text(list.getChildAt(0).findViewById(R.id.user_name)));
        started(yellow);
        list.getChildAt(0).performClick();
        Intent details = shadowOf(yellow).getNextStartedActivity();
        assertEquals(CardsDetails.class.getName(), details.getComponent().getClassName());
        // Tapping a row must open CardsDetails with the user's id passed as a string.
        assertEquals(String.valueOf(dora), details.getStringExtra("id"));
    }

    @Test
    public void yellowStopsLoadingWhenTheCallFails() throws Exception {
        Api.server();
        Api.signIn(Api.user("ann", "Ann"));
        // With every call answered 500, Yellow must still hide its loading indicator.
        Api.answer(500, "{}", () -> {
            Yellow yellow = Robolectric.buildActivity(Yellow.class).setup().get();
            await(() -> yellow.findViewById(R.id.load_indicator).getVisibility() != View.VISIBLE);
        });
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
