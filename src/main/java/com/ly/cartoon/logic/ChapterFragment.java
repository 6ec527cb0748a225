/*
 * Shows a book's chapter list and gates reading behind per-chapter or whole-book purchases, which
 * are recorded in the activity's SharedPreferences. setBook resets state, loads the cover, shows
 * or hides the buy panel and asks NetManager for chapter data. setChapter stores that data and
 * refreshes the list. Tapping a chapter either starts a payment or opens the Show fragment with
 * the saved reading progress. A purchase travels through the static AliPay.tmp as
 * "bookId_chapter": the click handler sets it before paying, and payListener splits it when the
 * result arrives.
 */
package com.ly.cartoon.logic;

import a.a.a.AliPay;
import a.a.a.MainActivity;
import a.a.a.PayInterface;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ly.cartoon.logic.net.NetManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterFragment extends BaseFragment{
    private ListView listView;
    private View buyPanel;
    private ImageView img;
    private TextView title, info;
    private TextView buyAll, buySimple;

    private JSONObject book;
    private JSONObject chapter;

    private int bookId = -1;
    private int lastChapter = -1;
    /**
     * Records a successful payment, where index 0 is one chapter and index 1 is the whole book.
     * Unlocked books are kept as a comma-terminated id list under "h5_unlock_book". A book's
     * single chapters are kept under "h5_unlock_book_<id>".
     */
    private PayInterface.PayListener payListener = new PayInterface.PayListener() {
        @Override
        public void payResult(int payIndex, boolean success) {
            if (success) {
                MainActivity mainActivity = (MainActivity)mContext;
                SharedPreferences sp = mainActivity.getSP();
                // args[0] is the book id and args[1] the chapter number, so AliPay.tmp must be set
                // before AliPay.pay is called.
                String[] args = AliPay.tmp.split("_");
                boolean payAll = payIndex == 1;
                SharedPreferences.Editor editor = sp.edit();
                if (payIndex == 0) {
                    String buyChapters = sp.getString("h5_unlock_book_" + args[0], "");
                    buyChapters += args[1] + ",";
                    // split drops the trailing empty entry, so "2,3,4," counts 3 chapters.
                    int buyCount = buyChapters.split(",").length;
                    int totalChapter = 0;
                    try {
                        totalChapter = book.getInt("c");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // enough single chapters bought unlocks the whole book
                    if (buyCount >= 5 || buyCount >= totalChapter) {
                        payAll = true;
                        editor.remove("h5_unlock_book_" + args[0]);
                    } else {
                        editor.putString("h5_unlock_book_" + args[0], buyChapters);
                    }
                }
                if (payAll) {
                    String payList = sp.getString("h5_unlock_book", "");
                    payList += args[0] + ",";
                    editor.putString("h5_unlock_book", payList);
                }
                // Both keys are written in a single apply, so the per-chapter list and the
                // whole-book list change together.
                editor.apply();
                Toast.makeText(mContext, "购买成功！", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "购买失败！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    public ChapterFragment(Context context, View root) {
        super(context, root);
        listView = rootView.findViewById(R.id.list_view);
        listView.setAdapter(mAdapter);

        buyPanel = rootView.findViewById(R.id.buys);
        img = rootView.findViewById(R.id.buy_img);
        title = rootView.findViewById(R.id.buy_title);
        info = rootView.findViewById(R.id.buy_info);
        buyAll = rootView.findViewById(R.id.buy_all);
        buyAll.setOnClickListener(onClickListener);
        buySimple = rootView.findViewById(R.id.buy_simple);
        buySimple.setOnClickListener(onClickListener);

        // The appeal button passes the current book to the Shensu fragment.
        rootView.findViewById(R.id.shensu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity)mContext;
                mainActivity.switchFragment(MainActivity.FragType.Shensu, new Object[]{book});
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // In H5 mode a hidden buy panel is shown again instead of leaving; returning true marks
        // the back press as handled.
        if (AliPay.isH5() && buyPanel.getVisibility() == View.INVISIBLE) {
            buyPanel.setVisibility(View.VISIBLE);
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Must run before the list is used. It resets the last-read marker, reads the id from "i" and
     * the title from "t", and starts the chapter request behind a progress dialog. It returns this
     * so the call can be chained.
     */
    public ChapterFragment setBook(JSONObject book) {
        lastChapter = -1;
        this.book = book;
        try {
            bookId = book.getInt("i");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (AliPay.isH5()) {
            MainActivity mainActivity = (MainActivity) mContext;
            String payList = mainActivity.getSP().getString("h5_unlock_book", "");
            // A whole-book unlock is found by matching "<id>," in the comma-terminated list.
            if (!payList.contains(bookId + ",")) {
                buyPanel.setVisibility(View.VISIBLE);
            } else {
                buyPanel.setVisibility(View.INVISIBLE);
            }
        } else {
            // Outside H5 mode the purchase panel stays hidden.
            buyPanel.setVisibility(View.INVISIBLE);
        }
        try {
            String name = book.getString("t");
            // The cover path is IMAGE_URL + "<title>/<title>.jpg".
            String iUrl = NetManager.IMAGE_URL + name + "/" + name + ".jpg";
            Glide.with(mContext).load(iUrl).into(img);
            title.setText(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        info.setText(" ");
        MainActivity mainActivity = (MainActivity)mContext;
        SharedPreferences sp = mainActivity.getSP();
        try {
            String name = book.getString("t");
            // The last chapter read is stored under "<title>_c" as a 1-based number; -1 means
            // none, so no row is marked.
            lastChapter = sp.getInt(name + "_c", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mainActivity.showProgressDialog("章节获取中...");
        try {
            NetManager.getInstance().getChapter(book.getString("t"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public void setChapter(JSONObject chapter) {
        this.chapter = chapter;
        try {
            // The "p" array holds one entry per chapter, so its length is the chapter count.
            info.setText("" + chapter.getJSONArray("p").length() + "章");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mAdapter.notifyDataSetChanged();
    }

    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            try {
                // The list has no rows until chapter data is set, and a malformed "p" also yields
                // 0 rows.
                return chapter != null ? chapter.getJSONArray("p").length() : 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The click listener is attached once per inflated row, but the tag is refreshed on
            // every bind because rows are reused.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.chapter_item, null);
                view.setOnClickListener(onClickListener);
            }
            // The tag holds the 1-based chapter number, which the click handler reads back.
            view.setTag(i + 1);
            TextView chapter = view.findViewById(R.id.chapter);
            chapter.setText("第" + Utils.toChinese("" + (i + 1)) + "章");
            View tag = view.findViewById(R.id.tag);
            // Marks the row that matches the last chapter read.
            if (lastChapter == i + 1) {
                tag.setVisibility(View.VISIBLE);
            } else {
                tag.setVisibility(View.INVISIBLE);
            }
            return view;
        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A whole-book purchase puts chapter 0 in AliPay.tmp and uses payment index 1.
            if (view == buyAll) {
                AliPay.tmp = bookId + "_0";
                AliPay.pay(1, payListener, true, false);
            } else if (view == buySimple) {
                // Skipping only hides the panel; in H5 mode a back press brings it back.
                buyPanel.setVisibility(View.INVISIBLE);
            } else {
                // Any other view is a chapter row, whose tag is its 1-based number.
                int tag = (Integer)view.getTag();
                MainActivity mainActivity = (MainActivity)mContext;
                SharedPreferences sp = mainActivity.getSP();
                int progress = 0;
                try {
                    String payList = sp.getString("h5_unlock_book", "");
                    // A chapter opens if the whole book is unlocked or the chapter is in the
                    // book's own list. Otherwise payment starts and the chapter does not open, so
                    // the user taps again after paying.
                    if (!payList.contains(bookId + ",")) {
                        payList = sp.getString("h5_unlock_book_" + bookId, "");
                        if (!payList.contains(tag + ",")) {
                            AliPay.tmp = bookId + "_" + tag;
                            AliPay.pay(0, payListener, true, false);
                            return;
                        }
                    }
                    String name = book.getString("t");
                    // Saved scroll progress comes from "<title>_c_<n>" with a default of 0, and
                    // the tapped chapter becomes the new last-read one.
                    progress = sp.getInt(name + "_c_" + tag, 0);
                    sp.edit().putInt(name + "_c", tag).apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                lastChapter = tag;
                mAdapter.notifyDataSetChanged();
                // Show receives the book, the chapter data, the 1-based chapter and the progress,
                // in that order.
                mainActivity.switchFragment(MainActivity.FragType.Show, new Object[]{book, chapter, tag, progress});
            }
        }
    };
}
