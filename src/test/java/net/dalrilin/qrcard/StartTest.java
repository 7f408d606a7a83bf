package net.dalrilin.qrcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Api.server();
    }

    @Test
    public void mainWithoutSavedUserOpensLoginThenWelcome() {
        Activity main = Robolectric.buildActivity(Main.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        // Screens come most recent first: Welcome ends on top, Login under it. Intents without a
        // component (the location permission request) are not screens of the app.
        List<String> started = new ArrayList<>();
        for (Intent next; (next = shadow.getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) started.add(next.getComponent().getClassName());
        }
        assertEquals(Welcome.class.getName(), started.get(0));
        assertTrue(started.contains(Login.class.getName()));
    }
}
