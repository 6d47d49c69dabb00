/*
 * Activity that acts as the view half of a presenter pair: onCreate wires the drawer menu and
 * toolbar clicks to a Presenter it creates. The activity implements the Contract.View methods that
 * swap fragments, show dialogs, toasts and progress, load ads and stop the VPN. While resumed it
 * binds to OpenVPNService and keeps the binder in mService, which stop_vpn uses; onPause unbinds.
 * A receiver turns a disconnect broadcast into stop_vpn(false), and start_vpn turns a server
 * config into a saved OpenVPN profile that LaunchVPN starts.
 */
package vpn.free.proxy.secure.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;

import vpn.free.proxy.secure.App;
import vpn.free.proxy.secure.R;
import vpn.free.proxy.secure.dialogs.RateUs;
import vpn.free.proxy.secure.main.start.FragmentView;
import vpn.free.proxy.secure.model.ServerConfig;
import vpn.free.proxy.secure.utils.UIHelper;

public class ActivityView extends AppCompatActivity implements Contract.View, View.OnClickListener {
    private static final int MSG_UPDATE_TIME = 0;
    /**
     * Binder proxy to the VPN service. It is set when the bind from onResume connects and cleared
     * on disconnect, so it may be null at any time; stop_vpn checks for that.
     */
    IOpenVPNServiceInternal mService;

    public long out;

    public long in;

    private boolean serviceBound;

    /**
     * Holds the latest loaded rewarded ad, or null after a failed load.
     */
    public RewardedAd rewardedAd;

    public InterstitialAd interstitialAd;

    ProgressDialog pingProgress;

    ProgressDialog serverListProgress;

    ImageView ivOpenDrawer;

    public LinearLayout llActionBar;

    TextView tvUpdateVIP;

    LinearLayout rlOpenServersList;

    ImageView ivAvatar;

    TextView tvName;

    TextView tvEmail;

    LinearLayout llOpenServersList;

    LinearLayout llVipAccess;

    LinearLayout llVpnAppSettings;

    LinearLayout llFeedback;

    LinearLayout llShare;

    Button btnLogout;

    LinearLayout llSettings;

    LinearLayout llRateUs;

    Context context;

    public DrawerLayout mDrawerLayout;

    ServiceReceiver serviceReceiver;

    FragmentView startFragment;

    /**
     * Built once when the activity is constructed and reused for every rewarded and interstitial
     * load.
     */
    AdRequest adRequest = new AdRequest.Builder().build();

    /**
     * Created near the end of onCreate. The drawer and server-list lambdas set up earlier read it
     * only when clicked, after it exists.
     */
    Presenter mPresenter;

    TextView tvVip;

    ConstraintLayout cl;


    /**
     * Callbacks for the bindService call in onResume. asInterface turns the raw binder into the
     * AIDL interface that stop_vpn calls.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IOpenVPNServiceInternal.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    /**
     * Returns null if the service is not bound yet or has disconnected.
     */
    public IOpenVPNServiceInternal getVPNService() {
        return mService;
    }

