/*
 * Shows a fixed set of health-condition checkboxes and keeps the first one, the healthy box,
 * mutually exclusive with all the others. Checking healthy clears every symptom box, and checking
 * any symptom clears healthy, so both listeners rely on healthy sitting at index 0 of the shared
 * list. The state is passed around as a decimal string index: setChecked shows a stored index
 * read-only, and getCheckedPosition reports the first checked box.
 */
package com.sytator.cemanager.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.sytator.cemanager.R;

import java.util.ArrayList;
import java.util.List;

public class ItemPhysicalCondition extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    private List<AppCompatCheckBox> _checkBoxList;

    public ItemPhysicalCondition(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_physical_condition, this);

        // The append order below fixes each box's index, which is the value setChecked takes and
        // getCheckedPosition returns, so healthy must stay first.
        _checkBoxList = new ArrayList<>();
        appendView(R.id.cb_healthy);
        appendView(R.id.cb_cough);
        appendView(R.id.cb_diarrhea);
        appendView(R.id.cb_fever);
        appendView(R.id.cb_nasal_obstruction);
        appendView(R.id.cb_running_nose);
        appendView(R.id.cb_sore_throat);
        appendView(R.id.cb_weak);
    }

    private void appendView(int resId) {
        AppCompatCheckBox checkBox = findViewById(resId);
        if (resId == R.id.cb_healthy) {
            // Checked before its listener is attached, so this default does not run the
            // clear-others loop while the list is still empty.
            checkBox.setChecked(true);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Starts at 1 to skip healthy itself; unchecking a symptom does nothing in
                        // onCheckedChanged below, so the listeners cannot bounce back and forth.
                        for( int i = 1; i < _checkBoxList.size(); i++) {
                            _checkBoxList.get(i).setChecked(false);
                        }
                    }
                }
            });
        } else {
            checkBox.setOnCheckedChangeListener(this);
        }

        _checkBoxList.add(checkBox);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            _checkBoxList.get(0).setChecked(false);
        }
    }

    public void setChecked(String value) {
        // Checking still goes through the listeners, so "0" clears any symptoms and "3" clears
        // healthy, and only then is every box disabled.
        _checkBoxList.get(Integer.parseInt(value)).setChecked(true);

        for (int i = 0; i < _checkBoxList.size(); i++) {
            _checkBoxList.get(i).setEnabled(false);
        }
    }

    /**
     * Returns only the lowest checked index, e.g. cough and fever checked give "1"; with nothing
     * checked it falls back to "0".
     */
    public String getCheckedPosition() {
        for (int i = 0; i < _checkBoxList.size(); i++) {
            if (_checkBoxList.get(i).isChecked()) {
                return i + "";
            }
        }
        return "0";
    }
}
