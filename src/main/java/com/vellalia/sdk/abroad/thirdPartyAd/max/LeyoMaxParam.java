/*
 * Carries the Activity, SDK key and debugger flag that LeyoMax.initSDK reads, built through the
 * nested Builder so that unset fields keep their defaults.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.max;

import android.app.Activity;

public class LeyoMaxParam {
    public Activity mActivity;
    public boolean mIsShowDebugger;
    public String mSdkKey;
    private LeyoMaxParam(Builder builder) {
        this.mActivity = builder.activity;
        this.mIsShowDebugger = builder.isShowDebugger;
        this.mSdkKey = builder.sdkKey;
    }

    /**
     * Defaults are no debugger, an empty key and no activity. The activity must be set, since
     * initSDK uses it to reach the SDK and every ad uses it as host.
     */
    public static class Builder {
        private Activity activity;
        //是否打开debugger
        private boolean isShowDebugger = false;
        private String sdkKey = "";

        public LeyoMaxParam build() {
            return new LeyoMaxParam(this);
        }

        public Builder isShowDebugger(boolean isShowDebugger) {
            this.isShowDebugger = isShowDebugger;
            return this;
        }
        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }
        public Builder setSdkKey(String sdkKey) {
            this.sdkKey = sdkKey;
            return this;
        }
    }
}
