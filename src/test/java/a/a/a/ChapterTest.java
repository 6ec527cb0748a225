/*
 * Checks the chapter screen of the first book: the header text, one row per chapter numbered in
 * Chinese, and the mark on the last chapter read. It also checks the failure path when the book's
 * info file is missing, and Utils.toChinese on single digits, tens and numbers with inner zeros.
 */
package a.a.a;

import android.view.View;
import android.widget.TextView;

import com.ly.cartoon.R;
import com.ly.cartoon.logic.Utils;
import com.ly.cartoon.logic.net.NetManager;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChapterTest extends AppTest {
    @Test
    public void bookOpensOnItsChapters() {
        start();
        openBook(0);
        assertTrue(shown(R.id.chapter));
        assertEquals("猫", text(R.id.buy_title));
        assertEquals("6章", text(R.id.buy_info));
        assertEquals(6, list(R.id.chapter).getAdapter().getCount());
        assertEquals("第一章", ((TextView)row(0).findViewById(R.id.chapter)).getText().toString());
        assertEquals("第六章", ((TextView)row(5).findViewById(R.id.chapter)).getText().toString());
    }

    @Test
    public void lastChapterReadIsMarked() {
        start();
        // Stored before the book opens, because the mark is set when the list fills; the value 2
        // marks the second row, so chapters are counted from 1.
        sp().edit().putInt("猫_c", 2).apply();
        openBook(0);
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.tag).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.tag).getVisibility());
    }

    @Test
    public void unreadableChapterFileEndsTheDialogWithAMessage() {
        // Without info.json the server answers 404, and the chapter call has to be reported as a
        // failure.
        files.remove("/猫/info.json");
        List<Boolean> told = new CopyOnWriteArrayList<>();
        // An extra listener records each getChapter result, to check that the failure is reported
        // exactly once with success false. It is removed in finally so the shared NetManager keeps
        // no stale listener.
        NetManager.NetListener listener = (type, success, object) -> {
            if (type == NetManager.CallType.getChapter) told.add(success);
        };
        NetManager.getInstance().addNetListener(listener);
        try {
            start();
            openBook(0);
        } finally {
            NetManager.getInstance().removeNetListener(listener);
        }
        assertEquals("章节获取失败！", toast());
        assertEquals(0, list(R.id.chapter).getAdapter().getCount());
        assertEquals(Arrays.asList(false), told);
    }

    @Test
    public void chineseChapterNumbers() {
        // Covers the dropped leading one (10 gives 十, but 110 gives 一百一十) and a single 零 for a run
        // of zeros (1001 gives 一千零一).
        String[][] cases = {{"1", "一"}, {"9", "九"}, {"10", "十"}, {"11", "十一"}, {"20", "二十"},
                {"35", "三十五"}, {"100", "一百"}, {"101", "一百零一"}, {"110", "一百一十"}, {"1001", "一千零一"},
                {"1010", "一千零一十"}, {"1100", "一千一百"}, {"2345", "二千三百四十五"}};
        for (String[] c : cases) {
            assertEquals(c[0], c[1], Utils.toChinese(c[0]));
        }
    }
}
