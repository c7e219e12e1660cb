package in.pay2all;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;
import com.sun.net.httpserver.HttpServer;

import in.pay2all.stub.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Starts the API stand-in on a free loopback port for each test and points the app at it; the
 * helpers drive screens as a user does and wait for their requests to come back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String USER = "9876543210", PASSWORD = "secret123";
    protected ApiServer server;
    private HttpServer bodiless;
    protected Context context;
    private static PausedExecutorService executor;

    @Before
    public void startServer() throws IOException {
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        server = ApiServer.start(0);
        BaseURL.BASICURL = "http://127.0.0.1:" + server.port() + "/api/";
        context = RuntimeEnvironment.getApplication();
        // What the manifest's FirebaseInitProvider does at start on a device.
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context);
        // Images named by the app on hosts other than this machine are not fetched in tests.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(context).downloader(new UrlConnectionDownloader(context) {
                @Override
                public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {
                    if (!"127.0.0.1".equals(uri.getHost())) throw new IOException("not fetched in tests: " + uri);
                    return super.load(uri, networkPolicy);
                }
            }).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test in this sandbox
        }
    }

    @After
    public void stopServer() {
        server.stop();
        if (bodiless != null) bodiless.stop(0);
    }

    /** Points the app at a server that answers every request with the status and no body. */
    protected void serverAnswersWithoutBody(int status) throws IOException {
        bodiless = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bodiless.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        bodiless.start();
        BaseURL.BASICURL = "http://127.0.0.1:" + bodiless.getAddress().getPort() + "/api/";
    }

    /** Runs the screens' requests and main-looper tasks until neither has anything left to do. */
    @SuppressWarnings("deprecation")
    public static void idle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.runAll() > 0);
    }

    /** Signs in through the stand-in's login and stores what Login stores. */
    protected void signIn(String username, String password) throws Exception {
        JSONObject reply = new JSONObject(call("POST", "login", null, "username=" + username + "&password=" + password));
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("username", username)
                .putString("password", password).putString("token", reply.getString("token")).commit();
    }

    protected String token() {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", "");
    }

    /** The signed-in user's profile on the stand-in. */
    protected JSONObject profile() throws Exception {
        return new JSONObject(call("GET", "user", token(), null));
    }

    protected String call(String method, String path, String token, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(BaseURL.BASICURL + path).openConnection();
        conn.setRequestMethod(method);
        if (token != null) conn.setRequestProperty("Authorization", "Bearer " + token);
        if (form != null) {
            conn.setDoOutput(true);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static <T extends Activity> T start(Class<T> cls) {
        T activity = Robolectric.buildActivity(cls).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the older home's drawer and taps the item, as a user does. */
    public static void drawer(MainActivity home, int item) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
