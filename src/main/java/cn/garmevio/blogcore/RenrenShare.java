package cn.garmevio.blogcore;

import android.content.Context;
import android.content.Intent;

/**
 * Renren share of the older share helper: the platform is gone, nothing creates one any more;
 * it only holds its sign-in until released.
 */
public class RenrenShare extends BaseShare {

    public RenrenShare(Context context) {
        super(context);
    }

    public void release() {
        accessToken = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, int exception) {
    }
}
