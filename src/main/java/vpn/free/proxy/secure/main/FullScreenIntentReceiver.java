/*
 * Broadcast receiver whose onReceive does no work for any intent delivered to it.
 */
package vpn.free.proxy.secure.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FullScreenIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
