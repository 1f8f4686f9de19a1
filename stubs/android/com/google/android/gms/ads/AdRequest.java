// Stand-in for Google Mobile Ads (Play services ads): an ad request that is never sent, because
// no ad server can be reached here.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
