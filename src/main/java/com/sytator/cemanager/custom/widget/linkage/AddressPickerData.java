/*
 * Holds an address table parsed by Gson as separate province, city and area lists, and turns it
 * into the three-level data that LinkagePickerView shows. Each entry links to its parent through
 * china_pid, which the picker compares with the parent's china_code.
 */
package com.sytator.cemanager.custom.widget.linkage;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddressPickerData  {
    //省
    public List<Address> province;
    // 市
    public List<Address> city;

    public List<Address> area;

    /**
     * Returns exactly three lists in the order province, city, area, each converted item by item;
     * a list missing from the JSON stays null and makes size() throw NullPointerException.
     */
    public List<List<LinkagePickerView.LinkageBean>> toLinkageData() {
        List<List<LinkagePickerView.LinkageBean>> data = new ArrayList<>();
        //省
        List<LinkagePickerView.LinkageBean> provinceData = new ArrayList<>();
        for (int i = 0; i < province.size(); i++) {
            provinceData.add(province.get(i).toLinkageBean());
        }
        data.add(provinceData);

        //市
        List<LinkagePickerView.LinkageBean> cityData = new ArrayList<>();
        for (int i = 0; i < city.size(); i++) {
            cityData.add(city.get(i).toLinkageBean());
        }
        data.add(cityData);

        //区
        List<LinkagePickerView.LinkageBean> areaData = new ArrayList<>();
        for (int i = 0; i < area.size(); i++) {
            areaData.add(area.get(i).toLinkageBean());
        }
        data.add(areaData);

        return data;
    }


    public List<String> getDefaultTitle() {
        // One title per level, in the same order as toLinkageData; Arrays.asList gives a
        // fixed-size list, so adding or removing throws.
        List<String> titles = Arrays.asList("省份", "城市", "区县");
        return titles;
    }

    public static class Address  {
            @SerializedName("china_code")
            public String china_code;

            @SerializedName("china_name")
            public String china_name;

            @SerializedName("china_pid")
            public String china_pid;

            LinkagePickerView.LinkageBean toLinkageBean() {
                // china_code becomes the bean's id, china_name its title and china_pid its pid.
                LinkagePickerView.LinkageBean linkageBean = new LinkagePickerView.LinkageBean(this.china_code, this.china_name, this.china_pid);
                return linkageBean;
            }

    }

}
