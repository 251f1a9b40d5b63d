/*
 * Shows one bank card's detail screen. onCreate styles the shared action bar, adds a dots image to
 * it that opens a bottom dialog, makes the back image finish the activity, and reads the card id
 * from the launching intent's "bankcardId" extra before calling getBankcardDetail. showDialog
 * builds a new dialog on each tap, and both of its buttons just cancel it.
 */
package com.melsadex.join.minibay.personinfo;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.minibay.BaseActivity;
import com.melsadex.join.minibay.R;
import com.melsadex.join.minibay.widget.ActionBar;

public class MyBankcardDetailActivity extends BaseActivity {

	ActionBar mActionBar;
	ImageView mMoreImage;
	String mCardId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankcard_detail);
		mActionBar = (ActionBar) findViewById(R.id.bankcard_detail_actionbar);
		mActionBar.getTitleView().setTextColor(
				getResources().getColor(R.color.white));
		mActionBar.getTitleView().setText(
				getResources().getString(R.string.my_bankcard));
		mActionBar.getBackImage().setImageResource(R.drawable.arrow_white);
		// With attachToRoot true, the add_img layout becomes a child of the action bar, so the
		// next line finds it by searching mActionBar.
		LayoutInflater.from(this).inflate(R.layout.add_img, mActionBar, true);
		mMoreImage = (ImageView) mActionBar.findViewById(R.id.add_img);
		mMoreImage.setImageResource(R.drawable.dots_white);
		mMoreImage.setPadding(
				getResources().getDimensionPixelSize(
						R.dimen.cardbar_lv_item_img_marginleft),
				getResources().getDimensionPixelSize(
						R.dimen.app_actionbar_img_paddingtop),
				getResources().getDimensionPixelSize(
						R.dimen.cardbar_lv_item_img_marginleft),
				getResources().getDimensionPixelSize(
						R.dimen.app_actionbar_img_paddingtop));
		mMoreImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		mActionBar.getBackImage().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mCardId = getIntent().getStringExtra("bankcardId");
		getBankcardDetail();

	}

	private void getBankcardDetail() {

	}

	private void showDialog() {

		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// show() runs first so the AlertDialog builds its default content, which the window's
		// setContentView then replaces.
		dialog.show();
		Window window = dialog.getWindow();
		
		window.setContentView(R.layout.bankcard_detail_dialog);
		window.setGravity(Gravity.BOTTOM);
		// Full width, content height and bottom gravity anchor the dialog to the screen's bottom
		// edge, and AnimBottom animates it.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.AnimBottom);
		
		TextView delete = (TextView) window.findViewById(R.id.delete);
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
}
