/*
 * Shows a withdrawal request screen for the trader passed in the "tradeName" extra and keeps it in
 * step with the trade connection it listens to. onCreate binds the views and sends an account
 * query. Its GetAccountR reply picks one account entry, stores its accId, works out the
 * withdrawable amount and passes it through the handler to the amount label. Tapping the apply
 * button checks the typed amount against that label and hands an AccessMoneyData to
 * AccessMoneyControl. The ACCESSMONEYRES reply shows the server message and, on retCode "0",
 * clears the inputs and queries the account again so the label is refreshed.
 */
package com.xs.zybce.accessMoney;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.xs.zybce.R;
import com.xs.zybce.XApplication;
import com.xs.zybce.XConnection;
import com.xs.zybce.charts.Arith;
import com.xs.zybce.datas.AccessMoneyData;
import com.xs.zybce.interfaces.SocketEventListener;
import com.xs.zybce.stream.Event;
import com.xs.zybce.stream.Operation;

import control.AccessMoneyControl;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 银证转账_出金申请
 *
 * */
public class XMOutMoneyApply extends Activity implements View.OnClickListener, SocketEventListener {

    private String tradeName = "";//交易员用户名
    private Button xm_back; //返回
    private TextView xm_title;//标题
    private TextView wt_out_trade_name;//交易员用户名
    private EditText xm_money;//      提领金额
    private EditText xm_money_password;//    委托密码
    private EditText xm_bank_password;    //银行密码
    private TextView xm_account_money;    //可出金额
    private Button wt_out_money_btn;     //出金申请

