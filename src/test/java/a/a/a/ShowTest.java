/*
 * Checks reading a chapter: one list item per page, the image requests built from both books'
 * patterns, saving and restoring the reading place, and the full back path out of the app.
 */
package a.a.a;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ly.cartoon.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ShowTest extends AppTest {
    @Test
    public void chapterShowsEachPageFromTheImageAddress() {
        start();
        // Presets the whole-book unlock preference so chapters of both books open without paying.
        sp().edit().putString("h5_unlock_book", "1,2,").apply();
        openBook(0);
        tapChapter(1);
        assertTrue(shown(R.id.show));
        assertEquals(2, ((RecyclerView)activity.findViewById(R.id.recycler)).getAdapter().getItemCount());
        // The expected paths follow the test data: for 猫, chapter 2, the "%d" pattern gives the
        // folder 2 and "%d.jpg" gives 1.jpg for page 1. For Dog, chapter 2, "ch%d" gives ch2 and
        // "%d_%d.png" gives 2_1.png.
        waitFor(() -> requests.contains("GET /猫/2/1.jpg"));

        activity.onBackPressed();
        activity.onBackPressed();
        openBook(1);
        tapChapter(1);
        waitFor(() -> requests.contains("GET /Dog/ch2/2_1.png"));
    }

    @Test
    public void placeIsKeptAndRestored() {
        start();
        sp().edit().putString("h5_unlock_book", "1,").apply();
        openBook(0);
        tapChapter(0);
        LinearLayoutManager pages = (LinearLayoutManager)((RecyclerView)activity.findViewById(R.id.recycler)).getLayoutManager();
        pages.scrollToPositionWithOffset(2, 0);
        waitFor(() -> pages.findFirstVisibleItemPosition() == 2);
        // Back saves the place: page 2 of chapter 1 becomes 猫_c_1 = 2.
        activity.onBackPressed();
        assertEquals(2, sp().getInt("猫_c_1", 0));

        // A chapter with no saved place opens at its first page; returning to chapter 1 restores
        // page 2 from its key.
        tapChapter(1);
        waitFor(() -> pages.findFirstVisibleItemPosition() == 0);
        activity.onBackPressed();
        tapChapter(0);
        waitFor(() -> pages.findFirstVisibleItemPosition() == 2);
    }

    @Test
    public void backLeadsFromShowToTheCatalogueAndHome() {
        start();
        sp().edit().putString("h5_unlock_book_1", "1,").apply();
        openBook(0);
        tapChapter(0);
        assertTrue(shown(R.id.show));
        activity.onBackPressed();
        assertTrue(shown(R.id.chapter));
        activity.onBackPressed();
        assertTrue(shown(R.id.category));
        activity.onBackPressed();
        // The third back reaches Category, whose default handling finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
