/*
 * Inflates the guide layout in onCreate and gives its start view a click handler that opens
 * MainActivity and then closes this screen.
 */
package com.melsadex.join.minibay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 首次启动时的引导页（LaunchActivity 打开它后自行结束）：一页引导图，点击“立即体验”进入
 * MainActivity 并结束本页。
 */
public class BootPageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boot_page);

		findViewById(R.id.boot_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BootPageActivity.this, MainActivity.class);
				startActivity(intent);
				// Called after startActivity so that Back from MainActivity does not return to
				// this guide.
				finish();
			}
		});
	}
}
