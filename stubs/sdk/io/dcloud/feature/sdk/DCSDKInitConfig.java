// Stand-in for the DCloud uni mini-program SDK's init config (not served by any registry).
package io.dcloud.feature.sdk;

public class DCSDKInitConfig {
    public final boolean enableBackground;
    public final boolean capsule;

    private DCSDKInitConfig(Builder builder) {
        enableBackground = builder.enableBackground;
        capsule = builder.capsule;
    }

    public static class Builder {
        private boolean enableBackground = true;
        private boolean capsule = true;

        public Builder setEnableBackground(boolean enableBackground) {
            this.enableBackground = enableBackground;
            return this;
        }

        public Builder setCapsule(boolean capsule) {
            this.capsule = capsule;
            return this;
        }

        public DCSDKInitConfig build() {
            return new DCSDKInitConfig(this);
        }
    }
}
