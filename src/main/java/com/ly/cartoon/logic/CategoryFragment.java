/*
 * Fills a plain list with the "t" string of each book in the array given to setBooks, adding one
 * row per entry in order. It keeps that array so that a tapped row can be mapped back to its book.
 * A tap passes the book at the same position to MainActivity, which shows the chapter screen for
 * it.
 */
package com.ly.cartoon.logic;

import a.a.a.MainActivity;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;

/** The catalogue: every book's title; a tapped book opens its chapter list. */
public class CategoryFragment extends BaseFragment {
    private ArrayAdapter<String> mAdapter;
    private JSONArray books;

    public CategoryFragment(Context context, View root) {
        super(context, root);
        ListView listView = rootView.findViewById(R.id.list_view);
        mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainActivity mainActivity = (MainActivity)mContext;
                // Row positions equal array indices because setBooks adds rows in array order;
                // before setBooks runs, the list is empty, so no tap can reach a null books.
                mainActivity.switchFragment(MainActivity.FragType.Chapter, new Object[]{books.optJSONObject(position)});
            }
        });
    }

    public void setBooks(JSONArray books) {
        this.books = books;
        mAdapter.clear();
        for (int i = 0; i < books.length(); i++) {
            mAdapter.add(books.optJSONObject(i).optString("t"));
        }
    }
}
