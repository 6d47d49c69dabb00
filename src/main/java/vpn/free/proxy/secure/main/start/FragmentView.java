/*
 * Runs the VPN start screen: it binds the views, creates a Presenter with itself as the view, and
 * then carries out that presenter's requests. It shows server details, connection state, ads and
 * dialogs, and passes VPN start and stop, ad loading and the free-time timer to the hosting
 * ActivityView. Status text goes through updateState, which resolves a string resource and sends
 * it to a Handler. That handler matches the text against fixed phrases and calls the presenter's
 * connected and failed callbacks. showBottomStatus repaints the screen from
 * VpnStatus.isVPNConnected. The byte-count listener drives updateTimeToDisconnect through static
 * fields set by the latest onCreateView.
 */
package vpn.free.proxy.secure.main.start;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.squareup.picasso.Picasso;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.List;

import vpn.free.proxy.secure.App;
import vpn.free.proxy.secure.R;
import vpn.free.proxy.secure.dialogs.AuthPopup;
import vpn.free.proxy.secure.main.ActivityView;
import vpn.free.proxy.secure.model.Server;
import vpn.free.proxy.secure.model.ServerConfig;
import vpn.free.proxy.secure.utils.ManagerNotifications;
import vpn.free.proxy.secure.utils.UIHelper;
import vpn.free.proxy.secure.utils.Utils;

public class FragmentView extends Fragment implements Contract.View, View.OnClickListener {
    /**
     * Assigned only in onCreateView, so it is null until the view exists; getPresenter returns
     * that same value.
     */
    Contract.Presenter mPresenter;
    ConstraintLayout clMainBg;
    TextView tvConnectionStatusTop, tvConnectionStatusBottom, tvIPLabelTop;
    ConstraintLayout clPing, clStartStopBtn, clServerName, clIpAddress, clSpeed;
    ProgressBar progressBar;
    ImageView ivConnectionStatus, ivLogo;
    TextView tvPingTime, tvLabelLeft, tvLabelRight;

    /**
     * Static, so both fields point at the views and activity of the instance that most recently
     * ran onCreateView. updateTimeToDisconnect relies on them when it is called from the
     * byte-count listener.
     */
    static TextView tvTimeToDisconnect;
    static Activity mContext;

