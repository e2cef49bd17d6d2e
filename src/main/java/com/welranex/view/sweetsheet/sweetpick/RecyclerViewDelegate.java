/*
 * Builds the menu list that SweetSheet places at the bottom of its overlay. Each MenuEntity title
 * becomes a centred 48 dp row whose click goes back to the sheet with its position. With drag
 * enabled, a touch listener lets a downward pull at the list's top move the list with the finger.
 * On release it either closes the sheet or puts the list back.
 */
package com.welranex.view.sweetsheet.sweetpick;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welranex.view.sweetsheet.entity.MenuEntity;

import java.util.List;

/**
 * Shows a SweetSheet's menu as a list of titles at the bottom of the screen. With drag enabled
 * the list, when at its top, can be pulled down: let go past a third of its height, it closes
 * the sheet.
 */
public class RecyclerViewDelegate {

    private final boolean dragEnable;

    public RecyclerViewDelegate(boolean dragEnable) {
        this.dragEnable = dragEnable;
    }

    @SuppressLint("ClickableViewAccessibility")
    View createView(Context context, final List<MenuEntity> menus, final SweetSheet sheet) {
        final RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setBackgroundColor(Color.WHITE);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        final float density = context.getResources().getDisplayMetrics().density;
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView text = new TextView(parent.getContext());
                text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
                text.setGravity(Gravity.CENTER);
                text.setTextSize(16);
                text.setTextColor(Color.DKGRAY);
                return new RecyclerView.ViewHolder(text) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(menus.get(position).getTitle());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time from the holder rather than from bind
                        // time, since holders are reused for other rows.
                        int index = holder.getAdapterPosition();
                        sheet.onItemClick(index, menus.get(index));
                    }
                });
            }

            @Override
            public int getItemCount() {
                // A null menu list shows an empty sheet.
                return menus == null ? 0 : menus.size();
            }
        });
        if (dragEnable) {
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                private float downY;
                private boolean tracking;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // Raw screen coordinates, because the list itself is translated during
                            // the pull and its local coordinates would move with it.
                            downY = event.getRawY();
                            tracking = true;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // If this listener missed the DOWN, for example because a row took it,
                            // the pull is measured from the first MOVE seen instead.
                            if (!tracking) {
                                downY = event.getRawY();
                                tracking = true;
                            }
                            float dy = event.getRawY() - downY;
                            // Pulls only downward and only while the list is at its top. Returning
                            // true keeps RecyclerView from also scrolling on this move.
                            if (dy > 0 && !recyclerView.canScrollVertically(-1)) {
                                recyclerView.setTranslationY(dy);
                                return true;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            tracking = false;
                            // Closes past a third of the height, e.g. more than 100 px for a 300
                            // px list. The translation is reset either way.
                            if (recyclerView.getTranslationY() > recyclerView.getHeight() / 3f) {
                                sheet.dismiss();
                            }
                            recyclerView.setTranslationY(0);
                            break;
                    }
                    // Other events fall through, so the list scrolls and rows get clicks as usual.
                    return false;
                }
            });
        }
        return recyclerView;
    }
}
