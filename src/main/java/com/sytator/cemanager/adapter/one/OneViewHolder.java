package com.sytator.cemanager.adapter.one;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sytator.cemanager.adapter.data.EditTextType;

/**
 * Holder inflated from one layout. Subclasses bind one item in bindDataCasted; the helpers below
 * look the views up in the row by id.
 */
public abstract class OneViewHolder<T> extends RecyclerView.ViewHolder {

    public OneViewHolder(@NonNull ViewGroup parent, @LayoutRes int resId) {
        super(LayoutInflater.from(parent.getContext()).inflate(resId, parent, false));
    }

    protected abstract void bindDataCasted(int position, T t);

    public <V extends View> V getView(@IdRes int id) {
        return itemView.findViewById(id);
    }

    public void setTvText(@IdRes int id, String text) {
        TextView textView = getView(id);
        textView.setText(text);
    }

    public void setTvHint(@IdRes int id, String hint) {
        TextView textView = getView(id);
        textView.setHint(hint);
    }

    public void setEtText(@IdRes int id, String text) {
        EditText editText = getView(id);
        editText.setText(text);
    }

    public void setEtHint(@IdRes int id, String hint) {
        EditText editText = getView(id);
        editText.setHint(hint);
    }

    /**
     * Mobile and telephone rows take a phone keypad, password rows hide their text, the others
     * take plain text (an ID number may end in X).
     */
    public void setEtType(@IdRes int id, EditTextType type) {
        EditText editText = getView(id);
        switch (type) {
            case MOBILE:
            case TELEPHONE:
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case PASSWORD:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case ID_NUMBER:
            case DEFAULT:
            default:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
    }

    public void setScState(@IdRes int id, boolean state) {
        CompoundButton compoundButton = getView(id);
        compoundButton.setChecked(state);
    }
}
