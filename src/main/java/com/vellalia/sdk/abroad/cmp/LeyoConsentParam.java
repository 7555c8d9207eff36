/*
 * Holds consent-gathering options made through Builder: whether the device is a test device and a
 * list of hashed test device ids. The values are copied into public fields once, in the
 * constructor.
 */
package com.vellalia.sdk.abroad.cmp;

import java.util.ArrayList;
import java.util.List;

public class LeyoConsentParam {
    public boolean isTestDevice;
    public List<String> testDeviceHashedId;

    private LeyoConsentParam(Builder builder) {
        this.isTestDevice = builder.isTestDevice;
        // The list reference is kept, not copied, so later changes to the caller's list show
        // through here.
        this.testDeviceHashedId = builder.testDeviceHashedId;
    }

    /**
     * Defaults are a normal device and no test device ids.
     */
    public static class Builder {
        private boolean isTestDevice = false;
        /**
         * Starts as an empty list, so the field is null only when null is passed to the setter.
         */
        private List<String> testDeviceHashedId = new ArrayList<>();

        public Builder setIsTestDevice(boolean isTestDevice) {
            this.isTestDevice = isTestDevice;
            return this;
        }

        public Builder setTestDeviceHashedId(List<String> testDeviceHashedId) {
            this.testDeviceHashedId = testDeviceHashedId;
            return this;
        }

        public LeyoConsentParam build() {
            return new LeyoConsentParam(this);
        }
    }
}
