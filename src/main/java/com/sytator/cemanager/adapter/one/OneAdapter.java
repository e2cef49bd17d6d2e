package com.sytator.cemanager.adapter.one;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter over a list of mixed items. The view type of an item is the index of the first binder
 * whose isSameViewType accepts it, so binder order matters.
 */
public class OneAdapter extends RecyclerView.Adapter<OneViewHolder> {

    private final List<OneBinder> _binderList;
    private List<Object> _objectList = new ArrayList<>();
    private OneClickListener _oneClickListener;

    public OneAdapter(OneBinder... binders) {
        _binderList = Arrays.asList(binders);
    }

    /**
     * Keeps the given list itself, not a copy, so addObjectList appends to the caller's list.
     */
    @SuppressWarnings("unchecked")
    public void setObjectList(List<?> objectList) {
        _objectList = (List<Object>) objectList;
        notifyDataSetChanged();
    }

    public void addObjectList(List<?> objectList) {
        int start = _objectList.size();
        _objectList.addAll(objectList);
        notifyItemRangeInserted(start, objectList.size());
    }

    public void clearObjectList() {
        _objectList.clear();
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return _objectList.get(position);
    }

    public void setOneClickListener(OneClickListener oneClickListener) {
        _oneClickListener = oneClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = _objectList.get(position);
        for (int i = 0; i < _binderList.size(); i++) {
            if (_binderList.get(i).isSameViewType(position, item)) {
                return i;
            }
        }
        throw new IllegalStateException("No binder for item at position " + position + ": " + item);
    }

    /**
     * The row click listener is set once here, not on every bind, so a binder that makes its row
     * unclickable keeps it that way.
     */
    @NonNull
    @Override
    public OneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final OneViewHolder holder = _binderList.get(viewType).getOneViewHolder(parent);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (_oneClickListener != null && position != RecyclerView.NO_POSITION) {
                    _oneClickListener.onItemClick(position, holder);
                }
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull OneViewHolder holder, int position) {
        holder.bindDataCasted(position, _objectList.get(position));
    }

    @Override
    public int getItemCount() {
        return _objectList.size();
    }
}
