/*
 * Builds one list row per Server, showing its title, a country flag fetched with Picasso, its ping
 * and a signal tint, plus a favourites toggle. Favourite ids are copied from App.getSp() into a
 * set at construction, and each toggle edits that set and writes all of it back. Row taps reach
 * this adapter's onClick, which passes the row view, tagged with its Server, on to the listener
 * given to the constructor. VIP servers stay inert and disabled unless VIP access is on.
 */
package vpn.free.proxy.secure.main.server_list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import vpn.free.proxy.secure.App;
import vpn.free.proxy.secure.R;
import vpn.free.proxy.secure.model.Server;
import vpn.free.proxy.secure.utils.Utils;

public class ServersAdapter extends ArrayAdapter implements  View.OnClickListener{

    List<Server> mListServer;
    Context mContext;
    Set<String> favList;
    View.OnClickListener onItemClickListener;

    public ServersAdapter(Context context, int resource, List<Server> listServer,View.OnClickListener itemClick) {
        // ArrayAdapter is given no items here, so rows and their count come from mListServer
        // through getView and getCount.
        super(context, resource);
        this.mListServer = listServer;
        mContext = context;
        onItemClickListener=itemClick;
        // A new HashSet copy, so toggles change this set and reach storage only through
        // setFavList.
        favList = new HashSet<>(App.getSp().getFavList());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Server currentServer = mListServer.get(position);
        // convertView is ignored, so every call inflates a new row.
        View v = inflater.inflate(R.layout.server_item, parent, false);
        // The listener passed to the constructor can read the Server back from this tag on the
        // view it receives.
        v.setTag(mListServer.get(position));
        final ConstrainLayoutWithDisableSupport mainLayout = v.findViewById(R.id.cl1);
        // Rows alternate by index: position 4 gives 4 % 2 == 0 and is white, while position 5 is
        // gray9.
        v.setBackgroundColor(getContext().getResources().getColor(position % 2 == 0 ? R.color.white : R.color.gray9));
        TextView title = v.findViewById(R.id.tv_server_name);
        ImageView image = v.findViewById(R.id.iv_server_image);
        ImageView signalImage = v.findViewById(R.id.iv_server_signal);

        ImageView addToFav = v.findViewById(R.id.iv_add_fav);
        // The id is kept as a String so it matches the String entries in favList, and the click
        // handler reads it back from this tag.
        addToFav.setTag(String.valueOf(currentServer.getOpenvpn_servers_id()));
        TextView pingTime = v.findViewById(R.id.tv_server_ping_time);
        pingTime.setVisibility(View.INVISIBLE);

        // Only favourites are tinted here, so other icons keep the layout's look until toggled.
        if(favList.contains(String.valueOf(currentServer.getOpenvpn_servers_id()))){
            addToFav.setColorFilter(mContext.getResources().getColor(R.color.yelow), PorterDuff.Mode.SRC_IN);
        }

        // Toggles the id in the adapter's own copy of the favourites and saves the whole set after
        // every change.
        addToFav.setOnClickListener(view -> {
            String id = (String) view.getTag();
            if(favList.contains(id)){
                favList.remove(id);
                ((ImageView)view).setColorFilter(mContext.getResources().getColor(R.color.dark_blue1), PorterDuff.Mode.SRC_IN);
            }else{
                favList.add(id);
                ((ImageView)view).setColorFilter(mContext.getResources().getColor(R.color.yelow), PorterDuff.Mode.SRC_IN);
            }
            App.getSp().setFavList(favList);
        });

        if(currentServer.getPingTime()!=null) {
            pingTime.setVisibility(View.VISIBLE);
            pingTime.setText(currentServer.getPingTime() + "ms");
            // getPingTime must hold a decimal integer, because Integer.valueOf throws
            // NumberFormatException otherwise; a value of "85" shows as "85ms".
            signalImage.setColorFilter(Utils.getColorBySignalStrongPercent(Integer.valueOf(currentServer.getPingTime()), mContext), PorterDuff.Mode.SRC_IN);
            mainLayout.setDisabled(false);
            v.setOnClickListener(this);
        }

        // A VIP server shows imageView25. Every branch here sets a click listener, replacing the one
        // set above. Without VIP access, a no-op listener absorbs taps and the row is disabled.
        if(currentServer.getType()==Server.TYPE_VIP) {
            v.findViewById(R.id.imageView25).setVisibility(View.VISIBLE);
            if (!App.getSp().isVIPEnable()) {
                // VIP servers are not selectable without VIP access
                v.setOnClickListener(v1 -> {

                });
                mainLayout.setDisabled(true);
            }else{
                v.setOnClickListener(this);
            }
        }else{
            v.setOnClickListener(this);
        }

        signalImage.setVisibility(View.VISIBLE);
        title.setText(mListServer.get(position).getTitle());
        // getCountry_image is appended to the fixed host unchanged, with no separator added.
        String url = "https://vpn2.serverhost.example"+ mListServer.get(position).getCountry_image();
        Picasso.get().load(url ).into(image);

        return v;
    }


    @Override
    public int getCount() {
        return mListServer.size();
    }

    @Override
    public void onClick(View view) {
        // Passes the row view on unchanged, so a null listener from the constructor would throw
        // here.
        onItemClickListener.onClick(view);
    }
}
