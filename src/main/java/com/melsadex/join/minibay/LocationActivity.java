/*
 * Shows a city list with an alphabet scroll bar, titles the screen with the current city passed in
 * the "current_city" intent extra, and hides the keyboard when the screen opens; the back image
 * just finishes the activity.
 */
package com.melsadex.join.minibay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.melsadex.join.minibay.adapter.CitiesListAdapter;
import com.melsadex.join.minibay.utils.OperationUtils;
import com.melsadex.join.minibay.widget.ActionBar;
import com.melsadex.join.minibay.widget.AlphabetScrollBar;

public class LocationActivity extends BaseActivity {

	ActionBar mActionBar;
	ListView mCityListView;
	AlphabetScrollBar mAsb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_location);

		Intent intent = getIntent();

		mActionBar = (ActionBar) findViewById(R.id.location_actionbar);
		// The title joins the current-city label, the dash string and the caller's city name, in
		// that order.
		mActionBar
				.getTitleView()
				.setText(
						getResources().getString(
								R.string.location_current_city)
								+ getResources().getString(R.string.dash) + intent.getStringExtra("current_city"));
		mActionBar.getBackImage().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mAsb = (AlphabetScrollBar) findViewById(R.id.alphabet_scrollbar);
		mCityListView = (ListView) findViewById(R.id.location_cities_lv);

		mCityListView.setAdapter(new CitiesListAdapter());
		
		OperationUtils.hideKeyboard(this);
	}
}
