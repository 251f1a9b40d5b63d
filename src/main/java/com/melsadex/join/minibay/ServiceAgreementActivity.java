/*
 * Loads the agreement text from the app's assets when the page is created, decodes it as GB2312
 * and shows it in the layout's text view. The action bar's back image closes the page. initViews
 * must run after setContentView, because it looks up service_text in that layout.
 */
package com.melsadex.join.minibay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsadex.join.minibay.widget.ActionBar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 服务协议页（注册第一步的协议链接打开它）：和 AboutMinibayActivity 一样使用 service_agreement
 * 布局，显示 assets 中以 GB2312 编码保存的 service_agreement.txt。
 */
public class ServiceAgreementActivity extends Activity {
	ActionBar mActionBar;
	TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_agreement);
		mActionBar = (ActionBar) findViewById(R.id.service_bar);
		mActionBar.getTitleView().setText("服务协议");
		mActionBar.getBackImage().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initViews();
	}

	private void initViews() {
		text = (TextView) findViewById(R.id.service_text);
		// Adds 1.5 pixels and multiplies by 1.5, so each line is 1.5 times its normal height plus
		// 1.5 pixels.
		text.setLineSpacing(1.5f, 1.5f);
		try {
			InputStream is = getAssets().open("service_agreement.txt");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			// Collects every byte before decoding, so a two-byte GB2312 character split across two
			// 1024-byte reads is still decoded whole.
			while ((count = is.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			is.close();
			text.setText(new String(out.toByteArray(), "GB2312"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
