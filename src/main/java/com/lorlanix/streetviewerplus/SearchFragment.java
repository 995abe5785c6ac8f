/*
 * Reuses ListFragment's fetch, rows and tap handling, but inflates a layout with a search box.
 * Submitting a query calls getWorld with it, which replaces the rows with the matching places.
 */
package com.lorlanix.streetviewerplus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

/**
 * World2Activity's search tab: the World Heritage places that hold the keyword typed in.
 */
public class SearchFragment extends ListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container, false);

		((SearchView) view.findViewById(R.id.searchView3)).setOnQueryTextListener(
				new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(String query) {
						getWorld(query);
						// Returning false leaves the SearchView's default submit handling in
						// place. Typing alone sends no request.
						return false;
					}

					@Override
					public boolean onQueryTextChange(String newText) {
						return false;
					}
				});
		return view;
	}
}
