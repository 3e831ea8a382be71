/*
 * Orders SortEntry objects by their pinyin token lists, comparing tokens pairwise with
 * String.compareTo. When one list is a prefix of the other the shorter sorts first, so [a, b]
 * comes before [a, b, c].
 */
package com.elnenor.account.util;

import java.util.ArrayList;
import java.util.Comparator;

public class TokenComparator implements Comparator<SortEntry> {
	@Override
	public int compare(SortEntry o1, SortEntry o2) {

		ArrayList<String> name1 = o1.getTokens();
		ArrayList<String> name2 = o2.getTokens();

		int num = name1.size() < name2.size() ? name1.size() : name2.size();

		for (int i = 0; i < num; i++) {
			if (name1.get(i).compareTo(name2.get(i)) != 0) {
				return name1.get(i).compareTo(name2.get(i));
			}
		}

		if (name1.size() == name2.size()) {
			return 0;
		}
		return name1.size() < name2.size() ? -1 : 1;
	}

}
