// Stand-in for the Fyber Marketplace (Inneractive) SDK com.fyber.inneractive.sdk.external.InneractiveAdSpot:
// requests an ad for a spot id and answers its RequestListener on the main thread after a short
// network delay. The stand-in server fills every spot id except an empty one or the SDK's
// "Set_Your_Inneractive_Spot_Id" placeholder (no such spot).
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class InneractiveAdSpot {
    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot);
        void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode);
    }

    static final long LATENCY_MS = 100;

    private final List<InneractiveUnitController> controllers = new ArrayList<>();
    private InneractiveMediationName mediationName;
    private RequestListener requestListener;
    private boolean ready;
    private boolean destroyed;

    InneractiveAdSpot() {}

    public void setMediationName(InneractiveMediationName name) { mediationName = name; }
    public InneractiveMediationName getMediationName() { return mediationName; }

    public void addUnitController(InneractiveUnitController controller) {
        controller.spot = this;
        controllers.add(controller);
    }

    public InneractiveUnitController getSelectedUnitController() {
        return ready && !controllers.isEmpty() ? controllers.get(0) : null;
    }

    public void setRequestListener(RequestListener listener) { requestListener = listener; }
    public boolean isReady() { return ready && !destroyed; }

    public void requestAd(final InneractiveAdRequest request) {
        ready = false;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (destroyed || requestListener == null) return;
            String spotId = request.getSpotId();
            if (TextUtils.isEmpty(spotId) || "Set_Your_Inneractive_Spot_Id".equals(spotId)) {
                requestListener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.ERROR_CONFIGURATION_NO_SUCH_SPOT);
            } else if (controllers.isEmpty()) {
                requestListener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.UNSPECIFIED);
            } else {
                ready = true;
                requestListener.onInneractiveSuccessfulAdRequest(this);
            }
        }, LATENCY_MS);
    }

    void consumed() { ready = false; }

    public void destroy() {
        destroyed = true;
        ready = false;
    }
}