    public Contract.Presenter getPresenter() {
        return mPresenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns this view and the framework attaches
        // it to the container.
        View v = inflater.inflate(R.layout.fragment_main_start, container, false);
        App.setFragmentView(this);
        mContext = getActivity();
        tvTimeToDisconnect = v.findViewById(R.id.textView22);
        clSpeed = v.findViewById(R.id.cl_speed);
        tvConnectionStatusBottom = v.findViewById(R.id.textView24);
        tvConnectionStatusTop = v.findViewById(R.id.textView10);
        tvIPLabelTop = v.findViewById(R.id.textView13);
        clStartStopBtn = v.findViewById(R.id.cl_start_stop_btn);
        clStartStopBtn.setOnClickListener(this);
        clMainBg = v.findViewById(R.id.cl_fragment_start_bg);
        clPing = v.findViewById(R.id.constraintLayout5);
        clServerName = v.findViewById(R.id.cl_name_server_and_logo);
        clIpAddress = v.findViewById(R.id.cl_ip_address);
        ivLogo = v.findViewById(R.id.iv_start_logo);
        ivConnectionStatus = v.findViewById(R.id.imageView19);
        tvLabelLeft = v.findViewById(R.id.textView25);
        tvLabelRight = v.findViewById(R.id.textView26);
        progressBar = v.findViewById(R.id.progressBar);
        tvPingTime = v.findViewById(R.id.tv_ping_time);
        // The presenter is built only after every view field is assigned. Any callback it makes
        // from onViewCreated, such as invalidateServerInfo, would otherwise meet null fields.
        mPresenter = new Presenter(this);
        mPresenter.onViewCreated();
        Log.d("VPN", "OnCreateView");
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void invalidateServerInfo(Server server) {
        tvTimeToDisconnect.setVisibility(View.GONE);
        ivLogo.setVisibility(server == null ? View.VISIBLE : View.INVISIBLE);
        clIpAddress.setVisibility(server != null ? View.VISIBLE : View.INVISIBLE);
        clServerName.setVisibility(server != null ? View.VISIBLE : View.INVISIBLE);
        tvConnectionStatusTop.setVisibility(server != null ? View.VISIBLE : View.INVISIBLE);
        tvConnectionStatusBottom.setVisibility(View.VISIBLE);
        if (server != null) {
            if (!App.isAutoChooseServer) {
                tvConnectionStatusBottom.setText(getResources().getString(R.string.lbl_push_to_connect));
            }
            ImageView ivFlag = clServerName.findViewById(R.id.imageView17);
            ivFlag.setVisibility(View.VISIBLE);
            // A drawable already held by the server is used directly. Otherwise the
            // getCountry_image path is appended to a fixed base address and Picasso loads it
            // asynchronously.
            if (server.getImage() == null) {
                String url = "https://images.example" + server.getCountry_image();
                Picasso.get()
                        .load(url)
                        .into(ivFlag);
            } else {
                ivFlag.setImageDrawable(server.getImage());
            }
            ((TextView) clServerName.findViewById(R.id.textView131)).setText(server.getTitle());
            ((TextView) clIpAddress.findViewById(R.id.textView14)).setText(server.getIp());
            ImageView ivSignal = clIpAddress.findViewById(R.id.imageView18);
            // Each tap starts its own thread. Repeated taps run pings side by side, and whichever
            // result arrives last is the one left on the label.
            clPing.setOnClickListener(view -> new Thread(() -> {
                // The ping blocks, so it runs off the UI thread and its result is posted back. The
                // text is set before parsing, "-ms" when the ping failed. If ping returns something
                // non-numeric, Integer.valueOf throws, the label keeps the new text and the signal
                // colour stays unchanged.
                String time = Utils.ping(server.getIp());
                tvPingTime.post(() -> {
                    try {
                        tvPingTime.setText((time == null ? "-" : time) + "ms");
                        ivSignal.setColorFilter(Utils.getColorBySignalStrongPercent(Integer.valueOf(time), getContext()), PorterDuff.Mode.SRC_IN);
                    } catch (Exception ex) {
                    }
                });
            }).start());
            // getPingTime must hold a decimal integer. For "45" the signal icon is tinted with
            // getColorBySignalStrongPercent(45) and the label reads "45ms". A null value shows
            // "-ms" and leaves the tint as it was.
            if (server.getPingTime() != null) {
                ivSignal.setColorFilter(Utils.getColorBySignalStrongPercent(Integer.valueOf(server.getPingTime()), getContext()), PorterDuff.Mode.SRC_IN);
                tvPingTime.setText(server.getPingTime() + "ms");
            } else {
                tvPingTime.setText("-ms");
            }
            // Passing false lets the real VpnStatus decide between the connected and idle look,
            // instead of forcing idle.
            showBottomStatus(false);
        }
    }

    @Override
    public void openVPN(ServerConfig config, List<String> allowedApps, List<String> disallowedApps) {
        ((ActivityView) getActivity()).start_vpn(config, allowedApps, disallowedApps);
    }

    /**
     * isCloseVpn true forces the idle look even while VpnStatus still reports connected; stopVpn
     * needs this right after requesting the stop. Exceptions are swallowed, including when the
     * fragment is detached and getActivity returns null. When this is called on the UI thread,
     * runOnUiThread runs the block at once, so errors inside it are swallowed too.
     */
    void showBottomStatus(boolean isCloseVpn) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (VpnStatus.isVPNConnected() && !isCloseVpn) {
                        tvIPLabelTop.setText(getString(R.string.lbl_your_ip));
                        tvConnectionStatusTop.setText(getString(R.string.lbl_your_current_connection));
                        clStartStopBtn.setVisibility(View.VISIBLE);
                        ivConnectionStatus.setImageResource(R.drawable.ic_green_on_vpn);
                        tvLabelLeft.setTextColor(getContext().getResources().getColor(R.color.black));
                        tvLabelRight.setTextColor(getContext().getResources().getColor(R.color.black_30));
                        tvConnectionStatusBottom.setText(R.string.lbl_connected);
                        clMainBg.setBackgroundResource(R.drawable.gradient_background_connected);
                    } else {
                        tvTimeToDisconnect.setVisibility(View.GONE);
                        tvIPLabelTop.setText(getString(R.string.lbl_servers_ip));
                        tvConnectionStatusTop.setText(getString(R.string.lbl_server_configuration));
                        ivConnectionStatus.setImageResource(R.drawable.ic_off_vpn);
                        tvLabelLeft.setTextColor(getContext().getResources().getColor(R.color.black_30));
                        tvLabelRight.setTextColor(getContext().getResources().getColor(R.color.black));
                        // The idle background has two variants, depending on whether
                        // App.currentServer has been set.
                        clMainBg.setBackgroundResource(App.currentServer != null ? R.drawable.gradient_background_ready : R.drawable.gradient_background);
                        if (App.isAutoChooseServer)
                            tvConnectionStatusBottom.setText(getResources().getString(R.string.lbl_push_to_connect_auto));
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    public void vpnConnectedSuccess() {
        this.showBottomStatus(false);
    }

    @Override
    public void openVPNAnimate() {
    }

    @Override
    public void stopVpn(boolean clickStop) {
        try {
            ((ActivityView) getActivity()).stop_vpn(clickStop);
        } catch (Exception e) {
        }
        // Runs even if the activity call threw, so the screen shows idle whether or not the stop
        // succeeded.
        showBottomStatus(true);
    }

    @Override
    public void showVpnConfigError() {
        try {
            Toast.makeText(mContext, R.string.lbl_start_get_config_error, Toast.LENGTH_LONG).show();
            // The handler first sets the connecting label and then matches no phrase with this
            // text. After the toast, the bottom label therefore shows the connecting text unless
            // the resolved string equals one of the handler's phrases.
            updateState(null, null, R.string.lbl_start_get_config_error, null);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void showConnectError() {
        // Posted with runOnUiThread so it can be called from a background thread.
        getActivity().runOnUiThread(() -> UIHelper.showAlertDialog(getContext(), R.string.lbl_connect_error_header, R.string.lbl_connect_error_text));
    }

    int count = 0;
    /**
     * Set by "Exiting" and cleared by the next "Not running". That "Not running" then skips a
     * second onVpnConnectedFail for the same stop.
     */
    boolean isExiting = false;
    // Reacts to VPN state messages posted by updateState
    Handler handlerUpdateConnectionState = new Handler(new Handler.Callback() {
        // The Handler was created without a Looper argument, so it uses the looper of the thread
        // that constructed this fragment. This callback runs there whichever thread called
        // updateState.
        @Override
        public boolean handleMessage(Message msg) {
            String message = msg.getData().getString("data");
            Log.d("this", "state=" + message);
            // Every message first sets the connecting label. Text that matches no branch,
            // including "Reconnecting" and "Authentication failed", leaves it at that.
            tvConnectionStatusBottom.setText(R.string.lbl_conntect_to_server);
            // The permission-refused phrase returns the screen to idle: spinner hidden, button
            // shown and clickable, push-to-connect label, plus a toast.
            if (message.equals("try again and choose ok to permission")) {
                showBottomStatus(false);
                showPB(false);
                showHideStartStopButton(true);
                enableStartStopButton(true);
                tvConnectionStatusBottom.setText(R.string.lbl_push_to_connect);
                Toast.makeText(getContext(), getString(R.string.lbl_vpn_access), Toast.LENGTH_LONG).show();
            } else if (message.equals("Connected")) {
                mPresenter.onVpnConnectedSuccess();
            } else if (message.equals("Not running")) {
                if (!isExiting) {
                    try {
                        tvConnectionStatusBottom.setText(getContext().getResources().getString(R.string.lbl_push_to_connect));
                        mPresenter.onVpnConnectedFail(message);
                    } catch (Exception ex) {
                    }
                }
                isExiting = false;
            } else if (message.equals("Reconnecting")) {

            } else if (message.equals("Exiting")) {
                tvConnectionStatusBottom.setText(getContext().getResources().getString(R.string.lbl_push_to_connect));
                mPresenter.onVpnConnectedFail(message);
                isExiting = true;
            } else if (message.equals("Authentication failed")) {

            }
            // Returning false makes Handler call its own handleMessage next, which for a plain
            // Handler does nothing.
            return false;
        }
    });

    @Override
    public void showHideStartStopButton(boolean isVisible) {
        // INVISIBLE rather than GONE keeps the button's layout space, so nearby views do not
        // shift.
        clStartStopBtn.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showPB(boolean isVisible) {
        progressBar.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Only localizedResId is used. The text is resolved on the calling thread and handed to the
     * handler, so this may be called off the UI thread. If getString fails, for example when the
     * fragment is detached, the exception is swallowed and no message is sent.
     */
    @Override
    public void updateState(final String state, final String logmessage, final int localizedResId, final ConnectionStatus level) {
        try {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("data", getString(localizedResId));
            msg.setData(bundle);
            handlerUpdateConnectionState.sendMessage(msg);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void setGetConfigServersStatus() {
        // Uses the same handler path as any other status, so the label ends on the connecting text
        // unless this string matches a phrase.
        updateState(null, null, R.string.lbl_start_get_config, null);
    }

    @Override
    public void showAuthDialog() {
        new AuthPopup().showDialog(getActivity(), this);
    }

    @Override
    public void showServerChooseDialog() {
        UIHelper.showAlertDialog(getContext(), R.string.lbl_server_chooser, R.string.lbl_server_chooser2);
    }

    @Override
    public void rateUs() {
        try {
            ((ActivityView) getActivity()).rateUs();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void enableStartStopButton(boolean enable) {
        // Disabling removes the listener instead of the view, so the button stays visible but
        // ignores taps.
        clStartStopBtn.setOnClickListener(enable ? this : null);
    }

    @Override
    public void showEnableInternetDialog() {
        UIHelper.showAlertDialog(getContext(), R.string.lbl_connected_error_title, R.string.lbl_connected_error_text);
    }

    @Override
    public void logout() {
        ((ActivityView) getActivity()).logout();
    }

    @Override
    public void showRewardedError() {
        UIHelper.showAlertDialog(getContext(), R.string.lbl_rewarded_error_title, R.string.lbl_rewarded_error_text);
    }

    @Override
    public void addByteCounterListener() {
        // Registers the field instance so removeByteCounterListener can remove the same object.
        // While registered, every byte-count update calls updateTimeToDisconnect.
        VpnStatus.addByteCountListener(byteCountListener);
    }

    @Override
    public void removeByteCounterListener() {
        VpnStatus.removeByteCountListener(byteCountListener);
    }

    @Override
    public void loadReward() {
        ((ActivityView) getActivity()).loadReward();
    }

    @Override
    public void loadInterstital() {
        ((ActivityView) getActivity()).loadIntersital();
    }

    @Override
    public void showInterstitalAd() {
        // If the ad is not loaded, the presenter is told. Either way a new interstitial is
        // requested for next time. Any exception, such as a host that is not ActivityView, is
        // swallowed.
        try {
            if (((ActivityView) getActivity()).interstitialAd != null) {
                ((ActivityView) getActivity()).interstitialAd.show(getActivity());
            } else {
                mPresenter.onInterstiticalLoadFail();
            }
            loadInterstital();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void showInterstiatalError() {

    }

    /**
     * Public entry that runs the same path as showRewardedAd.
     */
    public void showRewarded() {
        showRewardedAd();
    }

    @Override
    public void startFreeVPNCounter() {
        ((ActivityView) getActivity()).startFreeVPNTimer();
    }

    @Override
    public void setStatusPBLoadAds() {
        // Sets the text directly rather than through updateState, so it must be called on the UI
        // thread.
        tvConnectionStatusBottom.setText(R.string.lbl_ads_loading);
    }


    @Override
    public void showPushLostConnection() {
        NotificationManager mNM = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 123 makes repeated lost-connection notices replace one another rather than
        // stack.
        mNM.notify(123, ManagerNotifications.createNotification("VPN", getString(R.string.lbl_connection_lost), getContext()));
    }

    @Override
    public void showDialogDisconnect() {
        new AlertDialog.Builder(getContext()).setMessage(getResources().getString(R.string.lbl_disconnect))
                .setPositiveButton(R.string.lbl_yes, (dialog, id) -> {
                    // Only the positive button reaches the presenter; the negative one just closes
                    // the dialog.
                    mPresenter.onDialogDisconnectClick();
                })
                .setNegativeButton(R.string.lbl_no, (dialog, id) -> {
                    dialog.dismiss();
                }).show();
    }

    @Override
    public void showTimeToDisconnect(boolean show) {
        // GONE removes the countdown from layout when hidden. Showing it refreshes the text at
        // once instead of waiting for the next byte-count update.
        try {
            tvTimeToDisconnect.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) updateTimeToDisconnect();
        } catch (Exception e) {

        }
    }

    /**
     * Usually called from the byte-count listener off the UI thread. It uses the static activity
     * to post work, and acts only for non-VIP users while connected.
     */
    public void updateTimeToDisconnect() {
        try {
            mContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (!App.getSp().isVIPEnable()) {
                        if (VpnStatus.isVPNConnected()) {
                            tvTimeToDisconnect.setVisibility(View.VISIBLE);
                            tvTimeToDisconnect.setText(String.format(mContext.getString(R.string.lbl_start_time_to_disconnect), Utils.getTimeToDisconnect(mContext.getString(R.string.lbl_time_to_disconnect))));
                            // A negative remaining time means the free period is over. The user is
                            // notified and the presenter's disconnect path runs as if the dialog
                            // was confirmed. Each further byte update while still connected
                            // repeats both.
                            if (Utils.getTimeToLong() < 0) {
                                try {
                                    // getString here belongs to the fragment, not mContext. If it
                                    // throws, the catch skips the notification but the disconnect
                                    // below still runs.
                                    Notification notificationTimeLeft = ManagerNotifications.createNotificationTimeLeft("VPN", getString(R.string.lbl_need_reconnect), mContext, false);
                                    NotificationManager mNotifyMgrTimeLeft = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                                    // Id 777 is separate from the lost-connection id 123, so the
                                    // two notices do not replace each other.
                                    mNotifyMgrTimeLeft.notify(777, notificationTimeLeft);
                                } catch (Exception ignored) {
                                }
                                mPresenter.onDialogDisconnectClick();
                            }
                            Log.d("this", "time to disconnect: " + Utils.getTimeToLong());
                        }
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Ignores the byte counts themselves and uses each update only as a tick to refresh the
     * countdown.
     */
    VpnStatus.ByteCountListener byteCountListener = new VpnStatus.ByteCountListener() {
        @Override
        public void updateByteCount(long in, long out, long diffIn, long diffOut) {
            updateTimeToDisconnect();
        }
    };


    boolean showNotifyBeforeDisconnect = false;

    @Override
    public void showRewardedAd() {
        // If no rewarded ad is loaded, the presenter is told. In both cases a new one is requested
        // at the end.
        if (((ActivityView) getActivity()).rewardedAd != null) {
            ((ActivityView) getActivity()).rewardedAd.show(getActivity(), new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Handle the reward.
                    mPresenter.onRewardedReward();
                }
            });
            ((ActivityView) getActivity()).rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Every dismissal calls both presenter methods in this order, whether or not
                    // onUserEarnedReward fired. The reward itself is reported separately through
                    // onRewardedReward.
                    super.onAdDismissedFullScreenContent();
                    mPresenter.onRewardedShowedFinish();
                    mPresenter.onRewardedShowedSuccess();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }
            });
        } else {
            mPresenter.onRewardLoadFail();
        }
        loadReward();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cl_start_stop_btn:
                if (!VpnStatus.isVPNConnected()) {
                    try {
                        ((ActivityView) getActivity()).stop_vpn(false);
                    } catch (Exception ignored) {
                    }
                    mPresenter.onBtnConnectClick();
                } else {
                    mPresenter.onBtnDisconnectClick();
                }
                break;
            // This fragment is passed to AuthPopup in showAuthDialog, and btn_gauth is not among
            // the views bound in onCreateView.
            case R.id.btn_gauth:
                ((ActivityView) getActivity()).authUser();
                break;
        }
    }
}
