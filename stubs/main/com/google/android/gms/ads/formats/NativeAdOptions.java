// Stand-in for the AdMob SDK's NativeAdOptions and its Builder (g/setVideoOptions, b and d set two
// int options, a()/build() build).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static final class Builder {
        private VideoOptions videoOptions;
        private int b;
        private int d;

        public Builder g(VideoOptions options) {
            videoOptions = options;
            return this;
        }

        public Builder setVideoOptions(VideoOptions options) {
            return g(options);
        }

        public Builder b(int value) {
            b = value;
            return this;
        }

        public Builder d(int value) {
            d = value;
            return this;
        }

        public NativeAdOptions a() {
            return new NativeAdOptions();
        }

        public NativeAdOptions build() {
            return a();
        }
    }
}
