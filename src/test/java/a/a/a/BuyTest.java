/*
 * Checks buying from the chapter screen, with payments forced paid or unpaid through answerPaid:
 * which unlock lists end up in preferences, and when a chapter opens.
 */
package a.a.a;

import android.view.View;

import com.ly.cartoon.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BuyTest extends AppTest {
    @Test
    public void unpaidChapterStoresNothing() {
        start();
        openBook(0);
        tapChapter(0);
        assertEquals("购买失败！", toast());
        assertEquals("", sp().getString("h5_unlock_book_1", ""));
        assertEquals("", sp().getString("h5_unlock_book", ""));
        assertTrue(shown(R.id.chapter));
    }

    @Test
    public void paidChaptersUnlockTheBookAtTheFifthOrAllOfAShortBook() {
        AliPay.answerPaid(true);
        start();
        openBook(0);
        tapChapter(0);
        assertEquals("购买成功！", toast());
        // One paid chapter is recorded in the per-book list h5_unlock_book_1; tapping the same
        // chapter again then opens it instead of buying it.
        assertEquals("1,", sp().getString("h5_unlock_book_1", ""));
        tapChapter(0);
        assertTrue(shown(R.id.show));
        activity.onBackPressed();
        for (int i = 1; i < 4; i++) {
            tapChapter(i);
        }
        assertEquals("1,2,3,4,", sp().getString("h5_unlock_book_1", ""));
        assertEquals("", sp().getString("h5_unlock_book", ""));
        // After four single chapters the whole-book list is still empty; buying the fifth chapter
        // of the six-chapter book puts "1," there. With the two-chapter book, the second chapter
        // is enough.
        tapChapter(4);
        assertEquals("1,", sp().getString("h5_unlock_book", ""));

        activity.onBackPressed();
        openBook(1);
        tapChapter(0);
        tapChapter(1);
        assertEquals("1,2,", sp().getString("h5_unlock_book", ""));
    }

    @Test
    public void wholeBook() {
        AliPay.answerPaid(true);
        start();
        openBook(0);
        click(R.id.buy_all);
        assertEquals("1,", sp().getString("h5_unlock_book", ""));
        tapChapter(5);
        assertTrue(shown(R.id.show));
    }

    @Test
    public void lookBeforeBuyingThenBack() {
        start();
        openBook(0);
        View panel = activity.findViewById(R.id.buys);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // buy_simple hides the buy panel. The first back only restores the panel and stays on the
        // chapter screen; the second back goes to the catalogue.
        click(R.id.buy_simple);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(shown(R.id.chapter));
        activity.onBackPressed();
        assertTrue(shown(R.id.category));
    }
}
