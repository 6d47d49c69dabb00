package vpn.free.proxy.secure.services;

import android.net.VpnService;

public class MyVpnService extends VpnService {
    /**
     * Android creates services through a public no-argument constructor, so this one must stay.
     */
    public MyVpnService()
    {


    }

    /**
     * The base context is attached only after the constructor, so prepare runs here.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        VpnService.prepare(this);
    }
}
