package com.welranex.utils;

import com.welranex.financepay.entity.Site;

import java.util.Comparator;

/**
 * 站点按首字母排序，"#"排在最后
 */
public class PinyinComparator implements Comparator<Site> {

    @Override
    public int compare(Site o1, Site o2) {
        if ("#".equals(o1.getFirstCharacter()) && !"#".equals(o2.getFirstCharacter())) {
            return 1;
        }
        if (!"#".equals(o1.getFirstCharacter()) && "#".equals(o2.getFirstCharacter())) {
            return -1;
        }
        return o1.getFirstCharacter().compareTo(o2.getFirstCharacter());
    }
}
