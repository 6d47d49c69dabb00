package vpn.free.proxy.secure.model;

/**
 * Holds three mutable boolean options, isStartAuto, isUpdate and isNoify, each with a getter and a
 * setter. All three are false on a new instance until they are set.
 */
public class Settings {

    boolean isStartAuto;

    boolean isUpdate;

    boolean isNoify;

    public boolean isStartAuto() {
        return isStartAuto;
    }

    public void setStartAuto(boolean startAuto) {
        isStartAuto = startAuto;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public boolean isNoify() {
        return isNoify;
    }

    public void setNoify(boolean noify) {
        isNoify = noify;
    }
}
