// Stand-in for Google Mobile Ads (not served by any registry here): only what the app calls.
package com.google.android.gms.ads;

public class RequestConfiguration {

    public static class Builder {
        public Builder setTagForChildDirectedTreatment(int tag) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
