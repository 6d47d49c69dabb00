/*
 * A Fragment that shows the server list and passes user actions to a Presenter it creates in
 * onCreateView. The presenter then calls back into the Contract.View methods here. Tab labels, the
 * VIP panes, swipe-to-refresh and the list header all forward their clicks to the presenter. Row
 * clicks reach onClick because this fragment is handed to ServersAdapter. The presenter pings
 * servers on a worker thread, so invalidateServerItem and the tab methods post their work through
 * the Activity stored in onAttach. That Activity is cleared in onDetach.
 */
package vpn.free.proxy.secure.main.server_list;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import vpn.free.proxy.secure.App;
import vpn.free.proxy.secure.R;
import vpn.free.proxy.secure.main.ActivityView;
import vpn.free.proxy.secure.model.Server;
import vpn.free.proxy.secure.utils.Utils;

public class FragmentView extends Fragment implements Contract.View, View.OnClickListener {


    public TextView tvEmptyList;
    ServersAdapter mServersAdapter;

    TextView tvAll, tvFree, tvFavorite;
    ProgressBar pb;
    SwipeRefreshLayout srl;
    ConstraintLayout clContinue, clOpenVipAccessFragment;
    ConstraintLayout clGetVip;
    ImageView ivBack;
    ListView listView;
    View viewHeader;
    /**
     * Set in onAttach only when the context is an Activity, and null after onDetach. Most uses sit
     * inside try blocks that swallow the resulting exception.
     */
    private Activity mContext;
    boolean mIsVip;
    TextView tvPingTimeHeader;
    Contract.Presenter mPresenter;

