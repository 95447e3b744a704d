/*
 * Singleton that runs the agent's network tasks in order on one background HandlerThread.
 * handleAction turns an action string into a task object and posts a message code: 1 runs
 * registration, 2 runs a scheduled log upload that reschedules itself every 900000 ms (15
 * minutes), and 3 runs an immediate upload. The lifecycle action instead runs at once on the
 * caller's thread. Registration waits for the referrer flag, which is set either by the referrer
 * receiver or by a timer thread after delaySeconds.
 */
package app.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

class TransactionService {

    private Context context;
    private Looper looper;
    private TransactionHandler handler;
    private static TransactionService instance;
    private TaskBase registerUserTransaction;
    private TaskBase uploadLogTransaction;
    private TaskBase immediateUploadTransaction;
    private TaskBase lifecycleTransaction;

    /**
     * Gate for registration; set through markReferrerReceived from the broadcast path or from the
     * constructor's timer thread.
     */
    private boolean referrerReceived = false;
    /**
     * Marks an immediate upload that was requested before the referrer arrived, so the upload is
     * repeated after registration.
     */
    private boolean uploadImmediately = false;

    private TransactionService(final Context context, final int delaySeconds) {

        try {
            this.context = context;

            HandlerThread thread = new HandlerThread("TransactionService");
            thread.start();

            this.looper = thread.getLooper();
            this.handler = new TransactionHandler(looper);
            // Gives the referrer broadcast delaySeconds to arrive; if it has not, marks it
            // received anyway and requests registration. For example, 10 gives a 10000 ms wait.
            Thread thr = new Thread(new Runnable() {
                public void run() {
                    try {
                        Logger.log("waiting for INSTALL_REFERRER");
                        Thread.sleep(delaySeconds * 1000);
                        if (!referrerReceived) {
                            Logger.log("INSTALL_REFERRER not found");
                            markReferrerReceived();
                            handleAction("com.pepper.android.ACTION_REGISTER_USER");
                        }
                    } catch (Exception e) {

                    }
                }
            });
            thr.start();
        } catch (Exception e) {
            Logger.logException("Exception thrown in AgentService constructor", e);
        }
    }

    static void init(Context context, int delaySeconds) {
        if (instance == null) {
            instance = new TransactionService(context, delaySeconds);
        }
    }

    /**
     * delaySeconds has effect only when this call creates the instance; later calls return the
     * existing one unchanged.
     */
    static TransactionService getInstance(Context context, int delaySeconds) {
        // this is needed if user init is not called
        init(context,delaySeconds);

        return instance;
    }

    public void markReferrerReceived() {
        this.referrerReceived = true;
    }

    void handleAction(String action) {
        try {
            // Registration goes ahead only when the referrer flag is set and a session id exists.
            // Otherwise the request is dropped, and only a later call can trigger registration.
            if ("com.pepper.android.ACTION_REGISTER_USER".equals(action) && referrerReceived && !TextUtils.isEmpty(AgentConfig.getInstance().sessionId)) {
                // The task is kept in a field, and the handler runs whichever task is in that
                // field when the message is processed.
                registerUserTransaction = new RegisterTask(context);
                this.handler.sendEmptyMessage(1);

                // Waits 20 seconds after queuing registration before repeating an upload that was
                // requested while the referrer was missing.
                Thread thr = new Thread(new Runnable() {
                    public void run() {
                        try {
                            if (uploadImmediately) {
                                Thread.sleep(20 * 1000);
                                handleAction("com.pepper.android.ACTION_UPLOAD_LOG_IMMEDIATE");
                            }
                        } catch (Exception ee) {
                        }
                    }
                });
                thr.start();


            } else if ("com.pepper.android.ACTION_UPLOAD_LOG".equals(action)) {
                uploadLogTransaction = new LogUploadTask(context);
                this.handler.sendEmptyMessage(2);
            } else if ("com.pepper.android.ACTION_UPLOAD_LOG_IMMEDIATE".equals(action)) {

                if (!referrerReceived) {
                    uploadImmediately = true;
                }

                immediateUploadTransaction = new LogUploadTask(context);
                this.handler.sendEmptyMessage(3);
            }
            else if("com.pepper.android.ACTION_REGISTER_LIFECYCLE".equals(action)) {
                lifecycleTransaction = new LifecycleTask(context);
                // Runs synchronously on the calling thread, not through the handler.
                lifecycleTransaction.run();
            }
        } catch (Exception e) {
            Logger.logException("failed to do action", e);
        }
    }

    public boolean isReferrerReceived() {
        return referrerReceived;
    }

    private final class TransactionHandler extends Handler {

        public TransactionHandler(Looper looper) {
            super(looper);
        }

        void scheduleNextUpload() {

            try {
                // Removing any pending code-2 message first keeps only one scheduled upload, so
                // repeated calls do not stack timers.
                this.removeMessages(2
                );
                this.sendEmptyMessageDelayed(2,
                        900000L);

            } catch (Exception e) {
                Logger.logException("Exception thrown in sendHandleNextUploadLogTransactionMessage", e);
            }
        }

        @Override
        public void handleMessage(Message msg) {

            try {
                switch (msg.what) {
                    // Code 100 stops the looper, which ends the worker thread.
                    case 100:
                        this.getLooper().quit();
                        break;
                    case 1:
                        if (registerUserTransaction == null) {
                            return;
                        }
                        registerUserTransaction.run();
                        break;
                    case 2:
                        if (uploadLogTransaction != null) {
                            uploadLogTransaction.run();
                        }
                        // Reschedules even when no task is set, so the 15-minute cycle keeps going
                        // once it has started.
                        scheduleNextUpload();
                        break;
                    case 3:
                        if (immediateUploadTransaction == null) {
                            return;
                        }
                        immediateUploadTransaction.run();
                        break;


                }
            } catch (Exception e) {
                Logger.logException("Exception throwed in handleMessage", e);
            }
        }
    }
}
