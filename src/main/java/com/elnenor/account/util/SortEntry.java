package com.elnenor.account.util;

import java.util.ArrayList;

/**
 * 排序字符串单元
 */

public class SortEntry {
	/**
	 * 拼音字母形式，用于排序
	 */
	private String pinyin;
	/**
	 * 拼音分段，用于排序
	 */
	private ArrayList<String> tokens;

	/**
	 * Both comparators read pinyin and tokens, so these two must be set before sorting.
	 */
	private String letter;

	private String title;

	private String code;

	public SortEntry() {
	}

	/**
	 * @return the letter
	 */
	public String getTitle() {
		return letter;
	}

	/**
	 * get the pinyin tokens
	 *
	 * @return the pinyin tokens
	 * */
	public ArrayList<String> getTokens() {
		return tokens;
	}

	/**
	 * get the pinyin
	 *
	 * @return the pinyin string letters
	 * */
	public String getPinyin() {
		return pinyin;
	}

	/**
	 * Returns the value from setTitle; getTitle returns the value from setLetter.
	 */
	public String getTitle2() {
		return title;
	}

	public String getCode() {
		return code;
	}

	/**
	 * set the pinyin tokens
	 *
	 * @param tokens
	 *            the pinyin tokens
	 * */
	public void setTokens(ArrayList<String> tokens) {
		this.tokens = tokens;
	}

	/**
	 * set the characters' pinyin
	 *
	 * @param letters
	 *            the pinyin letters
	 */
	public void setPinyin(String letters) {
		this.pinyin = letters;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
