/*
 * Shows three switches for the auto-start, update and notify flags of a Settings object, and saves
 * the whole object after each switch tap. onCreateView finds the switches before it creates the
 * Presenter, whose constructor calls initSettings at once to fill mSettings and set the switch
 * states. The back icon pops the fragment back stack.
 */
package vpn.free.proxy.secure.main.settings.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import vpn.free.proxy.secure.R;
import vpn.free.proxy.secure.model.Settings;

public class FragmentView extends Fragment implements Contract.View, View.OnClickListener {

    Settings mSettings;
    Presenter mPresenter;

    ConstraintLayout constraintLayout;
    Switch sw1;
    Switch sw2;
    Switch sw3;

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, null);
        ((TextView) v.findViewById(R.id.tv_title)).setText(R.string.lbl_settings);

        (v.findViewById(R.id.iv_drawer)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });

        sw1 = v.findViewById(R.id.sw);
        sw2 = v.findViewById(R.id.sw1);
        sw3 = v.findViewById(R.id.sw2);

        sw1.setOnClickListener(this);
        sw2.setOnClickListener(this);
        sw3.setOnClickListener(this);

        // Must come after the findViewById calls, because the Presenter constructor calls
        // initSettings, which uses sw1 to sw3 and sets mSettings; creating it earlier would throw
        // NullPointerException.
        mPresenter = new Presenter(this);

        return v;
    }

    @Override
    public void initSettings(Settings settings) {
        // onClick changes this same object and hands it back for saving, so it has to be set
        // before any tap.
        mSettings = settings;
        sw1.setChecked(mSettings.isStartAuto());
        sw2.setChecked(mSettings.isUpdate());
        sw3.setChecked(mSettings.isNoify());
    }

    @Override
    public void onClick(View view) {
        // The clicked switch is copied into mSettings; any other id leaves it unchanged. The settings
        // are saved either way.
        switch (view.getId()) {
            case R.id.sw:
                mSettings.setStartAuto(sw1.isChecked());
                break;
            case R.id.sw1:
                mSettings.setUpdate(sw2.isChecked());
                break;
            case R.id.sw2:
                mSettings.setNoify(sw3.isChecked());
                break;
            default:
                break;
        }
        mPresenter.onSettingsChange(mSettings);
    }
}
