/*
 * Shows the schedule tab by setting the dc_tab_schedule layout; it adds nothing beyond the base
 * Activity lifecycle.
 */
package com.symeza.dc;

import android.app.Activity;
import android.os.Bundle;

public class DcClientTabScheduleActivity extends Activity {
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_tab_schedule);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
