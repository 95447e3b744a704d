package in.co.cc.nsdk.modules.firebase.ab_remote;

/**
 * Listener handed to FirebaseRemoteConfigManager.fetchConfig.
 */
public interface FirebaseABTestingObserver {
}
