/*
 * Sends a queue of stored network requests from the local database one at a time and reports the
 * outcome to an observer. initiateSync checks connectivity and the isSyncing flag, then runs
 * whiteListAllRequests on a background thread. Then continueSync sends the top queued request.
 * Each response deletes that entry on 200 to 202 or increments its retry index, and continueSync
 * is called again until the queue returns no request. Expired tokens go to RefreshAccessTokenTask,
 * whose replay or failure comes back through onApiResponse because the request's internal observer
 * is this task. One process-wide instance holds the state, and destroy or killSync cancel requests
 * and detach the observer.
 */
package in.co.cc.nsdk.sync;

import android.content.Context;
import android.os.AsyncTask;

import in.co.cc.nsdk.db.MySQLiteHelper;
import in.co.cc.nsdk.network.CommonRequest;
import in.co.cc.nsdk.network.NetworkHelper;
import in.co.cc.nsdk.network.VolleyHelper;
import in.co.cc.nsdk.network.observers.BaseObserver;
import in.co.cc.nsdk.network.observers.NetworkObserver;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.NetworkUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class SyncTask implements NetworkObserver {
    public static String SYNC_COMPLETE_STATUS = "sync_complete_status";
    private static SyncTask sInstance;
    private Context mApplicationContext;
    /**
     * Stops a second pass from starting while one is running.
     */
    private boolean isSyncing = false;
    private boolean uptoDate = true;
    private SyncObserver mSyncObserver;
    /**
     * Raised per request sent and lowered per response, so it counts requests still awaiting a
     * reply.
     */
    private AtomicInteger mResponseCount;
    /**
     * Reset to true per pass and cleared by any failed response; it picks SUCCESS or
     * FINISHED_WITH_FAILURE when the queue is empty.
     */
    private boolean allRequestSucceeded;
    private SyncTask(Context applicationContext) {
        mApplicationContext = applicationContext;
    }



    private void allNetWorkOperationsCompletedCloset() {
        NLog.i("allNetWorkOperationsCompletedLook");
        isSyncing = false;
        if(!allRequestSucceeded) {
            notifySyncComplete(SyncTask.SyncCompleteStatus.FINISHED_WITH_FAILURE);
        } else {
            if(uptoDate == true) {
                notifySyncComplete(SyncTask.SyncCompleteStatus.UPTO_DATE);
            } else {
                notifySyncComplete(SyncTask.SyncCompleteStatus.SUCCESS);
            }
        }
    }

    private void continueSync() {
        CommonRequest topRequest = MySQLiteHelper.getInstance(mApplicationContext).getTopRequest();
        // A null top request means the queue holds no more requests for this pass.
        if(topRequest==null) {
            // All requests in queue are over
            if(allRequestSucceeded){
                notifySyncComplete(SyncTask.SyncCompleteStatus.SUCCESS);
            } else {
                notifySyncComplete(SyncTask.SyncCompleteStatus.FINISHED_WITH_FAILURE);
            }
        }else {
            //NetWork call
            topRequest.setExternalObserver(null);
            topRequest.setInternalObserver(this);
            topRequest.setApiIndex(topRequest.getId());
            mResponseCount.incrementAndGet();
            NLog.d("Currently requesting " + topRequest.toString());
            VolleyHelper.getInstance(mApplicationContext).networkCall(topRequest);
        }
    }

    /**
     * Synchronized so concurrent first calls create a single instance. It stores the application
     * context, so the singleton never keeps a passed-in activity alive. A null observer leaves the
     * current observer in place.
     */
    public synchronized static SyncTask getInstance(Context applicationContext, SyncObserver observer) {
        if (sInstance == null) {
            NLog.d("SyncTask singletonCreated");
            sInstance = new SyncTask(applicationContext.getApplicationContext());
        }

        if (observer != null) {
            sInstance.updateObserver(observer);
        }
        return sInstance;
    }


    private void notifySyncComplete(final SyncTask.SyncCompleteStatus syncCompleteStatus) {
        if(mSyncObserver != null) {
            mSyncObserver.syncComplete(syncCompleteStatus);
        }
    }

    private void onAPIResponseThread(boolean success, String responseString, int responseCode, String apiIndex) {
        NLog.d("Request status"+", success: "+success+" responseCode: "+responseCode+" apiIndex: "+apiIndex + " response: "+responseString);
        mResponseCount.decrementAndGet();
        // For example, status true with code 204, or status false with 200, both count as a
        // failure.
        boolean requestSuccess = (success && (responseCode == 200 || responseCode == 201 || responseCode == 202));
        if(requestSuccess==true) {
            MySQLiteHelper.getInstance(mApplicationContext).deleteEntry(apiIndex);
        } else {
            allRequestSucceeded = false;
            MySQLiteHelper.getInstance(mApplicationContext).incrementRetryIndex(apiIndex);
        }
        // Each response drives the next send, so requests go out strictly one after another.
        continueSync();
    }


    public enum SyncCompleteStatus {
        SUCCESS, FINISHED_WITH_FAILURE, ALREADY_SYNCING,
        INTERNET_CONNECTIVITY_ERROR, DESTROY, UPTO_DATE, ACCOUNT_DELETE, UNKNOWN
    }

    private void updateObserver(SyncObserver syncObserver) {
        mSyncObserver = syncObserver;
    }

    public void destroy() {
        NetworkHelper.destroyAllRequests(mApplicationContext);
        mSyncObserver = null;
        isSyncing = false;
    }

    public void initiateSync() {
        NLog.d("initiateSync called");
        // With a null context the connectivity check is skipped and the pass proceeds.
        if(mApplicationContext != null && NetworkUtil.isConnected(mApplicationContext)==false) {
            isSyncing = false;
            notifySyncComplete(SyncTask.SyncCompleteStatus.INTERNET_CONNECTIVITY_ERROR);
            return;
        }

        if(isSyncing) {
            notifySyncComplete(SyncTask.SyncCompleteStatus.ALREADY_SYNCING);
        } else {
            isSyncing = true;
            uptoDate = true;
            mResponseCount = new AtomicInteger(0);
            allRequestSucceeded = true;
            //Initiate the requests in async
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    MySQLiteHelper.getInstance(mApplicationContext).whiteListAllRequests();
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    NLog.d("Sync task started");
                    SyncTask.this.continueSync();
                }
            }.execute();
        }
    }


    public boolean isSyncing() {
        return isSyncing;
    }

    /**
     * Always cancels outstanding requests. Only when a pass is running does it also report
     * ACCOUNT_DELETE and detach the observer.
     */
    public void killSync() {
        NetworkHelper.destroyAllRequests(mApplicationContext);
        if(isSyncing==false)
            return;
        isSyncing = false;
        if(mSyncObserver != null) {
            notifySyncComplete(SyncCompleteStatus.ACCOUNT_DELETE);
        }
        mSyncObserver = null;
    }

    @Override
    public void onApiResponse(boolean status, int responseCode, String apiResponse, String apiIndex,
                              BaseObserver externalObserver) {
        onAPIResponseThread(status, apiResponse, responseCode, apiIndex);
    }

    @Override
    public void onTokenExpired(final CommonRequest commonRequest) {
        // After refresh, the request's reply or failure reaches onApiResponse here, so the pass
        // continues either way.
        RefreshAccessTokenTask.refreshAccessToken(mApplicationContext,commonRequest);
    }
}
