// Stand-in for the sign-in SDK's Application class, named by the manifest: it hands itself to
// YDSDK, which the SDK's getApplication() then returns.
package com.ydtx.rhsdk;

import android.app.Application;

public class SDKApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        YDSDK.getInstance().setApplication(this);
    }
}
