// Stand-in for the sign-in SDK's activity listener: the callbacks MainActivity implements.
package com.ydtx.rhsdk;

import com.ydtx.rhsdk.verify.URealNameInfo;
import com.ydtx.rhsdk.verify.UToken;

public interface IYDActivitySDKListener {
    void onSwitchAccount(String oldUserId);

    void onSwitchAccount();

    void onAuthResult(UToken uToken);

    void onResult(int code, String message);

    void onLogout();

    void onCancelQuitResult();

    void onSureQuitResult();

    void onRealNameResult(URealNameInfo uRealNameInfo);

    void onLoginResult(String result);
}
