/*
 * Hosts the main screen as a sliding menu, with a content fragment in the middle, FuncListFragment
 * on the left and UserCenterFragment on the right. It keeps the four server connections (quote,
 * history, trade, message) reconnecting while it is visible. One listener per connection is added
 * in onResume and removed in onPause, and each listener's onClose goes through close, which
 * reconnects when auto-connect is on. A connectivity receiver, registered in onCreate and
 * unregistered in onDestroy, re-checks all four connections whenever a network is active. The
 * trade listener also turns same-user and reset events into a dialog that logs out and returns to
 * LoginActivity. onResume applies the keep-awake and shake preferences.
 */
package com.xs.zybce;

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
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.xs.zybce.common.ShakeListener;
import com.xs.zybce.interfaces.SocketEventListener;
import com.xs.zybce.stream.Event;

import java.util.Date;

import org.json.JSONObject;

public class SlidingActivity extends SlidingFragmentActivity {

    private static final String TAG = "SlidingActivity";
    /**
     * The current centre fragment; it is saved under "mContent" in onSaveInstanceState and
     * restored in onCreate, and switchContent compares against it.
     */
    private Fragment mContent;
    /**
     * Exists only while the shake preference is on; onResume creates, restarts or drops it to
     * match.
     */
    private ShakeListener mShakeListener;
    /**
     * Created in onCreate but acquired only in onResume when keep-awake is on, and released in
     * onPause.
     */
    private PowerManager.WakeLock   mWakeLock;
    /**
     * Time of the last back press in milliseconds; starting at 0 makes the first press always show
     * the exit toast.
     */
    private long       mPreBackTime;
    /**
     * The four connection listeners are built in onCreate and stay null if onCreate returns early
     * for a missing session ID.
     */
    protected SocketEventListener mQuoteListener;
    protected SocketEventListener mHisListener;
    protected SocketEventListener mTradeListener;
    protected SocketEventListener mMsgListener;
    protected Fragment mFrag;

    /**
     * Fires on connectivity changes and re-checks connections only when some network is active, so
     * losing the network alone triggers nothing.
     */
    protected BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (activeNetInfo != null) {
                checkConnection();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session ID the activity finishes before any setup is done, with no receiver
        // for onDestroy to unregister.
        if (XApplication.getInstance().getSID() == null)
        {
            receiver = null;
            finish();
            return;
        }

        // With readAgain false, the defaults from configure are written only if they were never
        // applied before, so user choices are kept.
        PreferenceManager.setDefaultValues(this, R.xml.configure, false);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "SlidingActivity");

        // Finishes the previously registered instance so that XApplication points to a single live
        // SlidingActivity.
        if (XApplication.getInstance().getSlidingActivity() != null)
        {
            XApplication.getInstance().getSlidingActivity().finish();
        }

        XApplication.getInstance().setSlidingActivity(this);

        // customize the SlidingMenu
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // LEFT_RIGHT enables the secondary right-hand menu whose layout and shadow are set next.
        sm.setMode(SlidingMenu.LEFT_RIGHT);
        sm.setSecondaryMenu(R.layout.menu_frame_two);
        sm.setSecondaryShadowDrawable(R.drawable.shadowright);

        if (savedInstanceState != null) {
            mContent = this.getSupportFragmentManager().getFragment(
                    savedInstanceState, "mContent");
        }
        // Falls back to MarketFragment on a fresh start or when no saved fragment is found.
        if (mContent == null) {
            mContent = new MarketFragment();
        }

