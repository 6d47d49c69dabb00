package vpn.free.proxy.secure.services;

import android.net.VpnService;

public class MyVpnService extends VpnService {
    /**
     * Android creates services through a public no-argument constructor, so this one must stay.
     */
    public MyVpnService()
    {


        Builder builder = new Builder();
        VpnService.prepare(this);
    }
}
