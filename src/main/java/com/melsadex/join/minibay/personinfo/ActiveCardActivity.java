/*
 * Hosts a card activation or password-change flow in a single fragment container, with the step
 * chosen from the Intent. onCreate reads the starting step from the "from_bindcard" extra, default
 * 1, and the card id from "cardid". switchFragment then replaces the container with that step's
 * fragment, and steps 2 and 3 also retitle the action bar. mCardId is public and holds the card id
 * for the life of the activity.
 */
package com.melsadex.join.minibay.personinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;

import com.melsadex.join.minibay.BaseActivity;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.fragment.personinfo.ActiveCardStep1Fragment;
import com.melsadex.join.minibay.fragment.personinfo.ActiveCardStep2Fragment;
import com.melsadex.join.minibay.fragment.personinfo.ActiveCardStep3Fragment;
import com.melsadex.join.minibay.widget.ActionBar;

public class ActiveCardActivity extends BaseActivity{
	
	ActionBar mActionBar;
	FrameLayout mFragmentHolder;
	
	FragmentManager mBaseFragmentManager;
	Fragment mBaseFragment;
	
	public String mCardId = "";
	int type = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activecard);
		mActionBar = (ActionBar)findViewById(R.id.active_actionbar);
		mActionBar.getTitleView().setText(getResources().getString(R.string.active_card));
		mActionBar.getBackImage().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mFragmentHolder = (FrameLayout)findViewById(R.id.active_fragment_holder);
		mBaseFragmentManager = getSupportFragmentManager();
		
		Intent intent = getIntent();
		type = intent.getIntExtra("from_bindcard", 1);
		mCardId = intent.getStringExtra("cardid");
		
		switchFragment(type);
	}
	
	/**
	 * Only 1, 2 and 3 assign a new fragment; any other value commits whatever mBaseFragment
	 * already holds.
	 */
	public void switchFragment(int type){
		switch (type) {
		case 1:
			mBaseFragment = new ActiveCardStep1Fragment();
			break;
		case 2:
			mActionBar.getTitleView().setText(getResources().getString(R.string.modify_pwd));
			mBaseFragment = new ActiveCardStep2Fragment();
			break;
		case 3:
			mActionBar.getTitleView().setText(getResources().getString(R.string.modify_pwd));
			mBaseFragment = new ActiveCardStep3Fragment();
			break;
		default:
			break;
		}
		// replace removes the fragment already in the holder, and no back-stack entry is added, so
		// a later step does not keep the earlier one to return to.
		mBaseFragmentManager.beginTransaction().replace(R.id.active_fragment_holder, mBaseFragment).commit();
	}
}
