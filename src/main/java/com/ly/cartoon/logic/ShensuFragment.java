/*
 * Shows the chosen book's "t" string and an empty chapter field. On OK it posts a JSON object to
 * the server's shensu path, holding that book's "i" and "t" and the typed chapter. OK with text
 * and Cancel both return to the chapter screen; OK with an empty field stays here and asks for a
 * chapter. setBook must run before OK, because the click reads book.
 */
package com.ly.cartoon.logic;

import a.a.a.MainActivity;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ly.cartoon.logic.net.NetManager;

import org.json.JSONException;
import org.json.JSONObject;

/** The appeal ("申诉") for one book: the chapter concerned goes to the catalogue server. */
public class ShensuFragment extends BaseFragment {
    private TextView bookName;
    private EditText chapterName;
    private JSONObject book;

    public ShensuFragment(Context context, View root) {
        super(context, root);
        bookName = rootView.findViewById(R.id.book_name);
        chapterName = rootView.findViewById(R.id.chapter_name);
        rootView.findViewById(R.id.ok).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.cancel).setOnClickListener(onClickListener);
    }

    public void setBook(JSONObject book) {
        this.book = book;
        bookName.setText(book.optString("t"));
        // Cleared on every setBook, so text typed for one book never carries over to the next
        // appeal.
        chapterName.setText("");
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.ok) {
                String chapter = chapterName.getText().toString().trim();
                // Because of trim, a field holding only spaces also counts as empty and sends
                // nothing.
                if (chapter.isEmpty()) {
                    Toast.makeText(mContext, "请填写申诉的章节！", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject json = new JSONObject();
                try {
                    json.put("i", book.getInt("i")).put("t", book.getString("t")).put("chapter", chapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                NetManager.getInstance().postJson(NetManager.BASE_URL + "shensu", json.toString());
                // The confirmation appears as soon as the post is handed to NetManager, without
                // waiting for the server's answer.
                Toast.makeText(mContext, "申诉已提交！", Toast.LENGTH_SHORT).show();
            }
            MainActivity mainActivity = (MainActivity)mContext;
            mainActivity.switchFragment(MainActivity.FragType.Chapter, null);
        }
    };
}
