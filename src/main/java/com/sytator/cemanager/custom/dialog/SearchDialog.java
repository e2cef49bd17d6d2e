/*
 * Runs a search-as-you-type lookup in a dialog. Each text change in the SearchView asks the
 * OnSearchListener for a Retrofit call and enqueues it. Through setViewByState the dialog then
 * shows the result list, a message or a progress bar. Only one call is tracked in _call: a new
 * query cancels the one before, and callbacks from any call that is no longer current are dropped.
 * Clearing the text cancels the pending call and resets the view. Tapping a result hands it to
 * pickT and dismisses, and the close icon dismisses without a pick.
 */
package com.sytator.cemanager.custom.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytator.cemanager.R;
import com.sytator.cemanager.adapter.one.OneAdapter;
import com.sytator.cemanager.adapter.one.OneBinder;
import com.sytator.cemanager.adapter.one.OneClickListener;
import com.sytator.cemanager.adapter.one.OneItemDecoration;
import com.sytator.cemanager.adapter.one.OneViewHolder;
import com.sytator.cemanager.entity.Resp;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * T is the item type, which must supply a title and subtitle for the two-line rows.
 */
public class SearchDialog<T extends SearchDialog.ISearch> extends BaseDialog
        implements SearchView.OnQueryTextListener, OneClickListener, View.OnClickListener {
    private SearchView _searchView;
    private RecyclerView _recyclerView;
    private ProgressBar _progressBar;
    private TextView _tvMessage;
    private OneAdapter _oneAdapter;
    private ImageView _ivClose;
    private Call<Resp<List<T>>> _call;

    SearchDialog.OnSearchListener _onSearchListener;

    public SearchDialog(OnSearchListener onSearchListener) {
        _onSearchListener = onSearchListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _rootView = inflater.inflate(R.layout.dialog_search_list, container);

        _progressBar = _rootView.findViewById(R.id.progress_bar);
        _tvMessage = _rootView.findViewById(R.id.tv_message);

        _searchView = _rootView.findViewById(R.id.search_view);
        // The search plate is looked up by its AppCompat id and its background, which draws the
        // underline, is made transparent; the null check keeps the default look if that view is
        // absent.
        View underline = _searchView.findViewById(androidx.appcompat.R.id.search_plate);
        if (underline != null) {
            underline.setBackgroundColor(Color.TRANSPARENT);
        }
        _searchView.requestFocus();
        _searchView.setOnQueryTextListener(this);

        _recyclerView = _rootView.findViewById(R.id.recycler_view);
        initRecyclerView();

        _ivClose = _rootView.findViewById(R.id.iv_close);
        _ivClose.setOnClickListener(this);

        return _rootView;
    }

    private void initRecyclerView() {
        _recyclerView.setLayoutManager(new LinearLayoutManager(_activity));
        _recyclerView.addItemDecoration(new OneItemDecoration(_activity));
        _oneAdapter = new OneAdapter(new TBinder());
        _oneAdapter.setOneClickListener(this);
        _recyclerView.setAdapter(_oneAdapter);
    }

    private void fetchData(String query) {
        // The progress bar shows, hiding the list and message, until a callback sets the outcome.
        setViewByState(SearchState.EDITING);

        // A request starts on every change that leaves non-empty text. The earlier call is
        // cancelled, and only the latest call's response sets the visible state and list.
        if (_call != null) {
            _call.cancel();
        }
        // Each call comes fresh from the listener, since a Retrofit call can be enqueued only
        // once.
        _call = _onSearchListener.getCall(query);
        _call.enqueue(new Callback<Resp<List<T>>>() {
            @Override
            public void onResponse(Call<Resp<List<T>>> call, Response<Resp<List<T>>> response) {
                // This identity check also drops responses that arrive after the text was cleared,
                // because _call is then null.
                if (call != _call) {
                    return;
                }
                Resp<List<T>> rsp = response.body();
                if (rsp != null) {
                    if (rsp.success()) {
                        // A successful response with an empty list is shown as no data rather than
                        // as an empty list.
                        if (rsp.value.size() == 0) {
                            setViewByState(SearchState.NO_DATA);
                        } else {
                            setViewByState(SearchState.FINISHED);
                            _oneAdapter.setObjectList(rsp.value);
                        }
                    } else {
                        setViewByState(SearchState.NO_DATA);
                        // When success() is false, the server's message becomes the toast text.
                        showToast(rsp.message);
                    }
                } else {
                    setViewByState(SearchState.NO_DATA);
                    showToast("请求失败");
                }
            }

            @Override
            public void onFailure(Call<Resp<List<T>>> call, Throwable t) {
                // Retrofit reports a cancelled call here as a failure, so without this check every
                // superseded query would flash the error state and toast.
                if (call != _call) {
                    return;
                }
                setViewByState(SearchState.NO_DATA);
                showToast("网络错误");
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling, since searching
        // already happens on each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (!TextUtils.isEmpty(newText)) {
            fetchData(newText);
            return true;
        } else {
            // On cleared text, the pending call is cancelled and forgotten so its late callback
            // cannot refill the list; the view then returns to its blank state.
            if (_call != null) {
                _call.cancel();
                _call = null;
            }
            setViewByState(SearchState.DEFAULT);
            _oneAdapter.clearObjectList();

            return false;
        }
    }

    @Override
    public void onItemClick(int position, OneViewHolder oneViewHolder) {
        // The item is cast only to ISearch; the listener field is a raw type, so pickT accepts it
        // without a check against T.
        SearchDialog.ISearch search = (SearchDialog.ISearch) _oneAdapter.getItem(position);
        _onSearchListener.pickT(search);
        dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_close) {
            dismiss();
        }
    }

    /**
     * Each state makes at most one of the three views visible: progress while EDITING, the list
     * when FINISHED, the message for NO_DATA and none in DEFAULT. INVISIBLE keeps their layout
     * space, so switching states does not change the layout.
     */
    private void setViewByState(SearchDialog.SearchState state) {
        switch (state) {
            case DEFAULT:
                _progressBar.setVisibility(View.INVISIBLE);
                _tvMessage.setVisibility(View.INVISIBLE);
                _recyclerView.setVisibility(View.INVISIBLE);
                break;
            case EDITING:
                _progressBar.setVisibility(View.VISIBLE);
                _tvMessage.setVisibility(View.INVISIBLE);
                _recyclerView.setVisibility(View.INVISIBLE);
                break;
            case FINISHED:
                _progressBar.setVisibility(View.INVISIBLE);
                _tvMessage.setVisibility(View.INVISIBLE);
                _recyclerView.setVisibility(View.VISIBLE);
                break;
            case NO_DATA:
                _progressBar.setVisibility(View.INVISIBLE);
                _tvMessage.setVisibility(View.VISIBLE);
                _recyclerView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void showToast(String code) {
        Toast.makeText(_activity, code, Toast.LENGTH_SHORT).show();
    }

    enum SearchState {DEFAULT, EDITING, FINISHED, NO_DATA}

    public interface ISearch {
        String getTitle();

        String getSubtitle();
    }

    public interface OnSearchListener<T> {
        Call<Resp<List<T>>> getCall(String query);

        void pickT(T t);
    }

    class TBinder implements OneBinder<T> {

        @Override
        public OneViewHolder<T> getOneViewHolder(ViewGroup parent) {
            // Rows use the platform two-line item layout, with the title in text1 and the subtitle
            // in text2.
            return new OneViewHolder<T>(parent, android.R.layout.simple_list_item_2) {
                @Override
                protected void bindDataCasted(int position, T t) {
                    setTvText(android.R.id.text1, t.getTitle());
                    setTvText(android.R.id.text2, t.getSubtitle());
                }
            };
        }

        @Override
        public boolean isSameViewType(int position, Object o) {
            return true;
        }
    }
}
