/*
 * Shows the static risk screen and closes it when the back button is pressed.
 */
package com.xs.zybce;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class RiskActivity extends BaseActivity {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_risk);
		
		ImageButton back_menu = (ImageButton)this.findViewById(R.id.back_menu);
		
		back_menu.setOnClickListener(new View.OnClickListener() {	
            public void onClick(View v) {
            	// RiskActivity.this is needed because inside the listener a plain this refers to
            	// the listener, not the activity.
            	RiskActivity.this.finish();
            }
        });
	}
}
