package in.co.cc.nsdk.modules.firebase.referral;

public interface CheckReferralObserver {
    void onCheckAPIResponse(String resultStatus, String pointsToGive);
}