    /**
     * Created with the activity, so handleMessage runs on that thread's looper. onTextMessage
     * posts the withdrawable amount here with what 0 instead of setting the label itself, whatever
     * thread delivers the socket message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    String str = (String) msg.obj;
                    // onClick parses this text as the upper limit for the requested amount, so it
                    // must stay a plain number.
                    xm_account_money.setText(""+(Arith.round(str, 2)));//取小数点后2位
                    xm_account_money.postInvalidate();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the layout is set, so every trade-connection message reaches
        // onTextMessage, including the replies to the requests sent below. onDestroy removes it,
        // also after an early finish.
        XApplication.getInstance().getTradeConnection().addSocketEventHandler(this);
        setContentView(R.layout.xm_out_money_apply);

        Intent intent = getIntent();
        // A null intent leaves tradeName as the empty string and the screen carries on. A missing
        // or empty extra closes the screen before any view is bound or any query is sent.
        if(intent != null){
            tradeName = intent.getStringExtra("tradeName");
            if(tradeName == null){
                finish();
                return;
            }
            if(tradeName.equals("")){
                finish();
                return;
            }
        }


        initViews();
        initListeners();
        // Comes after initViews because its reply writes to xm_account_money and calls clear().
        accountApply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XApplication.getInstance().getTradeConnection().removeSocketEventHandler(this);
    }

    /**
     * Sends a GetAccount command with action Query over the trade connection and shows a progress
     * dialog on the main fragment activity. The result comes back as GetAccountR in onTextMessage.
     * On a JSONException the error is only printed and nothing is sent.
     */
    private void accountApply() {


        XApplication app = XApplication.getInstance();
        XConnection tradeConnection = app.getTradeConnection();
        try {
            app.showProgressDialog(app.getMainFragmentActivity());
            JSONObject cmd = app.getBaseCMD(Event.GetAccount);
            JSONObject eventData = app.getBaseEventData();
            // eventData is put into cmd before action is set. org.json keeps the object itself, so
            // the later put still reaches the sent command.
            cmd.put("data", eventData);
            eventData.put("action", Operation.Query);
            tradeConnection.sendData(cmd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除输入框
     */
    private void clear() {
        xm_money.setText("");
        xm_money_password.setText("");
        xm_bank_password.setText("");
    }

    private void initListeners() {
        xm_back.setOnClickListener(this);
        wt_out_money_btn.setOnClickListener(this);
    }

    private void initViews() {

        xm_account_money = (TextView) findViewById(R.id.xm_account_money);
        wt_out_money_btn = (Button) findViewById(R.id.wt_out_money_btn);
        xm_money = (EditText) findViewById(R.id.xm_money);
        xm_money_password = (EditText) findViewById(R.id.xm_money_password);
        xm_bank_password = (EditText) findViewById(R.id.xm_bank_password);
        wt_out_trade_name = (TextView) findViewById(R.id.wt_out_trade_name);
        wt_out_trade_name.setText(tradeName);
        xm_title = (TextView) findViewById(R.id.xm_title);
        xm_title.setText(R.string.xm_out_money_title);
        xm_back = (Button) findViewById(R.id.xm_back);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.xm_back:

                finish();
                break;
            case R.id.wt_out_money_btn://点击转账
                // Greys the button out for 2000 ms to absorb repeated taps. The delayed runnable
                // turns it back on whether the checks below pass or fail.
                wt_out_money_btn.setEnabled(false);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wt_out_money_btn.setEnabled(true);
                    }
                }, 2000);

                XApplication app = XApplication.getInstance();
                // An amount without a digit, such as a lone ".", counts as none.
                if (xm_money.getText().toString().trim().replace(".", "").equals("")) {
                    app.showToast(R.string.out_money_is_none);
                    return;
                } else if (xm_money.getText().toString().trim().indexOf(".") > -1 && (xm_money.getText().toString().trim().length() - xm_money.getText().toString().trim().indexOf(".")) > 3) {
                    app.showToast(R.string.out_money_too_long);
                    return;
                } else if (Double.parseDouble(xm_money.getText().toString().trim()) > Double.parseDouble(xm_account_money.getText().toString().trim())) {
                    app.showToast(getString(R.string.wt_access_money_big));
                    return;
                } else if ((xm_money != null) && (xm_money.getText().toString().trim().equals("") || xm_money.getText().toString().trim().equals("0"))) {
                    app.showToast(getString(R.string.wt_money_no_null));
                    return;
                } else if ((xm_money_password != null) && (xm_money_password.getText().toString().trim().equals("") || xm_money_password.getText().toString().trim().equals("0"))) {
                    app.showToast(getString(R.string.wt_money_pwd_no_null));
                    return;
                } else {


                    app.showProgressDialog(this);
                    AccessMoneyControl accessMoneyControl = new AccessMoneyControl();
                    AccessMoneyData accessMoneyData = new AccessMoneyData();
                    // Type "2" marks a transfer out. The amount and passwords go in as trimmed
                    // text. The reply this screen handles is ACCESSMONEYRES in onTextMessage.
                    accessMoneyData.setAmType("2");//转出
                    accessMoneyData.setAmChange(xm_money.getText().toString().trim());//转账金额
                    accessMoneyData.setPwd(xm_money_password.getText().toString().trim());//委托密码
                    accessMoneyData.setBankPwd(xm_bank_password.getText().toString().trim());//银行密码
                    accessMoneyData.setChangeDate(XApplication.getInstance().getCurrentTime());//转账时间
                    accessMoneyControl.accessMoney(this, accessMoneyData);

                    break;
                }
        }

    }

    /**
     * Connection open/close and byte messages need no handling here. Only JSON text replies are
     * acted on.
     */
    @Override
    public void onOpen() {

    }

    @Override
    public void onClose(int code, String reason) {

    }

    /**
     * Handles the two replies this screen asks for. It ignores other events and any reply arriving
     * while the activity is finishing, so no dialog or view of a closing screen is touched.
     */
    @Override
    public void onTextMessage(JSONObject payload) {

        XApplication app = XApplication.getInstance();
        String event = payload.optString("event");
        String retCode = payload.optString("retCode");
        String message = null;
        try {
            // A reply without a "message" key leaves message null. Each branch turns that into
            // empty toast text.
            message = payload.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (event.equals(Event.ACCESSMONEYRES) && !isFinishing()) {
            app.dismissProgressDialog();
            if (message == null)
                message = "";
            app.showToast(message);
            // On success the inputs are emptied and the account is queried again. The new dialog
            // stays up until the GetAccountR reply dismisses it.
            if ("0".equals(retCode)) {
                clear();
                accountApply();
                app.showProgressDialog(this, getString(R.string.wt_apply_account_money));
            }
        } else if (event.compareTo(Event.GetAccountR) == 0 && !isFinishing()) {
            // A non-zero retCode shows the server message and leaves the shown amount unchanged.
            if (!"0".equals(retCode)) {
                app.dismissProgressDialog();
                if (message == null)
                    message = "";
                app.showToast(message);
            } else {

                JSONObject data;

                try {
                    data = payload.getJSONObject("data");
                    final JSONArray jsonArray = data.getJSONArray("children");


                    JSONObject jObject;

                    // Takes the first entry with a non-empty tradeModel whose tradeMarketId is "1"
                    // or whose tradeMarketName equals the fixed market name, then stops. If none
                    // matches, the label keeps its old text.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jObject = jsonArray.getJSONObject(i);

                        String tradeModel = jObject.optString("tradeModel");
                        String tradeMarketId = jObject.optString("tradeMarketId");
                        String tradeMarketName = jObject.optString("tradeMarketName");

                        if (tradeModel != null) {
                            if (tradeModel.equals("")) {
                                continue;
                            } else if (tradeMarketId.equals("1") || tradeMarketName.equals("中原大宗")) {
                                //accId
                                int accid = jObject.getInt("accId");
                                app.setCurrentACCID(accid);

                                String amWithdrawable = jObject.optString("amWithdrawable");
                                Double profitDyn = Double.valueOf(jObject.optString("profitDyn"));
                                // A loss lowers the amount: amWithdrawable "1000" with profitDyn
                                // -150.5 gives 849.5, formatted as "849.50". A zero or positive
                                // profitDyn leaves the server string as it is.
                                if (profitDyn < 0) {
                                    amWithdrawable = Double.valueOf(jObject.optString("amWithdrawable")) + profitDyn + "";
                                    // Locale.US keeps "." as the decimal separator, which the
                                    // Double.parseDouble in onClick expects.
                                    DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                                    amWithdrawable = decimalFormat.format(Double.valueOf(amWithdrawable));
                                }

                                Message msg = handler.obtainMessage();
                                msg.what = 0;
                                if (amWithdrawable == null)
                                    amWithdrawable = "0";
                                msg.obj = amWithdrawable;
                                handler.sendMessage(msg);
                                break;
                            }
                        }
                    }

                    // Reached after the loop whether or not an entry matched.
                    app.dismissProgressDialog();
                    clear();

                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    @Override
    public void onRawTextMessage(byte[] payload) {

    }

    @Override
    public void onBinaryMessage(byte[] payload) {

    }

}
