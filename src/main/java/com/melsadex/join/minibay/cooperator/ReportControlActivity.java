/*
 * Hosts a card report screen in a single fragment container, titled either for reporting a loss or
 * for freezing. onCreate reads "report_type" from the launching intent, defaulting to REPORT_LOSS,
 * and sets the matching title. It then passes the same value to switchFragment, which replaces the
 * content of active_fragment_holder with mBaseFragment.
 */
package com.melsadex.join.minibay.cooperator;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;

import com.melsadex.join.minibay.BaseActivity;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.widget.ActionBar;

public class ReportControlActivity extends BaseActivity{
	ActionBar mActionBar;

	Fragment mBaseFragment;
	FragmentManager mBaseFragmentManager;
	FrameLayout mFragmentHolder;
	
	/**
	 * Expected values of the "report_type" extra. Any other value leaves the title text unchanged
	 * from the layout.
	 */
	public static final int REPORT_LOSS = 1;
	public static final int REPORT_FREEZE = 2;
	
	int type;

	public String mCardId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_control);

		mActionBar = (ActionBar) findViewById(R.id.report_actionbar);
		mActionBar.getTitleView().setTextColor(getResources().getColor(R.color.white));
		mActionBar.getBackImage().setImageResource(R.drawable.arrow_white);
		mActionBar.getBackImage().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mFragmentHolder = (FrameLayout) findViewById(R.id.active_fragment_holder);

		mBaseFragmentManager = getSupportFragmentManager();

		type = getIntent().getIntExtra("report_type", 1);

		switch (type) {
		case REPORT_LOSS:
			mActionBar.getTitleView().setText(getResources().getString(R.string.report_loss));
			break;
		case REPORT_FREEZE:
			mActionBar.getTitleView().setText(getResources().getString(R.string.freeze));
			break;
		}

		switchFragment(type);
	}

	/**
	 * Commits mBaseFragment as the only content of the holder frame, so mBaseFragment has to refer
	 * to a fragment when this runs.
	 */
	public void switchFragment(int step) {
		switch (step) {
		}

		mBaseFragmentManager.beginTransaction().replace(R.id.active_fragment_holder, mBaseFragment).commit();
	}
}
