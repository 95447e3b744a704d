package in.co.cc.nsdk.modules.crosspromotion;

import java.util.ArrayList;

/**
 * Told the parsed campaigns and the game spot they are wanted for.
 */
public interface CrossPromoResponseObserver {
    /**
     * gameSpotName tells the observer which spot request these campaigns answer.
     */
    void onResponseReceived(ArrayList<CrossPromoMainModel> arrayList, String gameSpotName);
}
