package com.elnenor.account.been;

/**
 * The whole reply of LoginConstant.CHECK_MOBILE_IS_EXISTS: data tells whether the number is registered, haspsw whether it has a password.
 */
public class CheckIsMobileExistBeen {
    private int code;
    private String msg;
    private boolean data;
    private boolean haspsw;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }

    public boolean getHaspsw() {
        return haspsw;
    }

    public void setHaspsw(boolean haspsw) {
        this.haspsw = haspsw;
    }

}
