/*
 * Shows the signed accounts held in a list shared through XApplication and opens the sign or
 * unsign screen for a tapped row. Each time the fragment resumes, it adds a socket listener to the
 * trade connection and sends a query. If no pay-port messages are cached it queries them first,
 * otherwise it queries the signed accounts directly. The pay-port reply fills XApplication's
 * pay-message list and then sends the signed-account query. That reply refills the shared account
 * list and refreshes the adapter. The adapter binds rows from that same list and takes port names
 * from the pay-message list, so names appear only once pay-port messages have arrived.
 */
package com.xs.zybce;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.xs.zybce.datas.QueryPayMessageData;
import com.xs.zybce.datas.SignApplyControl;
import com.xs.zybce.datas.SigndInfoData;
import com.xs.zybce.interfaces.SocketEventListener;
import com.xs.zybce.stream.Event;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the signed accounts held in XApplication and opens the sign or unsign screen for a tapped
 * row. Server replies reach it through mSocketListener on the trade connection.
 */
public class SignFragment extends SherlockFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Opens the left sliding menu, which needs the host activity to be a SlidingActivity because
	 * onClick casts it.
	 */
	private ImageButton main_menu;
	private TextView main_title;
	private View view;
	private ListView wt_signs;
	private TextView wt_sign;
	/**
	 * Created in onCreateView and null until then; the listener's reply handling checks for that
	 * null before refreshing.
	 */
	private SignInfoAdapter signInfoAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		view = inflater.inflate(R.layout.sign_fragment, container, false);
		signInfoAdapter = new SignInfoAdapter();
		initViews();
		initListeners();
		// The dialog stays up until a query reply arrives; each QUERYSIGNRES branch dismisses it,
		// and a usable pay-port reply leaves it up for the signed-account query that follows.
		XApplication.getInstance().showProgressDialog(getActivity());
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The listener was already removed in onPause; removing it again here leaves the
		// connection without it in either case.
		XApplication.getInstance().getTradeConnection()
				.removeSocketEventHandler(mSocketListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// mSocketListener is added here and removed in onPause, so replies are handled only while the fragment
		// is resumed.
		XApplication.getInstance().getTradeConnection()
				.addSocketEventHandler(mSocketListener);

		// An empty pay-message cache means port names can't be shown yet, so pay ports are fetched
		// first and their reply sends the signed-account query; otherwise only the accounts are
		// re-queried.
		if (XApplication.getInstance().getPayMessageDatas().isEmpty()) {
			SignApplyControl applyControl = new SignApplyControl();
			applyControl.queryPayMessages(getActivity());
		} else {
			SignApplyControl applyControl = new SignApplyControl();
			applyControl.querySignd(getActivity());
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		XApplication.getInstance().getTradeConnection()
				.removeSocketEventHandler(mSocketListener);
	}

	private void initViews() {
		main_menu = (ImageButton) view.findViewById(R.id.main_menu);
		main_title = (TextView) view.findViewById(R.id.main_title);
		wt_signs = (ListView) view.findViewById(R.id.wt_signs);
		wt_sign = (TextView) view.findViewById(R.id.wt_sign);

	}

	/**
	 * Must run after initViews, since every view field it uses is null until then.
	 */
	private void initListeners() {
		main_menu.setOnClickListener(this);
		wt_signs.setOnItemClickListener(this);
		wt_sign.setOnClickListener(this);
		wt_signs.setAdapter(signInfoAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_menu:
			SlidingActivity act = (SlidingActivity) getActivity();
			act.showLeftMenu();
			break;

		case R.id.wt_sign:
			// Opens ApplySignActivity with no signInfo extra, unlike a row tap, which passes the
			// tapped account.
			Intent intent = new Intent();
			intent.setClass(getActivity(), ApplySignActivity.class);
			startActivity(intent);
			break;
		}

	}

	/**
	 * Created with the fragment instance and registered only from onResume, so replies that arrive
	 * while paused are not handled.
	 */
	private SocketEventListener mSocketListener = new SocketEventListener() {

		@Override
		public void onTextMessage(JSONObject payload) {
			try {
				// getString throws JSONException when a key is missing, and the outer catch then
				// ends handling of this reply.
				String event = payload.getString("event");
				String ret = payload.getString("retCode");
				String message = payload.getString("message");
				XApplication app = XApplication.getInstance();
				// 2102: signed accounts, 2104: payment ports
				if (Event.QUERYSIGNRES.equals(event)) {
					// compareTo returning 0 means retCode is exactly "0"; any other code shows the
					// server's message instead.
					if (ret.compareTo("0") == 0) {
						JSONObject data = payload.optJSONObject("data");
						if (data == null) {
							app.dismissProgressDialog();
							app.showToast(getString(R.string.wt_nu_data_message));
							return;
						}
						JSONArray children = data.optJSONArray("children");
						if (children == null) {
							app.dismissProgressDialog();
							app.showToast(getString(R.string.wt_nu_data_message));
							return;
						}
						ArrayList<SigndInfoData> infoDatas = XApplication
								.getInstance().getSignInfoDatas();
						// The shared list is emptied before refilling, so a reply with three
						// children leaves exactly three accounts and none from earlier replies.
						infoDatas.clear();
						for (int i = 0; i < children.length(); i++) {
							SigndInfoData infoData = new SigndInfoData();
							// A child that is not an object throws here and aborts the loop
							// through the outer catch, leaving the list partly filled and the
							// dialog up.
							JSONObject jsonObject = children.getJSONObject(i);
							// optString yields an empty string for a missing key, so absent fields
							// become "" rather than null.
							infoData.setInfoIDCard(jsonObject
									.optString("infoIDCard"));
							infoData.setPayAccount(jsonObject
									.optString("payAccount"));
							infoData.setPayPortId(jsonObject
									.optString("payPortId"));
							infoData.setPayAccessType(jsonObject
									.optString("payAccessType"));
							infoData.setPayAccountName(jsonObject
									.optString("payAccountName"));
							infoData.setInfoIDType(jsonObject
									.optString("infoIDType"));
							infoDatas.add(infoData);

						}

						app.dismissProgressDialog();
						// mSocketListener is a field initializer and can run before onCreateView has built the
						// adapter.
						if (signInfoAdapter != null) {
							signInfoAdapter.notifyDataSetChanged();
						}
					} else {
						app.dismissProgressDialog();
						app.showToast(message);
					}
				} else if (Event.QUERYPAYMESSAGERES.equals(event)) {

					ArrayList<QueryPayMessageData> payMessageDatas = app
							.getPayMessageDatas();
					// Cleared before the reply is checked, so even a reply with no data empties
					// the cache, and the next onResume queries pay ports again.
					payMessageDatas.clear();

					// opt returns null for a missing key, which the next check handles; a
					// non-object value would fail the cast.
					JSONObject data = (JSONObject) payload.opt("data");

					if (data == null) {
						app.dismissProgressDialog();
						app.showToast(getString(R.string.wt_nu_data_message));
					} else {
						JSONArray children = data.optJSONArray("children");
						if (children != null) {
							for (int i = 0; i < children.length(); i++) {
								QueryPayMessageData payMessageData = new QueryPayMessageData();
								JSONObject jsonObject;
								// This per-child try skips a malformed child and keeps the rest,
								// unlike the account loop above.
								try {
									jsonObject = children.getJSONObject(i);
									payMessageData.setCleanType(jsonObject
											.optString("cleanType"));
									payMessageData
											.setPayPortPipesId(jsonObject
													.optString("payPortPipesId"));
									// optInt gives 0 when payPortId is missing or not a number,
									// and setDatas compares this int against the account's parsed
									// port id.
									payMessageData.setPayPortId(jsonObject
											.optInt("payPortId"));
									payMessageData
											.setCurrencyCode(jsonObject
													.optString("currencyCode"));
									payMessageData.setPayPortName(jsonObject
											.optString("payPortName"));
									payMessageData.setPayPortPipesName(jsonObject
											.optString("payPortPipesName"));
									payMessageData.setPayPortCode(jsonObject
											.optString("payPortCode"));

									payMessageDatas.add(payMessageData);

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
							// The dialog is not dismissed here; the signed-account reply that
							// follows dismisses it.
							SignApplyControl applyControl = new SignApplyControl();
							applyControl.querySignd(getActivity());
						} else {
							app.dismissProgressDialog();
							app.showToast(getString(R.string.wt_nu_data_message));
						}

					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onRawTextMessage(byte[] payload) {

		}

		@Override
		public void onOpen() {

		}

		@Override
		public void onClose(int code, String reason) {

		}

		@Override
		public void onBinaryMessage(byte[] payload) {

		}

	};

	/**
	 * Backs the ListView with the shared account list, so notifyDataSetChanged after the listener
	 * refills that list is enough to redraw.
	 */
	public class SignInfoAdapter extends BaseAdapter {
		/**
		 * Holds the holder of the row being bound; getView sets it before setDatas reads it, so
		 * the two must run in that order.
		 */
		private HolderView mHolderView;
		/**
		 * This is the same list instance that XApplication and mSocketListener use, not a copy.
		 */
		private ArrayList<SigndInfoData> infoDatas = XApplication.getInstance()
				.getSignInfoDatas();

		private void make() {
			ArrayList<SigndInfoData> tem = new ArrayList<>();
			String userInfo = "";
			String bankCard = "";
			if (userInfo.equals("") || bankCard.equals("")) {
				return;
			}

			for (int i = 0; i < infoDatas.size(); i++) {
				if (!(infoDatas.get(i).getInfoIDCard().equals(userInfo) && infoDatas
						.get(i).getPayAccount().equals(bankCard))) {
					tem.add(infoDatas.get(i));
				}
			}

			infoDatas.clear();
			infoDatas = (ArrayList<SigndInfoData>) tem.clone();

		}

		/**
		 * Reads the shared list at the given position, which must be below getCount or the list
		 * throws.
		 */
		public String getPayPortId(int position) {

			return infoDatas.get(position).getPayPortId();
		}

		@Override
		public int getCount() {

			return infoDatas.size();
		}

		public String getPayAccessType(int position) {
			return infoDatas.get(position).getPayAccessType();

		}

		@Override
		public Object getItem(int position) {

			return infoDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids are not stable when the list is refilled.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its HolderView in the tag, so findViewById runs once per
			// inflated row.
			if (convertView == null) {
				mHolderView = new HolderView();

				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.sign_info, null);
				mHolderView.wt_bank_account_name = (TextView) convertView
						.findViewById(R.id.wt_bank_account_name);
				mHolderView.wt_bank_id = (TextView) convertView
						.findViewById(R.id.wt_bank_id);
				mHolderView.wt_bank_name = (TextView) convertView
						.findViewById(R.id.wt_bank_name);
				mHolderView.wt_sign_user_id = (TextView) convertView
						.findViewById(R.id.wt_sign_user_id);
				mHolderView.wt_sign_bank_name = (TextView) convertView
						.findViewById(R.id.wt_sign_bank_name);
				mHolderView.wt_sign_status = (TextView) convertView
						.findViewById(R.id.wt_sign_status);
				convertView.setTag(mHolderView);
			} else {
				mHolderView = (HolderView) convertView.getTag();
			}
			// Called on both fresh and recycled rows, so every field must be reset there to avoid
			// showing a previous row's text.
			setDatas(position);
			return convertView;
		}

		/**
		 * Binds one account into mHolderView: account name and number, port name from the
		 * pay-message list, status from payAccessType, and ID card.
		 */
		private void setDatas(int position) {
			SigndInfoData signdInfoData = infoDatas.get(position);
			mHolderView.wt_bank_account_name.setText(signdInfoData
					.getPayAccountName());
			mHolderView.wt_bank_id.setText(signdInfoData.getPayAccount());

			// Every port is scanned. If several share the payPortId, the last one's name wins.
			// With no match, both name views are left empty, as is a status other than 1 or 2.
			mHolderView.wt_bank_name.setText("");
			mHolderView.wt_sign_bank_name.setText("");
			mHolderView.wt_sign_status.setText("");
			for (int i = 0; i < XApplication.getInstance()
					.getPayMessageDatas().size(); i++) {
				// The account's payPortId must be a decimal integer string; parseInt throws
				// NumberFormatException for "" or other text. For example, "12" matches a pay
				// message whose payPortId is 12.
				if (XApplication.getInstance().getPayMessageDatas().get(i)
						.getPayPortId() == Integer.parseInt(signdInfoData
						.getPayPortId())) {
					mHolderView.wt_bank_name.setText(XApplication
							.getInstance().getPayMessageDatas().get(i)
							.getPayPortName());
					mHolderView.wt_sign_bank_name.setText(XApplication
							.getInstance().getPayMessageDatas().get(i)
							.getPayPortName());
				}

			}
			// A payAccessType of "1" shows unsigned and "2" shows signed.
			if ("1".equals(signdInfoData.getPayAccessType())) {
				mHolderView.wt_sign_status.setText(R.string.wt_unsgin);
			} else if ("2".equals(signdInfoData.getPayAccessType())) {
				mHolderView.wt_sign_status.setText(R.string.wt_signed);
			}
			// The ID card number is shown as received, without formatting.
			mHolderView.wt_sign_user_id.setText(signdInfoData.getInfoIDCard());

		}

		/**
		 * Caches the six TextViews of one sign_info row so that getView looks them up once per
		 * inflated row.
		 */
		public class HolderView {
			public TextView wt_bank_name;
			public TextView wt_bank_account_name;
			public TextView wt_sign_bank_name;
			public TextView wt_sign_status;
			public TextView wt_sign_user_id;
			public TextView wt_bank_id;

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// Both lookups go through the list's adapter and read the same shared list at the tapped
		// position.
		String payPortId = ((SignInfoAdapter) parent.getAdapter())
				.getPayPortId(position);
		String payAccessType = ((SignInfoAdapter) parent.getAdapter())
				.getPayAccessType(position);
		ArrayList<SigndInfoData> infoDatas = XApplication.getInstance()
				.getSignInfoDatas();
		SigndInfoData account = null;

		// The tapped row's account is taken, at its position in the shared list, so that of
		// several accounts at one port the tapped one is used.
		for (int i = 0; i < infoDatas.size(); i++) {
			if (payPortId != null) {
				if (payPortId.equals(infoDatas.get(i).getPayPortId()) && i == position) {
					account = infoDatas.get(i);
				}
			}
		}
		// No account is found when the row's payPortId is null, and the user only gets a no-data
		// toast.
		if (account == null) {
			XApplication.getInstance().showToast(R.string.wt_nu_data_message);
		} else {
			// Only name, account, ID card and port id are passed on; payAccessType picks the
			// target screen instead of travelling in the JSON.
			JSONObject signInfo = new JSONObject();

			try {
				signInfo.put("payAccountName", account.getPayAccountName());
				signInfo.put("payAccount", account.getPayAccount());
				signInfo.put("infoIDCard", account.getInfoIDCard());
				signInfo.put("payPortId", account.getPayPortId());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A status of "1" (unsigned) opens the sign screen and "2" (signed) opens the unsign
			// screen, matching the labels setDatas shows.
			if ("1".equals(payAccessType)) {
				intent.setClass(getActivity(), ApplySignActivity.class);
				intent.putExtra("signInfo", signInfo.toString());
			} else if ("2".equals(payAccessType)) {
				intent.setClass(getActivity(), ApplyUnSignActivity.class);
				intent.putExtra("signInfo", signInfo.toString());
			}
			getActivity().startActivity(intent);
		}

	}
}
