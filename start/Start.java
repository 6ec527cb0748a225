/*
 * Starts the app as a user would: the stand-in catalogue server (stubs/server) on 127.0.0.1 with the
 * sample catalogue of stubs/sample, then MainActivity in Robolectric, pointed at it by the setting
 * cartoon.server. Reads one command a line from standard input and prints what the screen shows
 * (and any message) after each:
 *   tap <text>    taps the button or list row that shows <text>
 *   type <text>   types <text> into the screen's text field
 *   back          presses back
 */
import a.a.a.MainActivity;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import server.CatalogueServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric so that main can drive the activity through JUnitCore; its single test is
 * an interactive session rather than a set of checks.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) throws Exception {
        // The server gets port 0, and the actual port is read back from the returned address
        // before cartoon.server is set, so the property exists before JUnit builds the activity.
        int port = CatalogueServer.start(new File("stubs/sample"), 0, new File("target/shensu.jsonl"))
                .getAddress().getPort();
        System.setProperty("cartoon.server", "http://127.0.0.1:" + port + "/");
        // Each failure is printed with its trace, and the exit code is 0 only if the session
        // finished cleanly; System.exit also ends any server threads still running.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // setup runs create, start and resume, so the book request has already been sent by the
        // time the first screen is printed.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Starts empty, so the first pass only waits and prints the opening screen.
        String line = "";
        int toasts = 0;
        do {
            // The limit of 2 keeps spaces inside the text, e.g. "tap 第一章" splits into "tap" and
            // "第一章".
            String[] command = line.trim().split(" ", 2);
            if (command[0].equals("back")) {
                activity.onBackPressed();
            } else if (command[0].equals("type")) {
                ((EditText)find(root, null)).setText(command[1]);
            } else if (command[0].equals("tap")) {
                tap(find(root, command[1]));
            } else if (!command[0].isEmpty()) {
                System.out.println("? tap <text> | type <text> | back");
            }
            // About two seconds of looper time and one of real time per command, so that network
            // answers and images can arrive before the screen is printed.
            for (int i = 0; i < 20; i++) { // lets the server's answers and the images arrive
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            // Only a message newer than the last one printed is reported, by comparing against the
            // running toast count.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("message: " + ShadowToast.getTextOfLatestToast());
            }
            // Back from the catalogue finishes the activity, which ends the session.
            if (activity.isFinishing()) {
                System.out.println("(the app has closed)");
                return;
            }
            System.out.println("--- screen ---");
            print(root);
            System.out.println("--------------");
        } while ((line = in.readLine()) != null);
    }

    /** the shown view with that text, or the shown text field when text is null */
    private static View find(View view, String text) {
        // Hidden subtrees are skipped, so only views on the visible screen can match.
        if (!view.isShown()) {
            return null;
        }
        // With null text the first shown EditText matches, which is what type writes into.
        if (view instanceof TextView && (text == null ? view instanceof EditText
                : text.equals(((TextView)view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)view;
            // Searched from last to first because later children are drawn over earlier ones.
            for (int i = group.getChildCount() - 1; i >= 0; i--) { // the topmost first
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tap(View view) {
        // Walks up from the matched text to the first ancestor with a click listener, or to a list
        // row, whose AdapterView then gets an item click; this is how tapping a row's label works.
        // If nothing on the way up qualifies, the loop ends at a null parent and says so.
        for (; view != null; view = (View)view.getParent()) {
            if (view.hasOnClickListeners()) {
                view.performClick();
                return;
            }
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>)view.getParent();
                list.performItemClick(view, list.getPositionForView(view), 0);
                return;
            }
        }
        System.out.println("nothing to tap there");
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        // EditText is checked before TextView because it is a TextView; it prints as [text]
        // (hint).
        if (view instanceof EditText) {
            System.out.println("[" + ((EditText)view).getText() + "] (" + ((EditText)view).getHint() + ")");
        } else if (view instanceof TextView && ((TextView)view).getText().length() > 0) {
            System.out.println(((TextView)view).getText());
        } else if (view instanceof ImageView && ((ImageView)view).getDrawable() != null) {
            System.out.println("[image " + view.getWidth() + "x" + view.getHeight() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                print(((ViewGroup)view).getChildAt(i));
            }
        }
    }
}
