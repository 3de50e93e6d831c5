/*
 * Shows the bank account settings screen. onCreate sets the layout, initViews sets the title and
 * finds the back button, and initListeners lets that button finish the activity.
 */
package com.xs.zybce.accessMoney;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xs.zybce.R;

/**
 * 银行账户设置
 */
public class XMAccountSettings extends Activity implements View.OnClickListener{

	private TextView xm_title;
	private Button xm_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xm_account_settings);
		
		// initViews must run first because initListeners uses xm_back.
		initViews();
		initListeners();
	} 
	
	
	private void initListeners() {
		xm_back.setOnClickListener(this);
	}


	private void initViews() {
		xm_title = (TextView)this.findViewById(R.id.xm_title);
		xm_title.setText(R.string.xm_accounts_settings_title);
		xm_back = (Button)this.findViewById(R.id.xm_back);
		
	}


	@Override
	public void onClick(View v) {
		// Only the back button is registered, so any other id falls through.
		switch (v.getId()) {
		case R.id.xm_back:
			this.finish();
			break;

		default:
			break;
		}
		
	}

}
