/*
 * Changes only the displayed text, so the field's stored value keeps the letters as typed.
 */
package com.vellarex.calf;

import android.text.method.ReplacementTransformationMethod;

/**
 * 车牌号输入框把小写字母显示为大写
 */
final class PlateNumberTransformation extends ReplacementTransformationMethod {
	final AddCarInfoActivity activity;

	PlateNumberTransformation(AddCarInfoActivity activity) {
		this.activity = activity;
	}

	/**
	 * Letters are mapped by equal index, so both arrays must stay aligned. Any other character
	 * passes through unchanged.
	 */
	private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
	private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	@Override
	protected char[] getOriginal() {
		return LOWER;
	}

	@Override
	protected char[] getReplacement() {
		return UPPER;
	}
}
