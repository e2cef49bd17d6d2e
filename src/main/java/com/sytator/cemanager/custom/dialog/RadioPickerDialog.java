/*
 * Presents a list of arbitrary objects as a bottom sheet and reports the tapped item's position to
 * a listener. A RecyclerView backed by a OneAdapter shows each item's toString() text through
 * ItemBinder. Tapping an item forwards its index and closes the dialog, while the close icon just
 * dismisses. show() docks the window at the bottom, full width and as tall as its content.
 */
package com.sytator.cemanager.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytator.cemanager.R;
import com.sytator.cemanager.adapter.one.OneAdapter;
import com.sytator.cemanager.adapter.one.OneBinder;
import com.sytator.cemanager.adapter.one.OneClickListener;
import com.sytator.cemanager.adapter.one.OneItemDecoration;
import com.sytator.cemanager.adapter.one.OneViewHolder;

import java.util.List;

public class RadioPickerDialog extends Dialog {
    private RecyclerView _recyclerView;
    private OnItemClickListener _onItemClickListener;
    private OneAdapter _oneAdapter;

    private TextView _tvTitle;
    private ImageView _ivClose;

    public RadioPickerDialog(@NonNull Context context) {
        super(context, R.style.BottomDialog);
        setContentView(R.layout.dialog_picker_radio);
        // The back key cannot close it; the close icon and an item tap are how the user leaves.
        setCancelable(false);

        _tvTitle = findViewById(R.id.tv_title);
        _ivClose = findViewById(R.id.iv_close);
        _ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        _recyclerView = findViewById(R.id.recycler_view);
        _recyclerView.setLayoutManager(new LinearLayoutManager(context));
        _recyclerView.addItemDecoration(new OneItemDecoration(context));
        _oneAdapter = new OneAdapter(new ItemBinder());
        _oneAdapter.setOneClickListener(new OneClickListener() {
            @Override
            public void onItemClick(int position, OneViewHolder holder) {
                // Without a listener a tap does nothing and the dialog stays open, so one should
                // be set before showing.
                if (_onItemClickListener != null) {
                    _onItemClickListener.onItemClick(position);
                    dismiss();
                }
            }
        });
        _recyclerView.setAdapter(_oneAdapter);
    }

    public RadioPickerDialog setTitle(String title) {
        _tvTitle.setText(title);
        return this;
    }

    public RadioPickerDialog setItems(List<?> objectList) {
        // Items need no common type; reported positions index into this list, so the caller keeps
        // it to map a position back to its object.
        _oneAdapter.setObjectList(objectList);
        return this;
    }

    public RadioPickerDialog setOnItemClickListener(OnItemClickListener onItemClickListener) {
        _onItemClickListener = onItemClickListener;

        return this;
    }

    @Override
    public void show() {
        // The layout params are applied once the window exists, and clearing the decor view's
        // padding keeps the full-width sheet flush with the screen edges.
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        getWindow().setAttributes(params);
    }

    int dp2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Rounds to the nearest pixel, e.g. 10 dp at density 2.625 is 26.25 + 0.5, truncated to 26
        // px.
        int px = (int) (dp * density + 0.5f);

        return px;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * All items share one view type, and each must be non-null because its toString() fills the
     * title text.
     */
    class ItemBinder implements OneBinder {

        @Override
        public OneViewHolder getOneViewHolder(ViewGroup parent) {
            return new OneViewHolder<Object>(parent, R.layout.item_picker_linkage) {
                @Override
                protected void bindDataCasted(int position, Object o) {
                    setTvText(R.id.tv_title, o.toString());
                }
            };
        }

        @Override
        public boolean isSameViewType(int position, Object object) {
            return true;
        }
    }
}
