/*
 * Shows a static help page whose two images are set as view backgrounds in onCreate, and closes it
 * when the back button is tapped.
 */
package com.landedor.ui.single;

import android.os.Bundle;
import android.view.View;

import com.landedor.fenzu.ui.R;
import com.landedor.model.Task;
import com.landedor.ui.base.BaseActivity;

public class FAQActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq);
		this.findImageButtonById(R.id.userinfo_more_back).setOnClickListener(this);
		
		this.findImageViewById(R.id.faq_iv_image2).setBackgroundResource(R.drawable.faq_image2);
		this.findImageViewById(R.id.faq_iv_image1).setBackgroundResource(R.drawable.faq_image1);
	}
	
	@Override
	public void refresh(Task rst) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button is the only view given this listener, so it is the only case handled.
		case R.id.userinfo_more_back:
			this.finish();
			break;
		}
	}
}