    public FragmentView() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_server_list, container, false);
        listView = v.findViewById(R.id.lv_servers);
        clOpenVipAccessFragment = v.findViewById(R.id.cl_open_vip_access);
        clOpenVipAccessFragment.setOnClickListener(v1 -> mPresenter.onGetVipClick());

        tvAll = v.findViewById(R.id.tv_free2);
        tvFree = v.findViewById(R.id.tv_free);
        tvFavorite = v.findViewById(R.id.tv_favorites);
        tvEmptyList = v.findViewById(R.id.tv_empty_list);
        pb = v.findViewById(R.id.pb);

        tvAll.setOnClickListener(v1 -> mPresenter.onAllTabClick());
        tvFree.setOnClickListener(v1 -> mPresenter.onFreeTabClick());
        tvFavorite.setOnClickListener(v1 -> mPresenter.onFavoriteClick());

        srl = v.findViewById(R.id.srl);

        clContinue = v.findViewById(R.id.cl_vip_pane);
        // This is the same view id as clOpenVipAccessFragment, so both fields refer to one view.
        // showVIPPane toggles it through this field.
        clGetVip = v.findViewById(R.id.cl_open_vip_access);

        Button btnContinue = v.findViewById(R.id.btn_continue_vip);

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onGetVipClick();
            }
        });
        // The presenter is created only after every view is bound. onViewCreated calls showVIPPane
        // at once and, when a cached list exists, reaches showServerList without waiting.
        mPresenter = new Presenter(this);
        mPresenter.onViewCreated();

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.onServerListRefreshing();
            }
        });
        return v;
    }

    @Override
    public void closeFragment() {
        // If the host is not an ActivityView, or the fragment is detached, the exception is
        // swallowed and nothing happens.
        try {
            ((ActivityView) mContext).openMainStartFragment();
        } catch (Exception e) {
        }
    }

    @Override
    public void invalidateServerItem(final int position, final Server server, final int min) {
        try {
            // pingServers calls this from a worker thread, and views may only be changed on the UI
            // thread.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The header view comes first, so server i is at list position i + header count.
                        View v = getViewByPosition(position + listView.getHeaderViewsCount(), listView);
                        TextView tvPing = v.findViewById(R.id.tv_server_ping_time);
                        tvPing.setVisibility(View.VISIBLE);
                        if (server.getPingTime() != null) {
                            tvPing.setText(server.getPingTime() + "ms");
                        } else {
                            // Unreachable server: swallow clicks on the row
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                        }
                        ImageView imageView = v.findViewById(R.id.iv_server_signal);
                        // If the ping time is null, this conversion throws and the catch below
                        // swallows it, so the icon keeps its old color.
                        imageView.setColorFilter(Utils.getColorBySignalStrongPercent(Integer.valueOf(server.getPingTime()), mContext), android.graphics.PorterDuff.Mode.SRC_IN);

                        // Forces the row to redraw with its new text and icon color.
                        v.invalidate();
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {

        }


    }

    /**
     * Returns the attached child when pos is on screen. For example, with first visible position 3
     * and 5 children, positions 3 to 7 are visible and pos 5 maps to child 2. Off-screen positions
     * get a fresh, unattached view from the adapter, so changes to it are never shown.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        try {
            if (pos >= firstListItemPosition && pos <= lastListItemPosition) {
                return listView.getChildAt(pos - firstListItemPosition);
            } else {
                // Once a header exists, ListView wraps the adapter in one that counts the header
                // too, so pos already includes the header offset here.
                return listView.getAdapter().getView(pos, null, listView);
            }
        } catch (Exception e) {
            return listView.getChildAt(pos - firstListItemPosition);
        }
    }

    @Override
    public void showServerList(List<Server> serverList) {
        // The label is hidden first so that only the empty, null or failing cases below turn it
        // back on.
        tvEmptyList.setVisibility(View.GONE);
        try {
            if (serverList != null) {
                // A new adapter is built on every call, so switching tabs replaces the list the
                // view shows.
                mServersAdapter = new ServersAdapter(mContext, R.layout.server_item, serverList, FragmentView.this);
                // The header goes in only once. Adding it on every call would stack duplicate
                // auto-choose rows.
                if (listView.getHeaderViewsCount() == 0) {
                    viewHeader = getLayoutInflater().inflate(R.layout.server_item_header, null);
                    tvPingTimeHeader = viewHeader.findViewById(R.id.tv_ping_time);
                    viewHeader.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A header tap switches the app to automatic server choice.
                            mPresenter.onServerAutoChooseClick(true);
                        }
                    });
                    listView.addHeaderView(viewHeader);
                }
                listView.setAdapter(mServersAdapter);

                if (serverList.size() == 0) {
                    tvEmptyList.setVisibility(View.VISIBLE);
                }
            }else{
                tvEmptyList.setVisibility(View.VISIBLE);
            }
        } catch (Exception e){
            tvEmptyList.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void showError(String errorMessage) {
        try {
            Toast toast = Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {

        }
    }

    @Override
    public void showAllTab() {
        try {
            mContext.runOnUiThread(() -> {
                try {
                    // The selected tab gets the blue background and white text, and the other two
                    // get white backgrounds and black text. showFreeTab and showFavoriteTab use
                    // the same scheme for their own tabs.
                    tvAll.setBackgroundResource(R.drawable.round_button_blue);
                    tvAll.setTextColor(mContext.getResources().getColor(R.color.white));
                    tvFree.setBackgroundResource(R.drawable.round_button_white_1);
                    tvFree.setTextColor(mContext.getResources().getColor(R.color.black));
                    tvFavorite.setBackgroundResource(R.drawable.round_button_white_1);
                    tvFavorite.setTextColor(mContext.getResources().getColor(R.color.black));
                } catch (Exception e) {

                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mContext = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void showFreeTab() {
        mContext.runOnUiThread(() -> {
            try {
                tvFree.setBackgroundResource(R.drawable.round_button_blue);
                tvFree.setTextColor(getResources().getColor(R.color.white));
                tvAll.setBackgroundResource(R.drawable.round_button_white_1);
                tvAll.setTextColor(getResources().getColor(R.color.black));
                tvFavorite.setBackgroundResource(R.drawable.round_button_white_1);
                tvFavorite.setTextColor(getResources().getColor(R.color.black));
            } catch (Exception e) {

            }
        });
    }

    @Override
    public void showFavoriteTab() {
        mContext.runOnUiThread(() -> {
            try {
                tvFavorite.setBackgroundResource(R.drawable.round_button_blue);
                tvFavorite.setTextColor(getResources().getColor(R.color.white));
                tvAll.setBackgroundResource(R.drawable.round_button_white_1);
                tvAll.setTextColor(getResources().getColor(R.color.black));
                tvFree.setBackgroundResource(R.drawable.round_button_white_1);
                tvFree.setTextColor(getResources().getColor(R.color.black));
            } catch (Exception e) {

            }
        });
    }

    @Override
    public void stopRefreshing() {
        // hidePB also clears the refresh spinner, so either call ends a swipe refresh.
        srl.setRefreshing(false);
    }

    @Override
    public void showVIPPane(boolean isVip) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Visibility follows the stored VIP flag read here. With VIP on, the continue pane
                // shows with the expiry date; otherwise the get-VIP pane shows.
                clContinue.setVisibility(!App.getSp().isVIPEnable() ? View.GONE : View.VISIBLE);
                clGetVip.setVisibility(!App.getSp().isVIPEnable() ? View.VISIBLE : View.GONE);
                if (App.getSp().isVIPEnable()) {
                    TextView tvEndDate = clContinue.findViewById(R.id.textView29);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                    // The stored expiry is in seconds and the Calendar needs milliseconds, so "60"
                    // becomes 60000.
                    long date = Long.parseLong(App.userAccount.getVpn_plan_exp_date()) * 1000;
                    final Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(date);
                    // The string resource is a format template, filled with the date formatted as
                    // "dd.MM.yyyy HH:mm".
                    tvEndDate.setText(String.format(getResources().getString(R.string.vip_n_05_06_2021_19_00), sdf.format(cal.getTime())));
                }
            }
        });
    }

    @Override
    public void showVipFragment() {
        ((ActivityView) mContext).openVIPAccess();
    }


    @Override
    public void showPB() {
        pb.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePB() {
        srl.setRefreshing(false);
        pb.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyServerListLabel() {
        tvEmptyList.setVisibility(View.VISIBLE);
    }

    @Override
    public void invalidateServerAutoChooserView(boolean isAuto) {
        // viewHeader stays null until showServerList first adds the header. Until then the
        // exception is swallowed and the marker is left alone.
        try {
            ImageView imageView = viewHeader.findViewById(R.id.imageView25);
            // INVISIBLE keeps the marker's space in the header row, so the row layout does not
            // shift.
            imageView.setVisibility(isAuto ? View.VISIBLE : View.INVISIBLE);
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        // Each row's tag must hold its Server, and the row must contain iv_server_image. The row's
        // drawable is copied onto the server so later screens can show the same image.
        Server s = (Server) v.getTag();
        Drawable rd = ((ImageView) v.findViewById(R.id.iv_server_image)).getDrawable();
        s.setImage(rd);
        mPresenter.onServerHasChoosed(s, mIsVip);
    }

}
