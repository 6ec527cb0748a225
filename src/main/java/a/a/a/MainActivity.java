/*
 * Keeps four screens, each built on one view of activity_main, and shows one at a time through
 * switchFragment. switchFragment also records the current screen in curType, which onBackPressed
 * reads. onCreate registers a NetManager listener, shows the progress dialog and requests the book
 * list. Each answer moves to the UI thread, where the dialog is dismissed and the books go to
 * CategoryFragment or the chapter data to ChapterFragment; on failure a message is shown instead.
 * Back goes first to the current screen, then steps Show or Shensu to Chapter and Chapter to
 * Category, and leaves the app from Category.
 */
package a.a.a;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ly.cartoon.R;
import com.ly.cartoon.logic.BaseFragment;
import com.ly.cartoon.logic.CategoryFragment;
import com.ly.cartoon.logic.ChapterFragment;
import com.ly.cartoon.logic.ShensuFragment;
import com.ly.cartoon.logic.ShowFragment;
import com.ly.cartoon.logic.net.NetManager;

import org.json.JSONArray;
import org.json.JSONObject;

/** The launcher: holds the screens, shows one at a time and hands them the catalogue server's answers. */
public class MainActivity extends Activity {
    /**
     * Order must match the fragments array built in onCreate, because screens are looked up by
     * ordinal: Category 0, Chapter 1, Show 2, Shensu 3.
     */
    public enum FragType {Category, Chapter, Show, Shensu}

    private CategoryFragment categoryFragment;
    private ChapterFragment chapterFragment;
    private ShowFragment showFragment;
    private ShensuFragment shensuFragment;
    private BaseFragment[] fragments;
    private FragType curType;
    private ProgressDialog progressDialog;

    // answers arrive on OkHttp's thread
    private NetManager.NetListener netListener = new NetManager.NetListener() {
        @Override
        public void onResponse(final NetManager.CallType callType, final boolean success, final Object object) {
            // Views may only be changed on the main thread, so the whole answer is handled in a
            // posted Runnable; the parameters are final so it can capture them.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dismissed on every answer, success or failure, so a failed load does not
                    // leave the dialog over the screen; AppTest.settle waits for exactly this.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // A null object counts as failure even when success is true, and every call
                    // type other than initBooks is treated as a chapter answer, both for the
                    // message and for where the data goes.
                    if (!success || object == null) {
                        Toast.makeText(MainActivity.this, callType == NetManager.CallType.initBooks ?
                                "书目加载失败！" : "章节获取失败！", Toast.LENGTH_SHORT).show();
                    } else if (callType == NetManager.CallType.initBooks) {
                        categoryFragment.setBooks((JSONArray)object);
                    } else {
                        chapterFragment.setChapter((JSONObject)object);
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        categoryFragment = new CategoryFragment(this, findViewById(R.id.category));
        chapterFragment = new ChapterFragment(this, findViewById(R.id.chapter));
        showFragment = new ShowFragment(this, findViewById(R.id.show));
        shensuFragment = new ShensuFragment(this, findViewById(R.id.shen_su));
        fragments = new BaseFragment[]{categoryFragment, chapterFragment, showFragment, shensuFragment};
        switchFragment(FragType.Category, null);

        NetManager.getInstance().addNetListener(netListener);
        showProgressDialog("书目加载中...");
        NetManager.getInstance().initBooks();
    }

    @Override
    protected void onDestroy() {
        // Without this, the NetManager instance would keep calling into the destroyed activity;
        // the tests tear down an activity after each case and rely on it.
        NetManager.getInstance().removeNetListener(netListener);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    public SharedPreferences getSP() {
        return getSharedPreferences("cartoon", MODE_PRIVATE);
    }

    public void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /** Shows the screen of type; args, when given, are what it shows (see each case). */
    public void switchFragment(FragType type, Object[] args) {
        curType = type;
        for (BaseFragment fragment : fragments) {
            // Views are hidden rather than replaced, so each screen keeps its data while hidden;
            // for Show, ordinal 2, only showFragment's root is VISIBLE and the other three are
            // GONE.
            fragment.rootView.setVisibility(fragment == fragments[type.ordinal()] ? View.VISIBLE : View.GONE);
        }
        // Null args only changes what is visible, which is how back returns to the chapter list
        // exactly as it was left.
        if (args == null) {
            return;
        }
        switch (type) {
            case Chapter: // {book}
                chapterFragment.setBook((JSONObject)args[0]);
                break;
            case Show: // {book, chapter file, chapter, progress}
                showFragment.setData((JSONObject)args[0], (JSONObject)args[1], (Integer)args[2], (Integer)args[3]);
                break;
            case Shensu: // {book}
                shensuFragment.setBook((JSONObject)args[0]);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // ShowFragment uses this hook to save the reading place and still returns false, so the
        // switch below runs too.
        if (fragments[curType.ordinal()].onBackPressed()) {
            return;
        }
        switch (curType) {
            case Show:
            case Shensu:
                switchFragment(FragType.Chapter, null);
                break;
            case Chapter:
                switchFragment(FragType.Category, null);
                break;
            default:
                super.onBackPressed();
        }
    }
}
