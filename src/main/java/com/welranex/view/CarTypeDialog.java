/*
 * Lets the user pick a vehicle class from one of two fixed lists, car or truck, shown in a bottom
 * sheet. Two radio buttons choose which list the adapter displays. Each switch rebuilds the shared
 * list field and re-marks the entry whose id matches the preset code. Tapping an entry marks it,
 * reports its label and id to the caller, and closes the sheet.
 */
package com.welranex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.welranex.financepay.R;
import com.welranex.financepay.adapter.CarTypeAdapter;
import com.welranex.financepay.entity.CarType;
import com.welranex.view.autoListView.AutoListView;

import java.util.ArrayList;
import java.util.List;

public class CarTypeDialog extends Dialog implements View.OnClickListener {
    private RadioButton tv_type_car;
    private RadioButton tv_type_truck;
    private ImageView cartype_image;
    private AutoListView auto_cartype;
    private OnClickSelectItem selectItem = null;
    /**
     * Cleared and refilled in place rather than replaced, so list.get(position) in the item-click
     * handler indexes the entries of whichever list was last loaded.
     */
    private List<CarType> list = new ArrayList<>();
    /**
     * Preset id to mark as selected. It is compared with equals, so it must be non-null; an id
     * that is not in the current list leaves no entry marked.
     */
    private String cartype = "";
    private CarTypeAdapter adapter;

    public CarTypeDialog(Context context, OnClickSelectItem selectItem, String cartype) {
        super(context, R.style.carTpye);
        this.selectItem = selectItem;
        this.cartype = cartype;
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.dialog_cartpye, null);
        layout.setMinimumWidth(10000);
        auto_cartype = layout.findViewById(R.id.auto_cartype);
        tv_type_car = layout.findViewById(R.id.tv_type_car);
        tv_type_car.setOnClickListener(this);
        tv_type_car.setChecked(true);
        tv_type_truck = layout.findViewById(R.id.tv_type_truck);
        tv_type_truck.setOnClickListener(this);
        adapter = new CarTypeAdapter(context, setCarDate());
        auto_cartype.setAdapter(adapter);
        auto_cartype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clearCheck(position);
                // For example, tapping position 1 while the truck list is loaded reports the
                // second truck entry, with id "12".
                CarTypeDialog.this.selectItem.getCarType(list.get(position).getDicValueLabel(), list.get(position).getDicValueId());
                CarTypeDialog.this.dismiss();
            }
        });
        cartype_image = layout.findViewById(R.id.cartype_image);
        cartype_image.setOnClickListener(this);
        Window window = this.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.x = 0;
        wlp.y = -1000;
        wlp.gravity = Gravity.BOTTOM;
        this.onWindowAttributesChanged(wlp);
        setContentView(layout);
    }


    /**
     * Fills the list with four car classes, ids "1" to "4", then marks the entry whose id equals
     * the preset. Opening with cartype "3" therefore shows the third row checked.
     */
    private List<CarType> setCarDate() {
        list.clear();
        CarType carType1 = new CarType();
        carType1.setDicValueLabel("客1(7座及以下)");
        carType1.setDicValueId("1");
        CarType carType2 = new CarType();
        carType2.setDicValueLabel("客2(8座至19座)");
        carType2.setDicValueId("2");
        CarType carType3 = new CarType();
        carType3.setDicValueLabel("客3(20座至39座)");
        carType3.setDicValueId("3");
        CarType carType4 = new CarType();
        carType4.setDicValueLabel("客4(40座及以上)");
        carType4.setDicValueId("4");
        list.add(carType1);
        list.add(carType2);
        list.add(carType3);
        list.add(carType4);
        isCheck(cartype);
        return list;
    }

    /**
     * Uses the same pattern for five truck classes, ids "11" to "15". A car preset such as "2"
     * matches nothing here, so no truck row is marked.
     */
    private List<CarType> setTruckDate() {
        list.clear();
        CarType truck1 = new CarType();
        truck1.setDicValueLabel("货1");
        truck1.setDicValueId("11");
        CarType truck2 = new CarType();
        truck2.setDicValueLabel("货2");
        truck2.setDicValueId("12");
        CarType truck3 = new CarType();
        truck3.setDicValueLabel("货3");
        truck3.setDicValueId("13");
        CarType truck4 = new CarType();
        truck4.setDicValueLabel("货4");
        truck4.setDicValueId("14");
        CarType truck5 = new CarType();
        truck5.setDicValueLabel("货5");
        truck5.setDicValueId("15");
        list.add(truck1);
        list.add(truck2);
        list.add(truck3);
        list.add(truck4);
        list.add(truck5);
        isCheck(cartype);
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_type_car:
                tv_type_truck.setChecked(false);
                tv_type_car.setChecked(true);
                // Both radio buttons are set explicitly, so only the tapped type stays checked
                // before the list is swapped.
                adapter.updateListView(setCarDate());
                break;
            case R.id.tv_type_truck:
                tv_type_car.setChecked(false);
                tv_type_truck.setChecked(true);
                adapter.updateListView(setTruckDate());
                break;
            case R.id.cartype_image:
                this.dismiss();
                break;
            default:
                break;
        }
    }


    /**
     * Clears every mark before setting the one at index i, so at most one entry is marked; i must
     * be a valid index into the current list.
     */
    private void clearCheck(int i) {
        for (CarType info : list) {
            info.setCheck(false);
        }
        list.get(i).setCheck(true);
    }

    /**
     * Marks each entry whose id equals cartype but clears none. This works because setCarDate and
     * setTruckDate build fresh entries just before calling it.
     */
    private void isCheck(String cartype) {
        for (CarType info : list) {
            if (cartype.equals(info.getDicValueId().toString())) {
                info.setCheck(true);
            }
        }
    }

    public interface OnClickSelectItem {
        void getCarType(String carLabel, String carValue);
    }

}
