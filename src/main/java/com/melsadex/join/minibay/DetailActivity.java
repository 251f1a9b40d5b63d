/*
 * Detail screen titled with the detail string, with a back image that closes it. Tapping the buy
 * text calls DialogUtils.showDialog with this activity, the tips string and the ok string. The
 * network check runs first, inherited from BaseActivity.
 */
package com.melsadex.join.minibay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsadex.join.minibay.utils.DialogUtils;
import com.melsadex.join.minibay.widget.ActionBar;

public class DetailActivity extends BaseActivity {
	ActionBar mActionBar;
	TextView mBuyTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		mActionBar=(ActionBar) findViewById(R.id.detail_actionbar);
		mActionBar.getTitleView().setText(getResources().getString(R.string.detail));
		mActionBar.getBackImage().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initViews();
	}
	
	private void initViews(){
		mBuyTextView=(TextView) findViewById(R.id.buy);
		mBuyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showDialog(DetailActivity.this, getResources().getString(R.string.tips), getResources().getString(R.string.ok));				
			}
		});
	}
}
