// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): what an ad request asks for. This
// stand-in serves no ad, so what the slot asks for is not kept.
package com.bytedance.sdk.openadsdk;

public final class AdSlot {
    private AdSlot() {}

    public static class Builder {
        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            return this;
        }

        public Builder setImageAcceptedSize(int widthPx, int heightPx) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
