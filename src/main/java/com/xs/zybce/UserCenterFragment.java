/*
 * Fills the right-hand menu with the login name and a two-row CommonListAdapter list, and acts as
 * that list's click listener to open the matching screen.
 */
package com.xs.zybce;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The right menu of SlidingActivity: the logged-in account, and rows that open the change-password
 * dialog and the risk page.
 */
public class UserCenterFragment extends SherlockFragment implements AdapterView.OnItemClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.user_center, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are found through the activity, so this work waits for onActivityCreated, when the
		// fragment's layout is attached.
		TextView name = (TextView)getActivity().findViewById(R.id.user_name);
		name.setText(XApplication.getInstance().getLoginName());

		List<CommonListAdapter.CommonData> rows = new ArrayList<CommonListAdapter.CommonData>();
		rows.add(new CommonListAdapter.CommonData(R.drawable.acc, getString(R.string.change_password)));
		rows.add(new CommonListAdapter.CommonData(R.drawable.notic, getString(R.string.risk_title)));
		ListView list = (ListView)getActivity().findViewById(R.id.user_center_list);
		list.setAdapter(new CommonListAdapter(getActivity(), rows));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row order matters: position 0 is the change-password row added first and any other
		// position opens the risk page, so adding rows means changing this test.
		if (position == 0) {
			new ChangePasswordDlg(getActivity()).show();
		} else {
			startActivity(new Intent(getActivity(), RiskActivity.class));
		}
	}
}
