/*
 * Hosts the main screen: a fragment container under a bar of four tab buttons, showing either a
 * login fragment or the market fragment depending on the launch extra, the login state and the
 * global exit flag. Each new instance finishes the previously registered one, so XApplication
 * holds only one. Every tab click goes through onClick, which first recolours the tabs and then
 * swaps fragments, opens SlidingActivity for a result, opens a registration page in a browser, or
 * restarts the app in the other module. Two back presses within three seconds end the process.
 */
package com.xs.zybce;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xs.zybce.fragments.LoginFragment;
import com.xs.zybce.fragments.XMAnalysisMarketFragment;

import java.util.Date;

public class MainFragmentActivity extends FragmentActivity implements View.OnClickListener{
	private LinearLayout xm_bottom_tabs;
	private Button xm_market, xm_trade, xm_change_module, xm_create_account;
	private FragmentManager manager;
	private TextView xm_txt_leaguer, xm_txt_title;
	
	/**
	 * Time in epoch milliseconds of the last back press that showed the exit toast; it starts at
	 * 0, so the first press always shows the toast.
	 */
	private long mPreBackTime;
	/**
	 * Launch mode read from the intent extra "type": 0 shows the login fragment with the trade
	 * tab, and 1, the default when the extra is absent, shows the market fragment with the market
	 * tab.
	 */
	private int type = 1;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xm_main_fragment_activity);
        manager = getSupportFragmentManager();
        // Finishing the previously registered instance before registering this one keeps
        // XApplication pointing at a single live main screen, which is the one MarketFragment's
        // module switch finishes.
        if (XApplication.getInstance().getMainFragmentActivity() != null) {
        	XApplication.getInstance().getMainFragmentActivity().finish();
        }
        XApplication.getInstance().setMainFragmentActivity(this);
        
        // Views must be looked up before listeners are set and before the type branch below, which
        // touches xm_trade and xm_market.
        initViews();
        initListeners();
        
        if (getIntent() != null) {
        	type = getIntent().getIntExtra("type", 1);
        	// Any type other than 0 or 1 leaves the container empty and no tab highlighted until
        	// onResume runs.
        	if (type == 0) {
                managerFragment(new LoginFragment());
        		xm_trade.setSelected(true);
        		setBottomTextColor(R.id.xm_trade);
        	} else if (type == 1) {
        		loadFragment();
        		xm_market.setSelected(true);
        		setBottomTextColor(R.id.xm_market);
        	}
        }
    }
    
    /**
     * Replaces whatever fragment is in the container without adding to the back stack; onCreate,
     * onResume and the tab clicks all use it.
     */
    public void managerFragment(Fragment fragment){
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.xm_fragment_container, fragment);
		transaction.commit();
	}
    
    /**
     * Uses replace, so each call leaves one market fragment in the container.
     */
    private void loadFragment() {
    	FragmentTransaction transaction = manager.beginTransaction();
    	XMAnalysisMarketFragment xmAnalysisMarketFragment = new XMAnalysisMarketFragment();
    	transaction.replace(R.id.xm_fragment_container, xmAnalysisMarketFragment);
    	transaction.commit();
 	}
    
    /**
     * Highlights only the tab whose id matches: that button becomes selected and light blue, and
     * the other three become unselected and white. An id matching none of them leaves all four
     * white.
     */
    private void setBottomTextColor(int checkedId) {
    	xm_change_module.setSelected(checkedId == R.id.xm_change_module);
    	xm_change_module.setTextColor(checkedId == R.id.xm_change_module ? getResources().getColor(R.color.light_blue) : Color.WHITE);
    	xm_create_account.setSelected(checkedId == R.id.xm_create_account);
    	xm_create_account.setTextColor(checkedId == R.id.xm_create_account ? getResources().getColor(R.color.light_blue) : Color.WHITE);
    	xm_trade.setSelected(checkedId == R.id.xm_trade);
    	xm_trade.setTextColor(checkedId == R.id.xm_trade ? getResources().getColor(R.color.light_blue) : Color.WHITE);
    	xm_market.setSelected(checkedId == R.id.xm_market);
    	xm_market.setTextColor(checkedId == R.id.xm_market ? getResources().getColor(R.color.light_blue) : Color.WHITE);
    }
    
    private void initListeners() {
    	xm_change_module.setOnClickListener(this);
    	xm_create_account.setOnClickListener(this);
    	xm_trade.setOnClickListener(this);
    	xm_market.setOnClickListener(this);
	}
    
    @Override
	protected void onResume() {
		super.onResume();
		// This also runs right after onCreate, so it decides the shown fragment on every return:
		// the exit flag, which the module-switch dialogs set, forces the login fragment; otherwise
		// a logged-in trade session reloads the market fragment.
		if (XApplication.exit) {
			managerFragment(new LoginFragment());
        	xm_trade.setSelected(true);
    		setBottomTextColor(R.id.xm_trade);
		} else if (XApplication.getInstance().isLoginTrade) {
			setBottomTextColor(R.id.xm_market);
			loadFragment();
		}
	}

	private void initViews() {
    	xm_txt_leaguer = (TextView) findViewById(R.id.xm_txt_leaguer);
		
		xm_txt_title = (TextView) findViewById(R.id.xm_txt_title);
		
		xm_bottom_tabs = (LinearLayout) findViewById(R.id.xm_bottom_tabs);
    	xm_change_module = (Button) findViewById(R.id.xm_change_module);
    	xm_create_account = (Button) findViewById(R.id.xm_create_account);
    	xm_trade = (Button) findViewById(R.id.xm_trade);
    	xm_market = (Button) findViewById(R.id.xm_market);
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
    @Override
    public void onClick(View v) {
    	// The highlight moves before the action, so the tapped tab is marked even when the trade
    	// tab leaves for SlidingActivity.
    	setBottomTextColor(v.getId());
    	switch (v.getId()) {
    	case R.id.xm_trade:    		
    		// A logged-in trade session opens SlidingActivity for a result with request code 1024,
    		// which onActivityResult checks; otherwise the login fragment is shown in place.
    		if (XApplication.getInstance().isLoginTrade) {
    			Intent intent = new Intent();
    			intent.setClass(MainFragmentActivity.this, SlidingActivity.class);
    			startActivityForResult(intent, 1024);
    			overridePendingTransition(R.anim.activity_start, 0);
    		} else {
    			managerFragment(new LoginFragment());
    		}
    		break;
    	case R.id.xm_market:
    		managerFragment(new XMAnalysisMarketFragment());
    		break;
    	case R.id.xm_create_account:
            String url = "";
			// entryModule 0 opens a fixed registration address; any other value, including the -1
			// left by a module switch, uses the web_reg_real string resource.
			if (XApplication.entryModule == 0) {
            	url = "http://demo.trading.example/register/default?client=app";
            } else {
            	url = getString(R.string.web_reg_real);
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
    		break;
    	case R.id.xm_change_module:
    		// The label in the dialog depends only on whether entryModule is 0.
    		String targetModule = XApplication.entryModule == 0 ? "正式" : "模拟";
    		new AlertDialog.Builder(this)
				.setTitle("确认")
				.setMessage("确定要切换到 " + targetModule + " 服务吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Closes both screens, then clears the module and login state, sets the exit
					// flag and logs out before relaunching, so any main screen that resumes
					// afterwards shows the login fragment.
					MainFragmentActivity.this.finish();
					SlidingActivity slidingActivity = XApplication.getInstance().getSlidingActivity();
					if (slidingActivity != null) slidingActivity.finish();

					XApplication.entryModule = -1;
					XApplication.getInstance().isLoginTrade = false;
					XApplication.exit = true;
					XApplication.getInstance().logout();
					// Restart the app from its launcher activity
					Intent launchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
					// CLEAR_TOP brings an existing launcher activity to the top of its task and
					// closes the activities above it, instead of stacking a new copy.
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(launchIntent);
				}
    		})
    		.setNegativeButton("取消", null)
    		.create()
    		.show();
    		break;
    	}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// The process exits only when the child also returned data, so a plain back-out that
    	// returns null data keeps this screen.
    	if (requestCode == 1024 && resultCode == RESULT_CANCELED && data != null) {
    		finish();
    		System.exit(0);
    	}
    }

	@Override
	public void onBackPressed() {
		Date nowTime = new Date();
		long time = nowTime.getTime();
		// Example: a press at t shows the toast and stores t; a press at t+2000 is within 3000 ms
		// and exits; a press at t+3500 shows the toast again and restarts the window.
		if ((time - mPreBackTime) > 3000L) {
			XApplication.getInstance().showToast(getString(R.string.back_press_to_exit));
			mPreBackTime = time;
		} else {
			// Ends the whole process, not just this activity.
			System.exit(0);
		}
	}
	 
 }
