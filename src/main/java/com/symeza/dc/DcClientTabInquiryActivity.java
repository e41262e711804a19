/*
 * Shows the inquiry tab's static layout and has no other state or behaviour.
 */
package com.symeza.dc;

import android.app.Activity;
import android.os.Bundle;

public class DcClientTabInquiryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dc_tab_inquiry);
	}

}
