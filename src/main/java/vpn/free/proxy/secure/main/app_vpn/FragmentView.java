/*
 * Hosts the per-app switch screen. onCreateView wires the back button, hides the activity's action
 * bar, creates the presenter and asks it to start loading. The list arrives later through
 * showAppList, which can be called from a worker thread, so that method posts all of its view work
 * to the UI thread. A header row shows either the VIP expiry or an offer to open VIP, and each
 * switch change hands the disabled list to the presenter for saving. closeFragment makes the
 * action bar visible again before popping the back stack.
 */
package vpn.free.proxy.secure.main.app_vpn;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import vpn.free.proxy.secure.App;
import vpn.free.proxy.secure.R;
import vpn.free.proxy.secure.main.ActivityView;

public class FragmentView extends Fragment implements Contract.View {
   Contract.Presenter mPresenter;
   TextView tvHeader;
   ImageView ivBack;
   ListView listView;
   ProgressBar pb;
   AppAdapter mAppAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_app_list, container, false);
        listView = v.findViewById(R.id.lv_servers);
        tvHeader = v.findViewById(R.id.tv_title);
        tvHeader.setText(R.string.menu_vpn);
        ivBack = v.findViewById(R.id.iv_drawer);
        ivBack.setOnClickListener(view->{
            mPresenter.onBackButtonClick();
        });
        // Created before onViewCreated, which starts the load; the back listener set above fires
        // only on a later tap, after mPresenter is set.
        mPresenter = new Presenter(this);
        pb = v.findViewById(R.id.pb);
        mPresenter.onViewCreated();
        ((ActivityView)getActivity()).llActionBar.setVisibility(View.GONE);
        return v;
    }

    @Override
    public void closeFragment() {
        ((ActivityView)getActivity()).llActionBar.setVisibility(View.VISIBLE);
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }
    @Override
    public void showAppList(List<ApplicationInfo> apps, List<String> mVPNApp, List<String> mVPNAppDisable, boolean isVip) {
        // getActivity() returns null once the fragment is detached, and the empty catch then drops
        // a load that finishes after the screen is left.
        try {
            getActivity().runOnUiThread(()->{
                View header = getLayoutInflater().inflate(R.layout.app_item_header, null);
                ConstraintLayout vipPane = header.findViewById(R.id.cl_vip_pane);
                ConstraintLayout openVipContainer = header.findViewById(R.id.cl_open_vip_access);
                ConstraintLayout vipIsOpenContainer = header.findViewById(R.id.cl_open_vip_access);
                vipIsOpenContainer.setOnClickListener(view->{
                    mPresenter.onGetVipClick();
                });
                Button btnContinue = header.findViewById(R.id.btn_continue_vip);
                btnContinue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPresenter.onGetVipClick();
                    }
                });
                // The header is added before setAdapter, which older ListView versions require.
                listView.addHeaderView(header);
                   // The listener runs after AppAdapter.onClick has updated the disabled list and
                   // passes that same list on to be saved; mAppAdapter is assigned before any tap
                   // can reach it.
                   mAppAdapter  =  new AppAdapter(getContext(), R.layout.app_item, apps, mVPNApp, mVPNAppDisable, view->{     mPresenter.onAppListHasChanged(mAppAdapter.getVPNAppDisable()); });
                    listView.setAdapter(mAppAdapter);
                      // Exactly one of the two panes is visible, chosen from the current VIP flag
                      // rather than the isVip argument.
                      vipPane.setVisibility(App.getSp().isVIPEnable()?View.VISIBLE:View.GONE);
                      openVipContainer.setVisibility(App.getSp().isVIPEnable()?View.GONE:View.VISIBLE);
                      if (App.userAccount!=null){

                          TextView tvVipDate = vipPane.findViewById(R.id.textView29);
                          SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                          // The expiry is treated as seconds since the epoch and scaled to
                          // milliseconds; for example, 1600000000 becomes 1600000000000 ms, and
                          // parseLong needs a plain decimal string.
                          long date = (Long.parseLong( App.userAccount.getVpn_plan_exp_date()))*1000l;
                          Calendar c = Calendar.getInstance();
                          c.setTimeInMillis(date);
                          // The date is formatted in the device's default time zone, which both
                          // Calendar.getInstance and SimpleDateFormat use.
                          tvVipDate.setText(String.format(getResources().getString( R.string.vip_n_05_06_2021_19_00), sdf.format(c.getTime())));
                      }

                // The progress bar is hidden only after the header and adapter are in place.
                pb.setVisibility(View.GONE);
                });

        }
        catch (Exception e){

        }
    }

    @Override
    public void showVipFragment() {
        ((ActivityView)getActivity()).openVIPAccess();
    }
}
