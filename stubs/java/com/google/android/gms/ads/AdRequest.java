// Stand-in for Google Mobile Ads (not served): an ad request naming the test devices.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private final List<String> mTestDevices;

    private AdRequest(List<String> testDevices) {
        mTestDevices = testDevices;
    }

    public static class Builder {
        private final List<String> mTestDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new ArrayList<>(mTestDevices));
        }
    }
}
