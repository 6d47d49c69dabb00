/*
 * Backs the per-app list with one row per installed app, showing its label, icon and a switch
 * keyed by package name. Each getView call inflates a fresh row and ignores convertView, so no row
 * carries state from an earlier position. A switch tap edits mVPNAppDisable in place, adding the
 * package when the switch is unchecked and removing it when checked. It then forwards the view to
 * the listener given at construction, which the fragment uses to save that list. With VIP off,
 * switches are disabled and have no listener, so the disabled list cannot change from this screen.
 */
package vpn.free.proxy.secure.main.app_vpn;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vpn.free.proxy.secure.App;
import vpn.free.proxy.secure.R;
import vpn.free.proxy.secure.main.server_list.ConstrainLayoutWithDisableSupport;

public  class AppAdapter extends ArrayAdapter implements View.OnClickListener{

    View.OnClickListener onClickListener;
    List<ApplicationInfo> mListApp;
    List<String> mVPNApp;
    List<String> mVPNAppDisable;
    Context mContext;

    public List<ApplicationInfo> getListApp() {
        return mListApp;
    }

    public List<String> getVPNApp() {
        return mVPNApp;
    }

    public List<String> getVPNAppDisable() {
        return mVPNAppDisable;
    }

    public void setVPNApp(List<String> mVPNApp) {
        this.mVPNApp = mVPNApp;
        notifyDataSetInvalidated();
    }


    /**
     * Null lists become empty ArrayLists, so contains, add and remove need no null checks. The
     * passed lists are kept by reference, so edits made in onClick act on the caller's list
     * object. Rows are not passed to super; getCount and getView read mListApp instead.
     */
    public AppAdapter(Context context, int resource, List<ApplicationInfo> objects, List<String> vpnApp, List<String> vpnAppDisabled, View.OnClickListener onClickListener) {
        super(context, resource);
        mListApp = objects;
        mContext = context;
        mVPNApp = vpnApp;
        if (mVPNApp==null){
            mVPNApp = new ArrayList<>();
        }
        mVPNAppDisable = vpnAppDisabled;
        if (mVPNAppDisable==null){
            mVPNAppDisable = new ArrayList<>();
        }
        this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View view) {
        // The tag holds the package name set in getView, and isChecked already reports the state
        // after the tap.
        String pck =(String) view.getTag();
        boolean checked = ((Switch)view).isChecked();
        if (!checked) {
            mVPNAppDisable.add(pck);
        }
        else {
            mVPNAppDisable.remove(pck);
        }
        // Forwarded only after the list is updated, so the listener reads the new state.
        onClickListener.onClick(view);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {


        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item = inflater.inflate(R.layout.app_item, viewGroup, false);
        ApplicationInfo app = mListApp.get(position);
        ConstrainLayoutWithDisableSupport clwds = item.findViewById(R.id.clwds);
        TextView tvHeader1 = item.findViewById(R.id.tv_header1);
        ImageView im = item.findViewById(R.id.iv_app_image);
        Switch sw = item.findViewById(R.id.sw);
        sw.setTag(app.packageName);
        // The VIP flag is read on every row build, not once per adapter.
        if (!App.getSp().isVIPEnable()){
            clwds.setBackgroundResource(R.color.white);
            clwds.setDisabled(true);
            sw.setEnabled(false);
            sw.setOnClickListener(null);
        }
        else {
            sw.setEnabled(true);
            sw.setOnClickListener(this);
        }
            tvHeader1.setText(mContext.getPackageManager().getApplicationLabel(app));
            im.setImageDrawable(app.loadIcon(mContext.getPackageManager()));
        // A row is on unless its package is in the disabled list; for example, with disabled
        // [com.a], com.a shows off and com.b shows on.
        if (mVPNAppDisable!=null) {
            sw.setChecked(!mVPNAppDisable.contains(app.packageName));
        }
        else {
            sw.setChecked(true);
        }
        return item;
    }

    /**
     * Counts mListApp because the ArrayAdapter's own storage is left empty by the constructor.
     */
    @Override
    public int getCount() {
        return mListApp.size();
    }
}
