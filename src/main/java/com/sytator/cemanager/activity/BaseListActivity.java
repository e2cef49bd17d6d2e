/*
 * Base for screens built around one RecyclerView. After BaseActivity has set the layout and run
 * init, onCreate attaches the item decoration, layout manager and OneAdapter that a subclass
 * supplies. It falls back to OneItemDecoration and a vertical LinearLayoutManager when those hooks
 * return null. The adapter's backing list starts with the subclass's head objects, which stay in
 * _headObjectList so later code can put them back in front. Because init runs first, these fields
 * are still null inside init.
 */
package com.sytator.cemanager.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytator.cemanager.R;
import com.sytator.cemanager.adapter.one.OneAdapter;
import com.sytator.cemanager.adapter.one.OneItemDecoration;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListActivity extends BaseActivity {

    protected RecyclerView _recyclerView;
    protected RecyclerView.ItemDecoration _itemDecoration;
    protected RecyclerView.LayoutManager _layoutManager;
    protected OneAdapter _oneAdapter;

    /**
     * Backing list handed to the adapter: head objects first, then loaded rows.
     */
    protected List<Object> _objectList;
    protected List<?> _headObjectList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRecyclerView();
    }

    private void initRecyclerView() {
        _recyclerView = findViewById(R.id.recycler_view);

        _itemDecoration = getItemDecoration();
        if (_itemDecoration == null) {
            _itemDecoration = new OneItemDecoration(_context);
        }
        _recyclerView.addItemDecoration(_itemDecoration);

        _layoutManager = getLayoutManager();
        if (_layoutManager == null) {
            _layoutManager = new LinearLayoutManager(_context);
        }
        _recyclerView.setLayoutManager(_layoutManager);

        _oneAdapter = getOneAdapter();
        _objectList = new ArrayList<>();
        _headObjectList = getHeadObjectList();
        // A null head list is replaced by an empty one, so _headObjectList is non-null after setup
        // and its size can be subtracted from the list size.
        if (_headObjectList != null) {
            _objectList.addAll(_headObjectList);
        } else {
            _headObjectList = new ArrayList<>();
        }
        // The adapter gets the list before it is attached to the view, so getOneAdapter must
        // return a non-null adapter.
        _oneAdapter.setObjectList(_objectList);
        _recyclerView.setAdapter(_oneAdapter);
    }

    protected abstract RecyclerView.ItemDecoration getItemDecoration();

    protected abstract RecyclerView.LayoutManager getLayoutManager();

    /**
     * Lays out every row of a short form, also rows scrolled out of view (e.g. above the keyboard),
     * so the row at each position can always be found and read.
     */
    protected RecyclerView.LayoutManager allRowsLayoutManager() {
        return new LinearLayoutManager(_context) {
            @Override
            protected void calculateExtraLayoutSpace(@NonNull RecyclerView.State state, @NonNull int[] extraLayoutSpace) {
                // A quarter of Integer.MAX_VALUE on each side is far more than any screen needs,
                // yet both sides plus the visible height still fit in an int.
                extraLayoutSpace[0] = Integer.MAX_VALUE / 4;
                extraLayoutSpace[1] = Integer.MAX_VALUE / 4;
            }
        };
    }

    protected abstract OneAdapter getOneAdapter();

    protected abstract List<?> getHeadObjectList();
}