        // set the Above View
        setContentView(R.layout.content_frame);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, mContent).commit();

        // set the Behind View
        this.setBehindContentView(R.layout.menu_frame);
        // The two menu frames get fixed fragments; only the content frame changes later, through
        // switchContent.
        this.getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_frame, new FuncListFragment()).commit();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_frame_two, new UserCenterFragment()).commit();

        // The quote, history and message listeners react only to onClose, each passing its own
        // connection to close.
        mQuoteListener = new SocketEventListener() {

            @Override
            public void onTextMessage(JSONObject payload) {
            }

            @Override
            public void onRawTextMessage(byte[] payload) {
            }

            @Override
            public void onOpen() {
            }

            @Override
            public void onClose(int code, String reason) {
                SlidingActivity.this.close(
                        XApplication.getInstance().getQuoteConnection(), code,
                        reason);
            }

            @Override
            public void onBinaryMessage(byte[] payload) {
            }
        };

        mHisListener = new SocketEventListener() {
            @Override
            public void onTextMessage(JSONObject payload) {
            }

            @Override
            public void onRawTextMessage(byte[] payload) {
            }

            @Override
            public void onOpen() {
            }

            @Override
            public void onClose(int code, String reason) {
                SlidingActivity.this.close(
                        XApplication.getInstance().getHisConnection(), code,
                        reason);
            }

            @Override
            public void onBinaryMessage(byte[] payload) {
            }
        };

        mTradeListener = new SocketEventListener() {
            @Override
            public void onTextMessage(JSONObject payload) {
                // optString yields "" for a missing event, which matches neither forced-logout
                // code.
                String eventId = payload.optString("event");
                // 4010: same user logged in elsewhere, 4012: server reset
                if (Event.SameUID.compareTo(eventId) == 0 ||
                        Event.SysReset.compareTo(eventId) == 0) {
                    // Set before the dialog shows, so reconnectToServer stops auto-reconnecting
                    // from this point on.
                    XApplication.getInstance().setLogout(true);

                    // Picks the dialog text: the same-user message for SameUID, otherwise the
                    // reset message.
                    final int msg = Event.SameUID
                            .compareTo(eventId) == 0 ? R.string.same_uid
                            : R.string.sys_reset;

                    new AlertDialog.Builder(SlidingActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.hint)
                            .setMessage(msg)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            // The button finishes this screen, clears the
                                            // profit-update and trade login flags, logs out,
                                            // and then starts LoginActivity.
                                            SlidingActivity.this.finish();
                                            XApplication app = XApplication
                                                    .getInstance();
                                            app.mIsUpdateProfit = false;
                                            app.logout();
                                            app.isLoginTrade = false;
                                            app.startActivity(
                                                    SlidingActivity.this,
                                                    LoginActivity.class);
                                        }
                                    }).show();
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
                SlidingActivity.this.close(
                        XApplication.getInstance().getTradeConnection(), code,
                        reason);
            }

            @Override
            public void onBinaryMessage(byte[] payload) {
            }
        };

        mMsgListener = new SocketEventListener() {
            @Override
            public void onTextMessage(JSONObject payload) {
            }

            @Override
            public void onRawTextMessage(byte[] payload) {
            }

            @Override
            public void onOpen() {
            }

            @Override
            public void onClose(int code, String reason) {
                SlidingActivity.this.close(
                        XApplication.getInstance().getMsgConnection(), code,
                        reason);
            }

            @Override
            public void onBinaryMessage(byte[] payload) {
            }
        };

        // Only CONNECTIVITY_ACTION is listened for, which feeds the receiver above.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(receiver, intentFilter);
    }

    /**
     * Called from onResume and paired with removeSocketListener in onPause; unlike
     * checkConnection, it assumes all four connections are non-null.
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
     * Visits each of the four connections in turn, skipping null ones and passing any that are not
     * connected to reconnectToServer for the remaining checks.
     */
    private void checkConnection()
    {
        XConnection server;
        XApplication app = XApplication.getInstance();
        server = app.getQuoteConnection();
        if (server != null && !server.isConnected()) {
            reconnectToServer(server);
        }

        server = app.getHisConnection();
        if (server != null && !server.isConnected()) {
            reconnectToServer(server);
        }

        server = app.getTradeConnection();
        if (server != null && !server.isConnected()) {
            reconnectToServer(server);
        }

        server = app.getMsgConnection();
        if (server != null && !server.isConnected()) {
            reconnectToServer(server);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Checked first because release on an unheld lock would throw.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (mShakeListener != null) {
            mShakeListener.stop();
        }

        // After this, close events on the connections no longer reach this activity until it
        // resumes.
        removeSocketListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receiver is null only after the early finish in onCreate, when nothing was registered.
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        final SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        // Keep-awake defaults to on when the preference was never set.
        if (preferences.getBoolean("pref_key_keep_wake", true)) {
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // On later resumes an existing listener is restarted; turning the preference off stops it
        // and drops it, so the next enable creates a new one.
        if (preferences.getBoolean("pref_key_shake_func", false)) {
            if (mShakeListener == null) {
                mShakeListener = new ShakeListener(this);
                mShakeListener
                        .setOnShakeListener(new ShakeListener.OnShakeListener() {
                            @Override
                            public void onShake() {
                                switchToShakeActivity();
                            }
                        });
            } else {
                mShakeListener.start();
            }
        } else if (mShakeListener != null) {
            mShakeListener.stop();
            mShakeListener = null;
        }

        // The shaking flag is cleared before switching, so a pending shake switches content only
        // once.
        if (XApplication.getInstance().isShaking()) {
            XApplication.getInstance().setShaking(false);
            switchToShakeActivity();
        }

        // Listeners are added before the connection check, so the close handlers are in place when
        // reconnects start.
        addSocketListener();
        checkConnection();
    }

    private void switchToShakeActivity() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference holds a string index, defaulting to "0" for the market screen; values 0
        // to 5 map to the six fragments below.
        final String value = preferences.getString("pref_key_shake_value", "0");
        final int position = Integer.parseInt(value);

        Fragment newContent = null;
        switch (position) {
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
                newContent = new XianJiaFragment();
                break;
            case 4:
                newContent = new PingCangFragment();
                break;
            case 5:
                newContent = new NotificationFragment();
                break;
            default:
                break;
        }

        switchContent(newContent);
    }

    /**
     * Logs in again only when auto-connect is on, the user has not been logged out, the connection
     * is neither connected nor connecting, and the device has a network. For example, a connection
     * that is already connecting is left alone.
     */
    private void reconnectToServer(XConnection server) {

        final SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        final boolean autoConn = preferences
                .getBoolean("pref_key_auto_connect", true);

        final XApplication app = XApplication.getInstance();

        if (autoConn && !app.isLogout() && !server.isConnectedToServer() &&
                !server.isConnecting()) {
            if (app.isNetworkConnected()) {
                app.loginToServer(server);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, "mContent", mContent);
    }

    public void switchContent(Fragment fragment) {
        // Only a fragment of a different class replaces the content; in either case the sliding
        // menu closes to show the content.
        if (mContent.getClass().getName() != fragment.getClass().getName()) {
            mContent = fragment;
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment).commit();
            getSlidingMenu().showContent();
        }
        else
            getSlidingMenu().showContent();
    }

    public void showLeftMenu() {
        getSlidingMenu().showMenu();
    }

    public void showRightMenu() {
        getSlidingMenu().showSecondaryMenu();
    }

    @Override
    public void onBackPressed() {
        final Date date = new Date();
        final long cur = date.getTime();
        // Two presses within 3000 ms exit the app. For example, a press at 10000 ms shows the
        // toast, a press at 12000 ms (2000 apart) exits, and one at 14000 ms (4000 apart) would
        // only show the toast again.
        if (cur - mPreBackTime > 3000L) {
            XApplication.getInstance().showToast(
                    getString(R.string.back_press_to_exit));
            mPreBackTime = cur;
        } else {
            setResult(RESULT_CANCELED, new Intent());
            finish();

            XApplication app = XApplication.getInstance();
            // The main activity is finished as well before the process is ended.
            MainFragmentActivity mainFragmentActivity = app.getMainFragmentActivity();
            if (mainFragmentActivity != null)
                mainFragmentActivity.finish();

            System.exit(0);
        }
    }

    /**
     * Called from each listener's onClose; with auto-connect on it reconnects under
     * reconnectToServer's checks, otherwise it shows a connection-failed toast.
     */
    public void close(XConnection server, int code, String reason) {
        XApplication app = XApplication.getInstance();

        final SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        if (preferences.getBoolean("pref_key_auto_connect", true)) {
            reconnectToServer(server);
        }
        else {
            app.dismissProgressDialog();
            app.showToast(getString(R.string.connectFailed));
        }
    }

    /**
     * Logs in to the given server directly, without the auto-connect, logout or network checks of
     * reconnectToServer.
     */
    public void open(XConnection server) {
        XApplication app = XApplication.getInstance();
        app.loginToServer(server);
    }
}
