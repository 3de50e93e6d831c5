/*
 * Base screen that keeps the quote, history, trade and message connections alive while a subclass
 * is in front. On resume it attaches one listener per connection and retries any connection that
 * is down; on pause it detaches them, so reconnect-on-close only happens for the visible screen. A
 * connectivity receiver, registered in onCreate and removed in onDestroy, retries the connections
 * whenever a network is active. The same resume and pause pair also manages a screen-bright wake
 * lock and an optional shake-to-finish listener, both driven by default shared preferences.
 */
package com.xs.zybce;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;

import com.xs.zybce.common.ShakeListener;
import com.xs.zybce.interfaces.SocketEventListener;
import com.xs.zybce.stream.Event;

import org.json.JSONObject;

public class BaseActivity extends Activity implements SocketEventListener {
    private static final String BASE_TAG = "BaseActivity";

    /**
     * Created in onCreate. It is acquired in onResume when pref_key_keep_wake is on (default true)
     * and released in onPause.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Built in onResume when pref_key_shake_func is on, stopped in onPause, and dropped when the
     * preference is off.
     */
    private ShakeListener mShakeListener;

    /**
     * One listener per connection. Each reacts to onClose by passing its own connection to
     * close(), and only the trade listener also handles text events.
     */
    protected SocketEventListener mQuoteListener;
    protected SocketEventListener mHisListener;
    protected SocketEventListener mTradeListener;
    protected SocketEventListener mMsgListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, BASE_TAG);

        mQuoteListener = new SocketEventListener() {
            @Override
            public void onOpen() {
            }

            @Override
            public void onTextMessage(JSONObject payload) {
            }

            @Override
            public void onBinaryMessage(byte[] payload) {
            }

            @Override
            public void onRawTextMessage(byte[] payload) {
            }

            @Override
            public void onClose(int code, String reason) {
                close(XApplication.getInstance().getQuoteConnection(), code, reason);
            }
        };

        mHisListener = new SocketEventListener() {
            @Override
            public void onOpen() {
            }

            @Override
            public void onTextMessage(JSONObject payload) {
            }

            @Override
            public void onBinaryMessage(byte[] payload) {
            }

            @Override
            public void onRawTextMessage(byte[] payload) {
            }

            @Override
            public void onClose(int code, String reason) {
                close(XApplication.getInstance().getHisConnection(), code, reason);
            }
        };

        mTradeListener = new SocketEventListener() {
            @Override
            public void onOpen() {
            }

            @Override
            public void onTextMessage(final JSONObject payload) {
                String eventId = payload.optString("event");
                // A same-user login elsewhere or a system reset marks the session logged out at
                // once. That makes reconnectToServer refuse to log in again before the user even
                // confirms the dialog.
                if (eventId.compareTo(Event.SameUID) == 0 || eventId.compareTo(Event.SysReset) == 0) {
                    XApplication.getInstance().setLogout(true);
                    new AlertDialog.Builder(BaseActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.hint)
                            .setMessage(Event.SameUID.compareTo(eventId) == 0 ? R.string.same_uid : R.string.sys_reset)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // This screen is finished and the session is logged out before
                                    // the login screen starts. The profit-update and trade login
                                    // flags are cleared so they do not carry over to the next login.
                                    BaseActivity.this.finish();
                                    XApplication app = XApplication.getInstance();
                                    app.mIsUpdateProfit = false;
                                    app.logout();
                                    app.isLoginTrade = false;
                                    app.startActivity(BaseActivity.this, LoginActivity.class);
                                }
                            })
                            .show();
                }
            }

            @Override
            public void onBinaryMessage(byte[] payload) {
            }

            @Override
            public void onRawTextMessage(byte[] payload) {
            }
            @Override
            public void onClose(int code, String reason) {
                close(XApplication.getInstance().getTradeConnection(), code, reason);
            }
        };

        mMsgListener = new SocketEventListener() {
            @Override
            public void onOpen() {
            }

            @Override
            public void onTextMessage(JSONObject payload) {
            }

            @Override
            public void onBinaryMessage(byte[] payload) {
            }

            @Override
            public void onRawTextMessage(byte[] payload) {
            }

            @Override
            public void onClose(int code, String reason) {
                close(XApplication.getInstance().getMsgConnection(), code, reason);
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver stays registered from here until onDestroy, so it also runs while the
        // screen is paused.
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Called from onResume and paired with removeSocketListener in onPause, so each connection
     * holds these listeners only while this screen is in front.
     */
    private void addSocketListener()
    {
        XApplication app = XApplication.getInstance();
        app.getQuoteConnection().addSocketEventHandler(mQuoteListener);
        app.getHisConnection().addSocketEventHandler(mHisListener);
        app.getTradeConnection().addSocketEventHandler(mTradeListener);
        app.getMsgConnection().addSocketEventHandler(mMsgListener);
    }

    private void removeSocketListener()
    {
        XApplication app = XApplication.getInstance();
        app.getQuoteConnection().removeSocketEventHandler(mQuoteListener);
        app.getHisConnection().removeSocketEventHandler(mHisListener);
        app.getTradeConnection().removeSocketEventHandler(mTradeListener);
        app.getMsgConnection().removeSocketEventHandler(mMsgListener);
    }

    /**
     * No-op defaults of the listener interface for subclasses to override. BaseActivity never
     * registers itself as a handler in this class.
     */
    @Override
    public void onOpen() {
    }

    @Override
    public void onTextMessage(JSONObject payload) {

    }

    @Override
    public void onBinaryMessage(byte[] payload) {

    }

    @Override
    public void onRawTextMessage(byte[] payload) {

    }

    @Override
    public void onClose(int code, String reason) {

    }

    protected BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = conn.getActiveNetworkInfo();
            // Any non-null active network counts as available; when no network is active, nothing
            // is done.
            boolean isConnected = activeNetwork != null;
            if (isConnected) {
                checkConnection();
                Log.d(BASE_TAG, "reconnect to server when network avaiable");
            }
        }

    };

    /**
     * Each of the four connections is checked in turn. A null connection is skipped, and only
     * disconnected ones go on to reconnectToServer, which applies the remaining conditions.
     */
    private void checkConnection() {
        XApplication app = XApplication.getInstance();
        XConnection connection = app.getQuoteConnection();
        if (connection != null && !connection.isConnected()) {
            reconnectToServer(connection);
        }
        connection = app.getHisConnection();
        if (connection != null && !connection.isConnected()) {
            reconnectToServer(connection);
        }
        connection = app.getTradeConnection();
        if (connection != null && !connection.isConnected()) {
            reconnectToServer(connection);
        }
        connection = app.getMsgConnection();
        if (connection != null && !connection.isConnected()) {
            reconnectToServer(connection);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (mShakeListener != null) {
            mShakeListener.stop();
        }

        // Once detached, a close on any connection no longer triggers reconnection through this
        // screen.
        removeSocketListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Once a shake has been recorded in the application, each BaseActivity that resumes
        // finishes at once, unwinding the back stack screen by screen. In that case the wake lock,
        // shake listener and socket listeners are not set up.
        if (XApplication.getInstance().isShaking()) {
            finish();
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean("pref_key_keep_wake", true)) {
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if (prefs.getBoolean("pref_key_shake_func", false)) {
            // On first use, the listener is created and given the shake callback. start() is only
            // called when an existing listener is reused on a later resume.
            if (mShakeListener == null) {
                mShakeListener = new ShakeListener(this);
                mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
                    @Override
                    public void onShake() {
                        XApplication.getInstance().setShaking(true);
                        BaseActivity.this.finish();
                    }
                });
            } else {
                mShakeListener.start();
            }
        } else {
            // With the preference off, an existing listener is stopped and dropped, so turning the
            // preference back on builds a new one.
            if (mShakeListener != null) {
                mShakeListener.stop();
                mShakeListener = null;
            }
        }

        addSocketListener();
        checkConnection();
    }

    /**
     * Runs when a connection reports closed. With pref_key_auto_connect on (default true) it
     * retries through reconnectToServer; with it off it hides the progress dialog and shows the
     * connect-failed toast. The code and reason are not used.
     */
    public void close(XConnection server, int code, String reason) {
        XApplication app = XApplication.getInstance();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        if (sp.getBoolean("pref_key_auto_connect", true)) {
            reconnectToServer(server);
        } else {
            app.dismissProgressDialog();
            app.showToast(getString(R.string.connectFailed));
        }
    }

    /**
     * Logs in to the given connection directly, without any of the checks that reconnectToServer
     * applies.
     */
    public void open(XConnection server) {
        XApplication app = XApplication.getInstance();
        app.loginToServer(server);
    }

    /**
     * Logs in again only when all of these hold: auto-connect is on, the user has not logged out,
     * the connection is neither connected nor connecting, and the application reports a network.
     * For example, after a SameUID event, setLogout(true) makes this a no-op for every connection.
     */
    private void reconnectToServer(XConnection server) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        XApplication app = XApplication.getInstance();
        if (sp.getBoolean("pref_key_auto_connect", true) && !app.isLogout() && !server.isConnectedToServer()
                && !server.isConnecting() && app.isNetworkConnected()) {
            app.loginToServer(server);
        }
    }
}
