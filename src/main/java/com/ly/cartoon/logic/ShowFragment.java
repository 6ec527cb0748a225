/*
 * Shows one chapter's pages in a vertical RecyclerView fed by ShowAdapter. setData passes the
 * book, the chapter data and the chapter number to the adapter, then scrolls so that page progress
 * sits at the top. On back it stores the first visible page under "<title>_c_<chapter>" in the
 * shared preferences. It then returns false, so MainActivity still moves to the chapter screen.
 */
package com.ly.cartoon.logic;

import a.a.a.MainActivity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;

/** The pages of one chapter; back keeps the place under the key ChapterFragment reads. */
public class ShowFragment extends BaseFragment {
    private LinearLayoutManager layoutManager;
    private ShowAdapter mAdapter;
    private String title;
    private int curChapter;

    public ShowFragment(Context context, View root) {
        super(context, root);
        RecyclerView recycler = rootView.findViewById(R.id.recycler);
        layoutManager = new LinearLayoutManager(context);
        recycler.setLayoutManager(layoutManager);
        mAdapter = new ShowAdapter(this);
        recycler.setAdapter(mAdapter);
    }

    public void setData(JSONObject book, JSONObject chapter, int curChapter, int progress) {
        title = book.optString("t");
        this.curChapter = curChapter;
        mAdapter.initData(book, chapter, curChapter);
        layoutManager.scrollToPositionWithOffset(progress, 0);
    }

    @Override
    public boolean onBackPressed() {
        MainActivity mainActivity = (MainActivity)mContext;
        // For book 猫, chapter 1, with page 2 at the top, this writes 猫_c_1 = 2, which ShowTest
        // reads back; apply writes it asynchronously.
        mainActivity.getSP().edit().putInt(title + "_c_" + curChapter, layoutManager.findFirstVisibleItemPosition()).apply();
        return super.onBackPressed();
    }
}
