package com.tellalin.sdk.banners;

import java.util.ArrayList;
import java.util.List;

/** The containers one banner request fills. */
public class BannerUnit {
    private final List<TellalinBannerView> containers = new ArrayList<>();

    /**
     * Keeps the views in argument order; a call with no views gives an empty list.
     */
    public BannerUnit(TellalinBannerView... views) {
        for (TellalinBannerView view : views) containers.add(view);
    }

    /**
     * Returns the live list, so a caller's changes alter this unit.
     */
    public List<TellalinBannerView> getContainerList() {
        return containers;
    }
}
