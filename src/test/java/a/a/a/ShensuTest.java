/*
 * Checks the Shensu screen opened from a book's chapter list. A filled-in chapter is posted as
 * JSON together with the book's "i" and "t". An empty field posts nothing, and Cancel or back
 * return to the chapter list.
 */
package a.a.a;

import android.widget.EditText;

import com.ly.cartoon.R;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ShensuTest extends AppTest {
    @Test
    public void appealReachesTheServer() throws Exception {
        start();
        openBook(0);
        click(R.id.shensu);
        assertTrue(shown(R.id.shen_su));
        assertEquals("猫", text(R.id.book_name));
        ((EditText)activity.findViewById(R.id.chapter_name)).setText("第二章");
        click(R.id.ok);
        assertEquals("申诉已提交！", toast());
        assertTrue(shown(R.id.chapter));
        // The post is sent on another thread, so the test waits for the server to log it before
        // reading the body.
        waitFor(() -> requests.contains("POST /shensu"));
        JSONObject appeal = new JSONObject(posted.get(0));
        assertEquals(1, appeal.getInt("i"));
        assertEquals("猫", appeal.getString("t"));
        assertEquals("第二章", appeal.getString("chapter"));
    }

    @Test
    public void emptyChapterSendsNothingAndCancelOrBackReturn() {
        start();
        openBook(0);
        click(R.id.shensu);
        click(R.id.ok);
        assertEquals("请填写申诉的章节！", toast());
        assertTrue(shown(R.id.shen_su));
        click(R.id.cancel);
        assertTrue(shown(R.id.chapter));
        click(R.id.shensu);
        // ShensuFragment does not handle back itself, so MainActivity's switch returns to Chapter.
        activity.onBackPressed();
        assertTrue(shown(R.id.chapter));
        assertTrue(posted.isEmpty());
    }
}
