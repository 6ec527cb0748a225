/*
 * Checks the first screen. Titles appear in server order. A dropped connection gives the
 * load-failure message and an empty list, and the app stays open. NetManager.getBooks splits the
 * catalogue by its "ty" value, and a book without one counts as type 0.
 */
package a.a.a;

import android.widget.ListAdapter;

import com.ly.cartoon.R;
import com.ly.cartoon.logic.net.NetManager;

import org.json.JSONArray;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CatalogueTest extends AppTest {
    @Test
    public void startShowsEveryTitle() {
        start();
        ListAdapter books = list(R.id.category).getAdapter();
        assertTrue(shown(R.id.category));
        assertEquals(2, books.getCount());
        assertEquals("猫", books.getItem(0));
        assertEquals("Dog", books.getItem(1));
    }

    @Test
    public void failedLoadSaysSo() {
        // The server drops the connection for the catalogue, so the load fails at the network
        // level.
        files.put("/cartoon.json", DISCONNECT);
        start();
        assertEquals("书目加载失败！", toast());
        assertEquals(0, list(R.id.category).getAdapter().getCount());
        // A failed load must leave the activity open, on an empty catalogue.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void booksOfOneTypeTakeNoTypeAsZero() throws Exception {
        start();
        JSONArray type0 = NetManager.getInstance().getBooks(0);
        JSONArray type1 = NetManager.getInstance().getBooks(1);
        assertEquals(1, type0.length());
        assertEquals("猫", type0.getJSONObject(0).getString("t"));
        assertEquals(1, type1.length());
        assertEquals("Dog", type1.getJSONObject(0).getString("t"));
    }
}
