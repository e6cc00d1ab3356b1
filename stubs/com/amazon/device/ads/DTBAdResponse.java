// Stand-in for Amazon APS's DTBAdResponse (an ad service, not rebuilt): the bid for one slot.
package com.amazon.device.ads;

public class DTBAdResponse {
    private final String mSlotUUID;

    DTBAdResponse(String slotUUID) {
        mSlotUUID = slotUUID;
    }

    @Override
    public String toString() {
        return "DTBAdResponse{slot=" + mSlotUUID + "}";
    }
}