    @Override
    public void loadReward() {
        // The load is asynchronous, so rewardedAd keeps its previous value until a callback runs.
        // It then holds the new ad, or null if the load failed.
        RewardedAd.load(this, getString(R.string.lbl_ad_key),
                adRequest, new RewardedAdLoadCallback(){
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        super.onAdLoaded(rewardedAd);
                        rewardedAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        rewardedAd = null;
                    }
                });
    }

    /**
     * interstitialAd is set only on success; a failed load leaves the earlier value in place.
     */
    @Override
    public void loadIntersital() {
        InterstitialAd.load(this,getString(R.string.lbl_ad_key_1), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Log.isLoggable("this", Log.VERBOSE))
            Log.v("this", "Starting and binding service");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before any of the findViewById calls below.
        setContentView(R.layout.activity_main);

        MobileAds.initialize(this);

        this.context = this;

        mDrawerLayout = findViewById(R.id.drawer_layout);

        llVipAccess = findViewById(R.id.ll_open_vip_access);
        llOpenServersList = findViewById(R.id.ll_open_server_list);
        llOpenServersList.setOnClickListener(this);

        llVipAccess.setOnClickListener(this);

        llVpnAppSettings = findViewById(R.id.ll_tunel);
        llVpnAppSettings.setOnClickListener(this);
        llFeedback = findViewById(R.id.ll_questions);

        llFeedback.setOnClickListener(this);
        llShare = findViewById(R.id.ll_share);

        llShare.setOnClickListener(this);
        btnLogout = findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(this);
        llSettings = findViewById(R.id.ll_settings);
        llSettings.setOnClickListener(this);
        llRateUs = findViewById(R.id.ll_rate_us);
        llRateUs.setOnClickListener(this);

        ivAvatar = findViewById(R.id.imageView2);
        tvName = findViewById(R.id.tv_name);
        tvEmail = findViewById(R.id.tv_email);
        cl = findViewById(R.id.cl_speed);

        // tvVip and tvUpdateVIP refer to the same view, so showUserInfo and
        // updateVipInfoInLeftMenu both write to it.
        tvVip = findViewById(R.id.tv_vip);
        tvUpdateVIP = findViewById(R.id.tv_vip);

        llActionBar = findViewById(R.id.action_bar1);

        serviceReceiver = new ServiceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.VPN_DISCONNECT);
        filter.addAction(App.VPN_TIME_TICK);
        // Because the receiver is not exported, other apps cannot deliver broadcasts to it.
        // onDestroy unregisters it so the registration does not outlive the activity.
        ContextCompat.registerReceiver(this, serviceReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        ivOpenDrawer = findViewById(R.id.iv_drawer);

        ivOpenDrawer.setOnClickListener(view -> mPresenter.onOpenDrawerClick());

        rlOpenServersList = findViewById(R.id.ll_open_vpn_list);

        rlOpenServersList.setOnClickListener(view -> mPresenter.onOpenServerListClick(true));

        mPresenter = new Presenter(this);

        // onViewCreated runs only after every view and listener above is in place.
        mPresenter.onViewCreated();
    }

    /**
     * Fires TimerReceiver right away and then every 15 minutes, waking the device. Request code 0
     * and the same intent let stopRetainTimer build a matching PendingIntent to cancel it.
     */
    @Override
    public void startRetainTimer() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, TimerReceiver.class);
        // Recent Android versions require a mutability flag on a PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes an existing matching PendingIntent instead of creating a
        // second one.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, pi);
    }

    @Override
    public void stopRetainTimer(){
        Intent intent = new Intent(this, TimerReceiver.class);
        // This uses the same component and request code as startRetainTimer, so it resolves to the
        // same PendingIntent. Flags do not take part in matching, so cancel removes that alarm.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pi);
    }

    @Override
    public void showDisconnectAlertDialog() {
        UIHelper.showAlertDialog(this, R.string.lbl_server_chooser, R.string.lbl_server_chooser1);
    }

    @Override
    public void showEnableInternetDialog() {
        UIHelper.showAlertDialog(this, R.string.lbl_connected_error_title, R.string.lbl_connected_error_text);
    }

    @Override
    public void openServerList() {
        // This replacement is not added to the back stack, unlike the drawer targets below, so
        // Back cannot return to the fragment it replaced.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, new vpn.free.proxy.secure.main.server_list.FragmentView()).commit();
    }

    @Override
    public void openMainStartFragment() {
        Toolbar myChildToolbar =
                findViewById(R.id.tool_bar);
        // The toolbar becomes the action bar before the start fragment is shown. The main_fragment
        // tag lets the fragment manager find that fragment by tag.
        setSupportActionBar(myChildToolbar);

        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, new FragmentView(), "main_fragment").commit();

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if(fragment instanceof FragmentView){
            startFragment = (FragmentView) fragment;
        }
    }

    @Override
    public void authUser() {

            // An ID token is requested for the client ID held in token_lbl. The sign-in result is
            // delivered to onActivityResult with request code 2000.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.token_lbl))
                    .requestEmail()
                    .build();

            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, gso);

            Intent signInIntent = googleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, 2000);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void checkUserAuth() {
        // Signed-in state is judged only by whether App.userAccount is set.
        mPresenter.isUserAuth(App.userAccount != null);
    }

    @Override
    public void showUserInfo() {
        // The label is chosen from the stored VIP flag that App.getSp() returns.
        tvUpdateVIP.setText(getString(App.getSp().isVIPEnable()?R.string.lbl_update_to_vip:R.string.lbl_get_to_vip));

        if(App.getSp().isVIPEnable()){

        }
    }

    @Override
    public void openDrawer() {
        try {
            // Any exception, such as a layout with no START drawer, is printed and swallowed.
            mDrawerLayout.openDrawer(GravityCompat.START);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void openVIPAccess() {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, new vpn.free.proxy.secure.main.vip_access.main.FragmentView())
                .addToBackStack("vip_access").commit();
    }

    @Override
    public void showRateSendMessageSuccess() {
        // runOnUiThread shows the toast on the main thread even when this is called from another
        // thread.
        runOnUiThread(() -> {
            Toast.makeText(getApplicationContext(), R.string.lbl_success, Toast.LENGTH_LONG).show();
        });
    }

    @Override
    public void showRateSendMessageFail() {
        runOnUiThread(() -> {
            Toast.makeText(getApplicationContext(), R.string.lbl_fail, Toast.LENGTH_LONG).show();
        });

    }

    @Override
    public void openAppSettings() {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content,new vpn.free.proxy.secure.main.app_vpn.FragmentView())
                .addToBackStack("vpn_apps").commit();
    }

    @Override
    public void rateUs() {
        // Pressing OK in the dialog reports a rating of 5 with no comment to the presenter, and
        // the dialog then dismisses itself.
        new RateUs().showDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onRateWasSet(5, null);
            }
        });
    }

    @Override
    public void logout() {
        // Clears the saved server token, the in-memory account and the VIP flag. It then refreshes
        // the menu label so it shows the non-VIP text.
        App.getSp().saveServerToken(null);
        App.userAccount = null;
        App.getSp().setISVipEnable(false);
        updateVipInfoInLeftMenu();
    }

    @Override
    public void updateVipInfoInLeftMenu() {
        try {

            // Any exception here, for example tvVip being null before onCreate, is ignored, and
            // the label keeps its old text.
            if (App.getSp().isVIPEnable()) {
                tvVip.setText(R.string.lbl_update_to_vip);
            } else {
                tvVip.setText(R.string.lbl_get_to_vip);
            }
        }catch (Exception e){

        }
    }

    @Override
    public void openQuestions() {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, new vpn.free.proxy.secure.main.feedback.FragmentView())
                .addToBackStack("vpn_question").commit();
    }

    @Override
    public void openShare(){
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "VPN");
            // The subject and the store link are fixed text. Any failure to start the chooser is
            // ignored.
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.lbl_recomendations) + "https://play.google.com/store/apps/details?id=vpn.free.proxy.secure" + "\n\n");
            startActivity(Intent.createChooser(sendIntent, ""));
        }catch (Exception e){

        }
    }

    @Override
    public void openSettings() {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, new vpn.free.proxy.secure.main.settings.main.FragmentView())
                .addToBackStack("vpn_sttings").commit();
    }

    @Override
    public void openGooglePlayAppForRate() {
        // Tries the market: scheme first. If no app handles it, the catch falls back to the web
        // store page.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store out of this app's history, and NEW_DOCUMENT together with
        // MULTIPLE_TASK opens it as a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Restores the action bar after every Back press, whichever fragment was popped.
        llActionBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // The drawer closes first on every click, including clicks from views outside it.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        switch (view.getId()){

            case R.id.ll_share:{
                mPresenter.onShareClick();
            }break;
            case R.id.ll_open_server_list:{
                mPresenter.onOpenServerListClick(true);
            }break;
            case R.id.ll_rate_us:{
                mPresenter.onRateUsClick();
            }break;
            case R.id.btn_auth:{
                mPresenter.onAuthButtonClick();
            }break;
            case R.id.ll_questions:{
                mPresenter.onQuestionsClick();
            }break;
            case R.id.ll_settings:{
                mPresenter.onSettingsClick();
            }break;
            case R.id.ll_open_vip_access:{
                mPresenter.onVIPAccessClick();
            }break;
            case R.id.ll_tunel:{
                mPresenter.onAppSettingsClick();
            }break;
            // Logout runs here directly, not through the presenter.
            case R.id.btn_logout:{
                logout();
            }break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.onResume();
        try {
            Intent intent = new Intent(this, OpenVPNService.class);
            intent.setAction(OpenVPNService.START_SERVICE);
            // The service is bound on each resume and unbound in onPause, so mService is only
            // expected while the activity is in the foreground. BIND_AUTO_CREATE creates the
            // service if it is not running.
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unbindService throws if nothing is bound, for example when the bind in onResume
            // failed; the catch absorbs that.
            unbindService(mConnection);
        }catch (Exception e){}
    }

    @Override
    public void showPingProgress(boolean show) {
        runOnUiThread(()->{
            try {
                // Showing stores the new dialog in pingProgress so a later call with false can
                // dismiss it. Errors, such as dismissing when no dialog was ever shown, are
                // ignored.
                if (show) {
                    pingProgress = UIHelper.showProgressDialog(context, R.string.lbl_get_ping_time_progress);

                } else {
                    pingProgress.dismiss();
                }
            }catch (Exception e){

            }
        });
    }

    @Override
    public void showGetServersListProgress(boolean show) {
        runOnUiThread(() -> {
            try {
                if (show) {
                    serverListProgress = UIHelper.showProgressDialog(context, R.string.lbl_get_server_list);

                } else {
                    serverListProgress.dismiss();
                }
            }catch (Exception e){}
    });
    }

    /**
     * Precondition: serverConfig.getConfig() holds OpenVPN config text. The text is encoded as
     * UTF-8, parsed, converted to a VpnProfile, filtered to the allowed apps, given credentials,
     * saved and handed to LaunchVPN. Exceptions from any step are caught here, so on failure
     * nothing starts and the caller gets no signal.
     */
    public void start_vpn(ServerConfig serverConfig, List<String> allowedApps, List<String> disallowedApps){
        try {

            InputStream isConfig = null;
            byte configBytes[] = null;
            try {
                configBytes = serverConfig.getConfig().getBytes(Charset.forName("UTF-8"));

                isConfig = new ByteArrayInputStream(configBytes);
            } catch (Exception e) {
                e.printStackTrace();
            }

            BufferedReader br = null;
            try {
                // With no charset given, InputStreamReader uses the platform default, which on
                // Android is UTF-8 and so matches the encoding above.
                br = new BufferedReader(new InputStreamReader(isConfig));
            } catch (Exception e) {

            }

            ConfigParser configParser = new ConfigParser();
            try {
                // Parse errors are ignored, so convertProfile runs on whatever was parsed before
                // the error.
                configParser.parseConfig(br);
            } catch (IOException e) {
            } catch (Exception configParseError) {
            }
            VpnProfile profile = configParser.convertProfile();

            // With false, mAllowedAppsVpn lists the apps routed through the tunnel rather than the
            // apps excluded from it.
            profile.mAllowedAppsVpnAreDisallowed = false;

            // apps listed as disallowed are left out of the tunnel
            if(allowedApps != null){
                for (String app:allowedApps) {

                    // Example: allowed [a, b, c] with disallowed [b] adds a and c. A null
                    // disallowed list adds all three, and a null allowed list adds none.
                    if(disallowedApps == null || (disallowedApps != null && !disallowedApps.contains(app))) {
                        profile.mAllowedAppsVpn.add(app);
                    }else{
                        continue;
                    }
                }
            }
            try {
                // The profile name Build.MODEL is the key stop_vpn removes the profile by.
                profile.mName = Build.MODEL;
            }catch (Exception e){}
            profile.mUsername = serverConfig.getUsername();
            profile.mPassword = serverConfig.getPassword();
            ProfileManager profileManager = ProfileManager.getInstance(this);
            // addProfile puts the profile in the manager's list; saveProfileList and saveProfile
            // then persist that list and the profile itself.
            profileManager.addProfile(profile);
            profileManager.saveProfileList(this);
            profileManager.saveProfile(this, profile);




            Intent startVPN = new Intent(App.getAppContext(), LaunchVPN.class);
            // LaunchVPN finds the profile by the UUID string passed in EXTRA_KEY: the profile just
            // made, not one looked up by name, which an older one may share.
            startVPN.putExtra(LaunchVPN.EXTRA_KEY, profile.getUUID().toString());
            startVPN.setAction(Intent.ACTION_MAIN);
            startActivity(startVPN);
            de.blinkt.openvpn.core.App.isStart = false;

        } catch (Exception ex) {
        }
    }

    @Override
    public void stop_vpn(boolean clickStop) {

        // Shared status flags in both App classes are reset first, then the stored connected
        // profile is marked disconnected.
        de.blinkt.openvpn.core.App.connection_status = 0;
        App.isConnected = false;
        OpenVPNService.abortConnectionVPN = true;
        ProfileManager.setConntectedVpnProfileDisconnected(getApplicationContext());
        // Only a user tap reports to the presenter; the disconnect broadcast passes false.
        if(clickStop)
            mPresenter.onClickVpnStop();

        // Stops through the bound service; before the bind connects, or after the service
        // disconnected, there is none, and the profile is still removed below.
        try {
            if (mService != null) {
                mService.interruptConnecting();
                mService.stopVPN(false);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        try {
            ProfileManager vpl = ProfileManager.getInstance(getApplicationContext());

            // If no profile has that name, profile is null, and any exception from removeProfile
            // is printed.
            VpnProfile profile = vpl.getProfileByName(Build.MODEL);

            vpl.removeProfile(getApplicationContext(), profile);

        }catch (Exception e){

            e.printStackTrace();
        }

    }

    @Override
    public void showOpenServerListFragment() {
        // Unlike openServerList, this fragment is tagged and added to the back stack, so Back
        // returns to the fragment it replaced.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, new vpn.free.proxy.secure.main.server_list.FragmentView(), "open_servers")
                .addToBackStack("open_servers").commit();
    }

    @Override
    public void startFreeVPNTimer() {

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate ended before the receiver was created.
        if(serviceReceiver != null)
            this.unregisterReceiver(serviceReceiver);
    }

    private class ServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only lets the two registered actions through, so getAction() is non-null
            // here. A disconnect stops the VPN without notifying the presenter; a time tick is
            // matched but does nothing.
            if (intent.getAction().equals(App.VPN_DISCONNECT)) {
                stop_vpn(false);
            } else{
                if (intent.getAction().equals(App.VPN_TIME_TICK)) {

                }
            }
        }
    }

}
