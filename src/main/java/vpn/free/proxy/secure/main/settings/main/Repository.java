/*
 * Keeps Settings as one JSON string in the App preferences via Gson and rewrites it whole on each
 * save, while each read parses a new object.
 */
package vpn.free.proxy.secure.main.settings.main;

import com.google.gson.Gson;

import vpn.free.proxy.secure.App;
import vpn.free.proxy.secure.model.Settings;

public class Repository implements Contract.Repository{
    @Override
    public void saveSettings(Settings settings) {
        App.getSp().setSettings(new Gson().toJson(settings));
    }

    @Override
    public Settings getSettings() {
        return new Gson().fromJson(App.getSp().getSettings(), Settings.class);
    }
}
