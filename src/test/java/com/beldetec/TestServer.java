/*
 * Lets tests drive the app's API classes against a local node server over HTTP. start sets the
 * address property and spawns the server, so it must run before any request; signIn calls it
 * itself. Replies reach the test through the main looper, so answer turns one call into flags that
 * waitFor polls while idling that looper. The control methods read or change the server's state,
 * such as the one-time codes that codeOf returns.
 */
package com.beldetec;

import com.beldetec.persistence.SessionPrefManager;
import com.beldetec.presenter.ApiResponseListener;
import com.beldetec.presenter.webapi.CheckOTPApi;
import com.beldetec.presenter.webapi.SignUpApi;
import com.beldetec.util.ServerAddress;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement server of stubs/server once for the test run (unless one already listens on
 * its port), points the app at it through the address setting, and lets the main looper run until an
 * answer has arrived.
 */
public final class TestServer {
    /**
     * A STUB_SERVER_PORT that is not a number makes parseInt throw while the class initialises, so
     * every test that touches TestServer fails.
     */
    public static final int PORT = System.getenv("STUB_SERVER_PORT") == null ? 8090 : Integer.parseInt(System.getenv("STUB_SERVER_PORT"));
    public static final String BASE = "http://127.0.0.1:" + PORT;

    /**
     * Synchronized so two callers cannot both find the port closed and each spawn a server. The
     * property is set before the early return so that it holds even when an already running server
     * is reused.
     */
    public static synchronized void start() throws Exception {
        System.setProperty(ServerAddress.PROPERTY, BASE);
        if (listening()) {
            return;
        }
        // The node command and the script path resolve against PATH and the working directory, so
        // tests must run from the project root; if the target folder is missing, start throws
        // IOException.
        ProcessBuilder builder = new ProcessBuilder("node", "stubs/server/server.js")
                .redirectErrorStream(true).redirectOutput(new File("target/stub-server.log"));
        builder.environment().put("PORT", String.valueOf(PORT));
        final Process server = builder.start();
        // Kills the child when the JVM exits normally; one left running by a killed JVM is reused
        // by the next run, because listening then finds the port open.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls every 100 ms, at most 100 times, about ten seconds; if the port never opens it
        // still returns quietly, and the first request then fails to connect.
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each pass, so a condition that is already true costs
        // only the final idle; the 20 ms sleep gives background network threads time to answer.
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last pass runs anything posted just as the condition turned true or time ran out;
        // reaching the deadline throws nothing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The server's whole state, as its control call gives it. */
    public static JSONObject state() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + "/control/state").openConnection();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next return the whole body as one token; an empty body makes
            // next throw NoSuchElementException, and a status of 400 or more makes getInputStream
            // throw IOException.
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    /** Plays the vendor or driver app: POST /control/order/<id>/<action> with a JSON body. */
    public static void control(String orderId, String action, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + "/control/order/" + orderId + "/" + action).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.getOutputStream().write(json.getBytes("UTF-8"));
        // getResponseCode sends the request; any status other than 200 fails the test with a
        // message such as "accept answered 404".
        if (connection.getResponseCode() != 200) {
            throw new AssertionError(action + " answered " + connection.getResponseCode());
        }
    }

    /** The next API call gets a proxy's HTML error page with status 500. */
    public static void outage() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + "/control/outage").openConnection();
        connection.setRequestMethod("POST");
        assertEquals(200, connection.getResponseCode());
    }

    /** Makes one call through an app's API class and waits for its answer; returns the failure message, or null. */
    public static String answer(Consumer<ApiResponseListener<Object>> call) throws Exception {
        // One-element arrays, because the listener may only capture effectively final locals but
        // has to set the results.
        final String[] failure = new String[1];
        final boolean[] done = new boolean[1];
        call.accept(new ApiResponseListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                done[0] = true;
            }

            @Override
            public void onFailure(String errorMessage) {
                // A null errorMessage leaves failure null, so answer reports that failure the same
                // way as a success.
                failure[0] = errorMessage;
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return failure[0];
    }

    /** Signs up through the app's SignUpApi and returns the user id it stored. */
    public static String signUp(String phone) throws Exception {
        HashMap<String, String> param = new HashMap<>();
        param.put("phone_number", phone);
        param.put("user_role", "customer");
        param.put("code", "+61");
        // assertNull fails the test and shows the error message when sign-up reports a failure.
        assertNull(answer(listener -> new SignUpApi().callSignupApi(param, listener)));
        return SessionPrefManager.getInstance().getUserId();
    }

    /** Checks the code through the app's CheckOTPApi; returns the failure message, or null. */
    public static String checkOtp(String userId, String code) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", userId);
        map.put("user_role", "customer");
        map.put("login_code", code);
        map.put("device_id", "device-1");
        map.put("device_type", "android");
        map.put("certification_type", "1");
        return answer(listener -> new CheckOTPApi().callCheckOTPApi(map, listener));
    }

    /** A signed-in user, as sign-up and the SMS code leave one; returns the user id. */
    public static String signIn(String phone) throws Exception {
        // start runs first so the server and the address are ready before SignUpApi sends its
        // request; a test can call signIn alone.
        start();
        String userId = signUp(phone);
        assertNull(checkOtp(userId, codeOf(userId)));
        return userId;
    }

    /** The one-time code the server last made for that user, as its SMS would carry it. */
    public static String codeOf(String userId) throws Exception {
        // getJSONObject and getString throw JSONException when the state has no codes object or no
        // code for that user id.
        return state().getJSONObject("codes").getString(userId);
    }
}
