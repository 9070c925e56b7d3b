/*
 * Provides a placeholder pager page: it builds a plain white View in code instead of inflating a
 * layout, and inherits state persistence from PersistentStateFragment.
 */
package com.draritia.bildwoerterbuch.chapter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draritia.bildwoerterbuch.view.PersistentStateFragment;

public class EmptyFragment extends PersistentStateFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = new View(getActivity());
		root.setBackgroundColor(Color.WHITE);
		return root;
	}

}
