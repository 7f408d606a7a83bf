package net.dalrilin.qrcard;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.dalrilin.qrcard.utils.NetworkClient;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import stubapi.ApiServer;

/**
 * Test helpers: one stand-in API server for the whole test JVM, to which NetworkClient's setting
 * points, and a wait for Retrofit's answers on the main looper.
 */
final class Api {

    private static ApiServer server;

    private Api() {
    }

    /** The running stand-in server, emptied once the calls of earlier tests have ended. */
    static ApiServer server() throws IOException {
        if (server == null) {
            server = ApiServer.start("127.0.0.1", 0);
            System.setProperty("qrcard.api.url", server.url());
        }
        settle();
        server.reset();
        return server;
    }

    /** Waits until no call is running and their answers, with the calls they start, have been handled. */
    static void settle() {
        await(() -> true);
    }

    /** Creates an account through the server and returns its id. */
    static int user(String login, String name, String... fields) {
        Map<String, String> map = new HashMap<>();
        map.put("user_name", login);
        map.put("name", name);
        map.put("pass", "secret");
        map.put("phone", "5321234567");
        map.put("code", "+90");
        int id = server.addUser(map);
        if (fields.length > 0) update(id, fields);
        return id;
    }

    /** Saves profile fields (key, value, ...) through info_update.asp. */
    static void update(int id, String... fields) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "info_update.asp?type=info&id=" + id).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            c.getInputStream().readAllBytes();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the body while the server is down, then starts it again on the same port. */
    static void offline(ThrowingRunnable body) throws Exception {
        int port = port();
        server.stop();
        try {
            body.run();
        } finally {
            server = ApiServer.start("127.0.0.1", port);
        }
    }

    /** Runs the body while every request gets this status and body in place of the server's answer. */
    static void answer(int code, String reply, ThrowingRunnable body) throws Exception {
        int port = port();
        offline(() -> {
            HttpServer fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            fixed.createContext("/", exchange -> {
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(code, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            fixed.start();
            try {
                body.run();
            } finally {
                fixed.stop(0);
            }
        });
    }

    private static int port() {
        return Integer.parseInt(server.url().replaceAll(".*:(\\d+)/.*", "$1"));
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }

    /** Saves the signed-in user as Login does. */
    static void signIn(int id) {
        prefs().edit().putString("saved_id", String.valueOf(id)).commit();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("my_settings", Context.MODE_PRIVATE);
    }

    /** The screen class the activity started last, or null; permission requests are skipped. */
    static String started(Activity activity) {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) return next.getComponent().getClassName();
        }
        return null;
    }

    /** Plays the GPS: location permission granted and this last known position. */
    static void locate(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps the view once the screen has settled, then waits, as a user would, for the calls it starts. */
    static void click(Activity activity, int id) {
        settle();
        activity.findViewById(id).performClick();
        settle();
    }

    /** The app's HTTP calls, as Retrofit's client runs them. */
    static Dispatcher calls() {
        return ((OkHttpClient) NetworkClient.getRetrofitGson().callFactory()).dispatcher();
    }

    /**
     * Runs the main looper until no call is running, every answer has been handled and the condition
     * holds, for at most five seconds: a late answer then can't undo what the condition saw.
     */
    static void await(BooleanSupplier condition) {
        Dispatcher calls = calls();
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() && condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("condition not met in time");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
