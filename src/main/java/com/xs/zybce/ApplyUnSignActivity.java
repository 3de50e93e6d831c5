/*
 * Screen for cancelling a payment-channel signing. It shows the account holder, card and ID
 * numbers that arrive as a JSON string in the signInfo extra, and finds the matching channel name
 * in the application's cached pay-port list. It then sends the cancellation with the entered
 * passwords through SignApplyControl.unSign. The screen registers on the trade connection in
 * onCreate and unregisters in onDestroy. For that whole lifetime, the APPLYUNSIGNRES reply reaches
 * onTextMessage, which either closes the screen on retCode "0" or shows the server's message.
 */
package com.xs.zybce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.xs.zybce.datas.QueryPayMessageData;
import com.xs.zybce.datas.SignApplyControl;
import com.xs.zybce.interfaces.SocketEventListener;
import com.xs.zybce.stream.Event;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/*解约界面*/
public class ApplyUnSignActivity extends Activity implements View.OnClickListener,
        SocketEventListener {
    private Button xm_back;// 返回进入主界面
    private TextView xm_title, wt_bank_name_port;// 获取目前所处在哪个界面
    private Button wt_send_un_sign;
    private TextView wt_accountName, wt_bankCard, wt_infoCard;
    private EditText wt_moneyPWD, wt_bankPWD;
    /**
     * Pay-port id read from signInfo. If parsing throws before it is read, it stays empty and the
     * empty id is what unSign receives.
     */
    private String payPortId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is built. The matching removal is in onDestroy, not
        // onPause, so replies still reach this screen while another one covers it.
        XApplication.getInstance().getTradeConnection()
                .addSocketEventHandler(this);
        setContentView(R.layout.apply_un_sign);
        initViews();
        initListeners();
        initDatas();
    }

    private void initViews() {
        xm_back = (Button) findViewById(R.id.xm_back);
        xm_title = (TextView) findViewById(R.id.xm_title);
        xm_title.setText(R.string.wt_apply_un_sign);
        wt_bank_name_port = (TextView) findViewById(R.id.wt_bank_name_port);
        wt_send_un_sign = (Button) findViewById(R.id.wt_send_un_sign);

        wt_accountName = (TextView) findViewById(R.id.wt_accountName);
        wt_bankCard = (TextView) findViewById(R.id.wt_bankCard);
        wt_infoCard = (TextView) findViewById(R.id.wt_infoCard);
        wt_moneyPWD = (EditText) findViewById(R.id.wt_moneyPWD);
        wt_bankPWD = (EditText) findViewById(R.id.wt_bankPWD);

    }

    private void initListeners() {
        xm_back.setOnClickListener(this);
        wt_send_un_sign.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initDatas() {
        final XApplication app = XApplication.getInstance();
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        JSONObject obj = null;
        try {
            // Each field is read with getString, which throws on a missing key. The catch then
            // leaves every later field unset; for example, a missing infoIDCard also leaves
            // payPortId empty.
            obj = new JSONObject(intent.getStringExtra("signInfo"));
            wt_accountName.setText(obj.getString("payAccountName"));
            wt_bankCard.setText(obj.getString("payAccount"));
            wt_infoCard.setText(obj.getString("infoIDCard"));
            payPortId = obj.getString("payPortId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<QueryPayMessageData> payMessageData = app
                .getPayMessageDatas();
        // With no cached channels, the bank label keeps its layout default.
        if (payMessageData.isEmpty()) {
            return;
        }
        // The stored id is compared with each cached channel's id as text. Every match overwrites
        // the label, so with duplicate ids the last match wins, and that channel object is kept as
        // the label's tag.
        for (int i = 0; i < payMessageData.size(); i++) {
            if (null != payPortId
                    && payPortId.equals(String.valueOf(payMessageData.get(i)
                    .getPayPortId()))) {
                wt_bank_name_port.setText(payMessageData.get(i)
                        .getPayPortPipesName()
                        + "-"
                        + payMessageData.get(i).getPayPortName());
                wt_bank_name_port.setTag(payMessageData.get(i));
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        XApplication.getInstance().getTradeConnection().removeSocketEventHandler(this);
    }

    /**
     * On API level 10 and below, the field's input type is cleared. Later levels hide the window's
     * soft keyboard and call setShowSoftInputOnFocus(false) by reflection, and any reflection
     * failure is only printed.
     */
    public void hideSoftInput(Context context, EditText editText) {
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            ((Activity) context).getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;

                setShowSoftInputOnFocus = cls.getMethod(
                        "setShowSoftInputOnFocus", new Class[]{boolean.class});
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onOpen() {

    }

    @Override
    public void onClose(int code, String reason) {

    }

    @Override
    public void onTextMessage(JSONObject payload) {
        if (isFinishing()) {
            return;
        }
        String eventId = payload.optString("event");
        String retCode = payload.optString("retCode");

        // Only the cancellation reply is handled here; other trade events routed to this screen
        // are ignored.
        if (Event.APPLYUNSIGNRES.equals(eventId)) {
            if (isFinishing()) {
                return;
            }
            final XApplication app = XApplication.getInstance();
            // The progress dialog is dismissed for both success and failure.
            app.dismissProgressDialog();
            // A retCode of "0" means accepted. Both password fields are emptied, a toast confirms,
            // and the screen closes.
            if ("0".equals(retCode)) {
                if (null != wt_moneyPWD && null != wt_bankPWD) {
                    wt_moneyPWD.setText("");
                    wt_bankPWD.setText("");
                }
                XApplication.getInstance().showToast(R.string.wt_ywysl);
                finish();
            } else {
                String result = payload.optString("message");
                result = result == null ? "" : result;
                XApplication.getInstance().showToast(result);
            }
        }
    }

    @Override
    public void onRawTextMessage(byte[] payload) {

    }

    @Override
    public void onBinaryMessage(byte[] payload) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.xm_back:
                finish();
                break;
            case R.id.wt_send_un_sign:
                // Only the fund password is required. The bank password may be empty and is passed
                // trimmed, as typed.
                if (wt_moneyPWD.getText().toString().trim().equals("")) {
                    XApplication.getInstance().showToast(
                            R.string.wt_money_pwd_no_null);
                } else {
                    SignApplyControl signApplyControl = new SignApplyControl();
                    signApplyControl
                            .unSign(ApplyUnSignActivity.this, wt_moneyPWD
                                            .getText().toString().trim(), payPortId,
                                    wt_bankPWD.getText().toString().trim());
                }
            default:
                break;
        }
    }
}
