package com.welranex.utils;

import com.welranex.financepay.entity.Station;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 汉字转拼音（小写、无声调、无空格，如"南京"→"nanjing"，"长春"→"changchun"），以及站点按首字母分组排序
 */
public class PinYin {

    private static HanyuPinyinOutputFormat format;

    public static String getPinYin(String text) {
        if (text == null) {
            return "";
        }
        if (format == null) {
            format = new HanyuPinyinOutputFormat();
            format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            format.setVCharType(HanyuPinyinVCharType.WITH_V);
        }
        try {
            return PinyinHelper.toHanYuPinyinString(text, format, "", true);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return text;
        }
    }

    /**
     * 按站名拼音填写首字母（A-Z），不是字母的填"#"
     */
    public static void filledStationList(List<Station> stations) {
        for (Station station : stations) {
            String pinyin = getPinYin(station.getStationName());
            String first = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase(Locale.ROOT) : "#";
            if (first.matches("[A-Z]")) {
                station.setFirstCharacter(first);
            } else {
                station.setFirstCharacter("#");
            }
        }
    }

    /**
     * 按首字母排序
     */
    public static class StationComparator implements Comparator<Station> {
        @Override
        public int compare(Station o1, Station o2) {
            return o1.getFirstCharacter().compareTo(o2.getFirstCharacter());
        }
    }
}
