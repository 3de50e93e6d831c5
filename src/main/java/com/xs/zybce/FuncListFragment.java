/*
 * A side-menu fragment that fills the activity's left_drawer list from the menu_array strings and
 * a matching icon table. On a tap, it builds the fragment for that position and hands it to the
 * host SlidingActivity to show as content.
 */
package com.xs.zybce;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.List;

public class FuncListFragment extends SherlockFragment implements AdapterView.OnItemClickListener {

	private ListView mMainMenuList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.func_list, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String[] menuTitles = getResources().getStringArray(R.array.menu_array);
		// Icons pair with menu_array by index, so the string array may hold at most eight entries,
		// or the loop below reads past this array. Two rows share the close_bill icon.
		int[] menuImgs = {
				R.drawable.limit_bill,
				R.drawable.acc,
				R.drawable.list_bullets,
				R.drawable.quotation,
				R.drawable.limit_list,
				R.drawable.close_bill,
				R.drawable.close_bill,
				R.drawable.notic
				};
		List<CommonListAdapter.CommonData> menuData = new ArrayList<CommonListAdapter.CommonData>();
		for(int i = 0; i<menuTitles.length; i++) {
			menuData.add(new CommonListAdapter.CommonData(menuImgs[i], menuTitles[i]));
		}
		
        mMainMenuList = (ListView)getActivity().findViewById(R.id.left_drawer);
        // When the host layout has no left_drawer, no adapter or listener is set and the title is
        // left unchanged.
        if(mMainMenuList != null) {
        	CommonListAdapter adapter = new CommonListAdapter(getActivity(), menuData);
        	mMainMenuList.setAdapter(adapter);
        	mMainMenuList.setOnItemClickListener(this);
        	TextView title = (TextView)getActivity().findViewById(R.id.main_menu_title);
        	title.getPaint().setFakeBoldText(true);
        }
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Fragment newContent = null;
		// Positions must match the order of menu_array. Positions outside 0 to 7 leave newContent
		// null, and the tap does nothing.
		switch(position) {
		case 0:
			newContent = new MarketFragment();
			break;
			
		case 1:
			newContent = new AccountFragment();
			break;
			
		case 2:
			newContent = new ChiCangDetailFragment();
			break;
			
		case 3:
			newContent = new TouCunFragment();
			break;
			
		case 4:
			newContent = new XianJiaFragment();
			break;
			
		case 5:
			newContent = new PingCangFragment();
			break;
		
		case 6:
			newContent = new SignFragment();
			break;
			
		case 7:
			newContent = new NotificationFragment();
			break;
		}
		if (newContent != null)
			switchFragment(newContent);
	}

	private void switchFragment(Fragment fragment) {
		// The host activity must be a SlidingActivity, which swaps in the new content fragment.
		SlidingActivity act = (SlidingActivity)getActivity();
		act.switchContent(fragment);
	}
}
