/*
 * Callbacks the friend-call presenter uses to deliver token results or errors.
 */
package com.elnenor.socialitylib.chat.friendscall;

import com.elnenor.socialitylib.base.MvpView;

public interface FriendsCallView extends MvpView {


    void onCallError(int errorCode, String msg);


    void onTokenLoaded(String token, String channelName);

}
