/*
 * Splits the settings screen into view, presenter and repository roles that pass one Settings
 * object between them.
 */
package vpn.free.proxy.secure.main.settings.main;

import vpn.free.proxy.secure.model.Settings;

public interface Contract {
    interface View {
        void initSettings(Settings settings);
    }

    interface Presenter {
        void onSettingsChange(Settings settings);
    }

    interface Repository {
        void saveSettings(Settings settings);
        Settings getSettings();
    }
}
