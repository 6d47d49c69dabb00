/*
 * Loads the stored settings once, on construction, and passes them to the view, using a fresh
 * Settings when the repository returns null; later changes go straight to the repository.
 */
package vpn.free.proxy.secure.main.settings.main;

import vpn.free.proxy.secure.model.Settings;

public class Presenter implements Contract.Presenter{

    Contract.View mView;
    Contract.Repository mRepository;

    public Presenter(Contract.View view){
        mView = view;
        mRepository = new Repository();
        mView.initSettings(mRepository.getSettings()==null? new Settings() : mRepository.getSettings());
    }

    @Override
    public void onSettingsChange(Settings settings) {
        mRepository.saveSettings(settings);
    }
}
