package app.beauty.shape;

import com.elnenor.setting.AppUserMode;

public class UserModeHolder {

    /**
     * Female until setUserMode is called; the setter returns this so calls can be chained.
     */
    private AppUserMode userMode = AppUserMode.female;

    /**
     * set {@link AppUserMode}
     * @param userMode see {@link AppUserMode}
     */
    public UserModeHolder setUserMode(AppUserMode userMode){
        this.userMode = userMode;
        return this;
    }

}
