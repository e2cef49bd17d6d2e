package com.welranex.utils;

import com.welranex.financepay.entity.Station;

import java.util.Comparator;

/**
 * 收费站按首字母排序，"#"排在最后
 */
public class PinyinComStation implements Comparator<Station> {

    @Override
    public int compare(Station o1, Station o2) {
        if ("#".equals(o1.getFirstCharacter()) && !"#".equals(o2.getFirstCharacter())) {
            return 1;
        }
        if (!"#".equals(o1.getFirstCharacter()) && "#".equals(o2.getFirstCharacter())) {
            return -1;
        }
        return o1.getFirstCharacter().compareTo(o2.getFirstCharacter());
    }
}
