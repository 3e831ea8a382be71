package com.elnenor.account.util;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Compares pinyin spellings entry by entry, and the first differing entry decides by
 * String.compareTo. If one list is a prefix of the other, the shorter sorts first. Two identical
 * lists return 0.
 */
public class PinyinComparator implements Comparator<SortEntry> {

    @Override
    public int compare(SortEntry o1, SortEntry o2) {
        int min = 0;
        ArrayList<String> pinYinArray1 = o1.getTokens();
        ArrayList<String> pinYinArray2 = o2.getTokens();

        if (pinYinArray1.size() < pinYinArray2.size()) {
            min = pinYinArray1.size();
        } else {
            min = pinYinArray2.size();
        }
        for (int i = 0; i < min; i++) {
            if (pinYinArray1.get(i).compareTo(pinYinArray2.get(i)) != 0) {
                return pinYinArray1.get(i).compareTo(pinYinArray2.get(i));
            }
        }
        if (pinYinArray1.size() < pinYinArray2.size()) {
            return -1;
        } else if (pinYinArray1.size() > pinYinArray2.size()) {
            return 1;
        }
        return 0;
    }
}
