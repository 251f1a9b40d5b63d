/*
 * Shows the about-us screen. It reuses the service agreement layout, puts the about_us string in
 * the action bar title, and closes the screen when the back image is tapped. initViews then fills
 * the text view with the aboutus.txt asset.
 */
package com.melsadex.join.minibay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsadex.join.minibay.widget.ActionBar;

import java.io.IOException;
import java.io.InputStream;

public class AboutMinibayActivity extends Activity {
	ActionBar mActionBar;
	TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_agreement);
		mActionBar=(ActionBar) findViewById(R.id.service_bar);
		mActionBar.getTitleView().setText(getResources().getString(R.string.about_us));
		mActionBar.getBackImage().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initViews();
	}
	
	private void initViews(){
		text=(TextView) findViewById(R.id.service_text);
		// The first argument adds 1.5 pixels of extra spacing and the second multiplies line
		// height by 1.5.
		text.setLineSpacing(1.5f, 1.5f);
		try {
			InputStream is=getAssets().open("aboutus.txt");
			// The buffer is sized from available(), filled by a single read and decoded as GB2312.
			// If an IOException occurs, the stack trace is printed and the text view stays
			// unchanged.
			int size=is.available();
			byte[] buffer=new byte[size];
			is.read(buffer);
			is.close();
			String s=new String(buffer,"GB2312");
			text.setText(s);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}


}
