/*
 * Base class for the app's Robolectric tests. A static block starts one MockWebServer whose
 * dispatcher logs every request, keeps POST bodies and answers from the files map, then points the
 * app at it through the cartoon.server property. Before each test the shared maps are reset to a
 * two-book catalogue with both info files, and payments answer unpaid. After each test the
 * activity is run down to destroy. Tests call start, then drive the UI with the helpers, using
 * settle or waitFor so that answers from background threads reach the main looper.
 */
package a.a.a;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ly.cartoon.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs MainActivity against a catalogue server of the test's own, and taps as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A files value equal to this makes the server drop the connection after reading the request,
     * so the app sees a network failure rather than an HTTP error.
     */
    static final String DISCONNECT = "disconnect";
    /** path -> body that the server answers; other paths get an error page */
    static final Map<String, String> files = new ConcurrentHashMap<>();
    /**
     * Entries look like "GET /猫/2/1.jpg"; the lists are copy-on-write because the server thread
     * adds to them while the test thread reads.
     */
    static final List<String> requests = new CopyOnWriteArrayList<>();
    static final List<String> posted = new CopyOnWriteArrayList<>();

    static {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Rebuilt from the decoded path segments, so keys in files can use Chinese titles
                // exactly as written.
                String path = "/" + String.join("/", request.getRequestUrl().pathSegments());
                requests.add(request.getMethod() + " " + path);
                if (request.getMethod().equals("POST")) {
                    posted.add(request.getBody().readUtf8());
                }
                String body = files.get(path);
                if (DISCONNECT.equals(body)) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
                }
                return body == null ? new MockResponse().setResponseCode(404).setBody("<html>404</html>")
                        : new MockResponse().setBody(body);
            }
        });
        try {
            server.start();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // Set once, before any test builds MainActivity; Start sets the same property for its own
        // server.
        System.setProperty("cartoon.server", server.url("/").toString());
    }

    MainActivity activity;
    private ActivityController<MainActivity> controller;

    @Before
    public void serve() {
        // The maps are static and shared by every test, so they are cleared here to stop one
        // test's requests or files from leaking into the next.
        files.clear();
        requests.clear();
        posted.clear();
        files.put("/cartoon.json", "[{\"i\": 1, \"t\": \"猫\", \"f\": \"%d\", \"c\": 6},"
                + " {\"i\": 2, \"t\": \"Dog\", \"f\": \"ch%d\", \"c\": 2, \"ty\": 1}]");
        files.put("/猫/info.json", "{\"p\": [3, 2, 1, 1, 1, 1], \"f\": \"%d.jpg\", \"n\": \"猫\", \"w\": 400, \"h\": 600}");
        files.put("/Dog/info.json", "{\"p\": [2, 1], \"f\": \"%d_%d.png\", \"n\": \"Dog\", \"w\": 400, \"h\": 600}");
        // Payments answer unpaid unless a test calls answerPaid(true) before start.
        AliPay.answerPaid(false);
    }

    @After
    public void close() {
        if (controller != null) {
            // Running down to destroy triggers onDestroy, which removes the activity's listener,
            // so listeners do not pile up across tests.
            controller.pause().stop().destroy();
        }
    }

    void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /** runs the main looper until the server has answered: the progress dialog is gone */
    void settle() {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    void waitFor(BooleanSupplier done) {
        // Up to 200 rounds, each of 50 ms of looper time and 10 ms of real sleep so the server and
        // network threads can run; the final assert turns a timeout into a failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    ListView list(int screen) {
        return activity.findViewById(screen).findViewById(R.id.list_view);
    }

    void openBook(int position) {
        // A null view is enough, because CategoryFragment's listener uses only the position.
        list(R.id.category).performItemClick(null, position, 0);
        settle();
    }

    /** a row of the chapter list as the list shows it */
    View row(int position) {
        ListView chapters = list(R.id.chapter);
        // Asks the adapter for a fresh row instead of reading a laid-out child, so it works before
        // the list has been laid out.
        return chapters.getAdapter().getView(position, null, chapters);
    }

    void tapChapter(int position) {
        row(position).performClick();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    String text(int id) {
        return ((TextView)activity.findViewById(id)).getText().toString();
    }

    boolean shown(int screen) {
        return activity.findViewById(screen).getVisibility() == View.VISIBLE;
    }

    SharedPreferences sp() {
        return activity.getSP();
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
