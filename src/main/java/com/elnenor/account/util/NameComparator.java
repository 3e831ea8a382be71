/*
 * Orders SortEntry objects by getPinyin, one char at a time by UTF-16 value. When one string is a
 * prefix of the other the shorter sorts first, so "ab" comes before "abc".
 */
package com.elnenor.account.util;

import java.util.Comparator;

public class NameComparator implements Comparator<SortEntry> {
	@Override
	public int compare(SortEntry o1, SortEntry o2) {

		char[] name1 = o1.getPinyin().toCharArray();
		char[] name2 = o2.getPinyin().toCharArray();

		int num = name1.length < name2.length ? name1.length : name2.length;

		for (int i = 0; i < num; i++) {
			String cName1 = String.valueOf(name1[i]);
			String cName2 = String.valueOf(name2[i]);
			if (cName1.compareTo(cName2) != 0) {
				return cName1.compareTo(cName2);
			}
		}

		if (name1.length == name2.length) {
			return 0;
		}
		return name1.length < name2.length ? -1 : 1;
	}

}
