/*
 * Adapts a list of strings to the WheelView adapter contract, treating a null list as empty.
 */
package com.telsavan.adapter;

import android.content.Context;

import com.telsavan.widget.WheelView;

import java.util.List;

/**
 * Feeds a WheelView with a list of texts, one row per string. The context is taken for the
 * callers' convenience; the texts need no resources.
 */
public class WheelTextAdapter implements WheelView.WheelAdapter {
	private List<String> list;

	public WheelTextAdapter(Context context, List<String> list) {
		this.list = list;
	}

	@Override
	public int getItemsCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public CharSequence getItemText(int index) {
		// Negative or out-of-range indexes give null rather than throwing.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return list.get(index);
	}
}
