/*
 * Feeds a RecyclerView with one chapter's page images. Each image URL is built from the book
 * title, a chapter folder and a per-page file name pattern. initData must run first: it reads
 * those patterns from the book and chapter JSON, computes a fixed row height and refreshes the
 * list. The page count comes from the chapter's "p" array, indexed by the 1-based chapter number.
 */
package com.ly.cartoon.logic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.ly.cartoon.logic.net.NetManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowAdapter extends RecyclerView.Adapter<ShowAdapter.ShowViewHolder> {
    protected String name;
    private String title;
    private String chapterDir;
    private String format;
    private JSONObject chapter;
    private int curChapter;

    private ShowFragment showFragment;
    private int itemHeight;

    public ShowAdapter(ShowFragment showFragment) {
        this.showFragment = showFragment;
    }

    /**
     * Book "f" is a folder pattern filled with curChapter. Chapter "f" is the file pattern, and
     * "w"/"h" give the page size.
     */
    public void initData(JSONObject book, JSONObject chapter, int curChapter) {
        int bw = 0, bh = 0;
        try {
            title = book.getString("t");
            chapterDir = String.format(book.getString("f"), curChapter);
            format = chapter.getString("f");
            name = chapter.getString("n");
            bw = chapter.getInt("w");
            bh = chapter.getInt("h");
        } catch (JSONException e) {
            e.printStackTrace();
            title = "";
        }
        this.chapter = chapter;
        this.curChapter = curChapter;
        WindowManager wm = (WindowManager) showFragment.mContext.getSystemService(Context.WINDOW_SERVICE);
        // scale page images to the screen width, keeping their aspect ratio
        itemHeight = (int) (1.0f * wm.getDefaultDisplay().getWidth() / bw * bh + 10);
        notifyDataSetChanged();
    }

    @Override
    public ShowViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(showFragment.mContext).inflate(R.layout.show_item, null);
        return new ShowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShowViewHolder showViewHolder, int i) {
        // the image name format takes either the page or the chapter and page
        int pCount = 0; int start = 0;
        // Counts '%' signs. "%03d.jpg" has one and gives "001.jpg" for the first page. "%d_%d.jpg"
        // has two and gives "3_1.jpg" for chapter 3, page 1. A pattern with none is used
        // unchanged.
        while ((start = format.indexOf("%", start)) >= 0) {
            ++pCount; ++start;
        }
        String img;
        if (pCount == 1) {
            img = String.format(format, i + 1);
        } else if (pCount == 2) {
            img = String.format(format, curChapter, i + 1);
        } else {
            img = format;
        }
        String iUrl = NetManager.IMAGE_URL +
                title + "/" + chapterDir + "/" + img;
        // def_img is shown while the page loads.
        Glide.with(showFragment.mContext).load(iUrl).placeholder(R.drawable.def_img).into(showViewHolder.img);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        try {
            // Each "p" entry is one chapter's page count, so chapter 3 reads index 2.
            count = chapter != null ? chapter.getJSONArray("p").getInt(curChapter - 1) : 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return count;
    }


    /**
     * The holder is non-static so it can read itemHeight. Holders created before a later initData
     * keep their old height.
     */
    class ShowViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        public ShowViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            // The cast requires the image's parent in show_item to be a LinearLayout.
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)img.getLayoutParams();
            p.height = itemHeight;
            img.setLayoutParams(p);
        }
    }
}
