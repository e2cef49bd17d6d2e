/*
 * Builds its tab bar, confirm button and list in code, and loads three flat lists of places from
 * the asset once in the constructor. The chosen array holds the pick at each level, and
 * currentLevel is the level the list shows. showLevel fills the list with the places whose parent
 * code matches the pick one level up; choose records a pick, clears deeper picks and moves down.
 * sure checks that the picks are complete before calling the listener.
 */
package com.welranex.view.addressPicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sytator.cemanager.custom.widget.linkage.AddressPickerData;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Province / city / county picker. Three tabs over a list: choosing a row fills its tab and opens
 * the next level; a tab already reached can be tapped to choose again there. "确定" reports the
 * address ("省 市 区县", space separated) and its three parts. The places come from the asset
 * address_epidemic.json (lists province, city, area; a child's china_pid is its parent's
 * china_code), the same file the module's LinkagePickerView reads.
 */
public class AddressPickerView extends LinearLayout {

    private static final String ASSET = "address_epidemic.json";
    private static final String[] DEFAULT_TITLES = {"省份", "城市", "区县"};

    public interface OnAddressPickerSureListener {
        void onSureClick(String address, String province, String city, String county);
    }

    /**
     * Index 0 provinces, 1 cities, 2 areas, each an unfiltered list; loadData always adds all
     * three, empty when missing.
     */
    private final List<List<AddressPickerData.Address>> levels = new ArrayList<>();
    private final TextView[] tabs = new TextView[DEFAULT_TITLES.length];
    private final AddressPickerData.Address[] chosen = new AddressPickerData.Address[DEFAULT_TITLES.length];
    /**
     * Kept in the same order as the adapter's names, so a row position maps straight to its
     * Address.
     */
    private final List<AddressPickerData.Address> shown = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private int currentLevel;
    private OnAddressPickerSureListener listener;

    public AddressPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        loadData(context);
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(DEFAULT_TITLES[i]);
            tab.setTextSize(15);
            tab.setPadding(padding, padding, padding, padding);
            final int level = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A deeper tab opens only once the level above has a pick, so children never
                    // reads a null parent.
                    if (level == 0 || chosen[level - 1] != null) {
                        showLevel(level);
                    }
                }
            });
            bar.addView(tab, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tabs[i] = tab;
        }
        View space = new View(context);
        // The weight-1 spacer pushes the confirm button to the right end.
        bar.addView(space, new LayoutParams(0, 1, 1));
        TextView sure = new TextView(context);
        sure.setText("确定");
        sure.setTextSize(15);
        sure.setTextColor(Color.rgb(0x3F, 0x8C, 0xFF));
        sure.setPadding(padding, padding, padding, padding);
        sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sure();
            }
        });
        bar.addView(sure, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(shown.get(position));
            }
        });
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (300 * density)));
        showLevel(0);
    }

    public void setOnAddressPickerSure(OnAddressPickerSureListener listener) {
        this.listener = listener;
    }

    private void loadData(Context context) {
        AddressPickerData data = null;
        try {
            InputStreamReader reader = new InputStreamReader(context.getAssets().open(ASSET), "UTF-8");
            data = new Gson().fromJson(reader, AddressPickerData.class);
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        levels.add(data == null || data.province == null ? new ArrayList<AddressPickerData.Address>() : data.province);
        levels.add(data == null || data.city == null ? new ArrayList<AddressPickerData.Address>() : data.city);
        levels.add(data == null || data.area == null ? new ArrayList<AddressPickerData.Address>() : data.area);
    }

    /**
     * 该级中属于上一级所选项的地点
     */
    private List<AddressPickerData.Address> children(int level) {
        if (level == 0) {
            return levels.get(0);
        }
        List<AddressPickerData.Address> list = new ArrayList<>();
        for (AddressPickerData.Address address : levels.get(level)) {
            // Scans the whole level list on each call, keeping entries whose china_pid equals the
            // parent's china_code; entries at levels 1 and 2 need a non-null china_pid.
            if (address.china_pid.equals(chosen[level - 1].china_code)) {
                list.add(address);
            }
        }
        return list;
    }

    private void showLevel(int level) {
        currentLevel = level;
        shown.clear();
        shown.addAll(children(level));
        // The adapter holds names only; shown keeps the matching objects.
        adapter.clear();
        for (AddressPickerData.Address address : shown) {
            adapter.add(address.china_name);
        }
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i == level ? Color.rgb(0x3F, 0x8C, 0xFF) : Color.DKGRAY);
        }
    }

    private void choose(AddressPickerData.Address address) {
        chosen[currentLevel] = address;
        tabs[currentLevel].setText(address.china_name);
        // A new pick at a level drops every pick below it and resets those tab titles, so a city
        // never stays paired with another province.
        for (int i = currentLevel + 1; i < tabs.length; i++) {
            chosen[i] = null;
            tabs[i].setText(DEFAULT_TITLES[i]);
        }
        // Moves on only when a next level exists and has places; after a county, or for a city
        // without counties, the list stays put.
        if (currentLevel + 1 < tabs.length && !children(currentLevel + 1).isEmpty()) {
            showLevel(currentLevel + 1);
        }
    }

    private void sure() {
        // 每一级都要选，除非上一级所选之下没有地点
        for (int i = 0; i < chosen.length; i++) {
            // The first gap ends the check. At level 0 it is always an error; deeper, it is
            // accepted only when the pick above has no places under it, e.g. a province with no
            // cities gives empty city and county.
            if (chosen[i] == null) {
                if (i == 0 || !children(i).isEmpty()) {
                    Toast.makeText(getContext(), "地址选择不完整", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            }
        }
        String province = chosen[0].china_name;
        String city = chosen[1] == null ? "" : chosen[1].china_name;
        String county = chosen[2] == null ? "" : chosen[2].china_name;
        if (listener != null) {
            // Parts are joined with single spaces even when empty, so a missing county leaves a
            // trailing space.
            listener.onSureClick(province + " " + city + " " + county, province, city, county);
        }
    }
}
