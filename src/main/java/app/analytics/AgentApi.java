/*
 * Public entry points for the analytics agent. init stores the app key and channel in the shared
 * AgentConfig singleton, loads persisted state and records install data. It then schedules
 * background log work and queues the lifecycle and user-registration actions on
 * TransactionService. sendUploadLog asks for an immediate log upload but is rate-limited by
 * isIntervalElapsed, which reads and advances AgentConfig.lastLogTime. Failures are written to
 * Logger rather than thrown.
 */
package app.analytics;

import android.content.Context;
import android.text.TextUtils;

public class AgentApi {
	private static int LOG_INTERVAL_SECONDS = 60;
	
	/**
	 * Returns true, and records currTime as the new lastLogTime, only when at least minInterval
	 * seconds have passed. For example, with a last time of 1000, a current time of 1059 and an
	 * interval of 60, diff is 59, so it returns false and leaves lastLogTime unchanged.
	 */
	public static boolean isIntervalElapsed(Long currTime, int minInterval)
	{
		boolean intervalElapsed = false;
		
		Long diff = diffSeconds(currTime, AgentConfig.getInstance().lastLogTime);
		
		if(diff >= minInterval)
		{
			intervalElapsed = true;
			AgentConfig.getInstance().lastLogTime = currTime;
		}
		
		return intervalElapsed;
	}
	
	public static Long diffSeconds(Long a, Long b)
	{
	    return (a-b);
	}	
	
	public static void sendUploadLog() {

		String errorMessage = "";

		// Seconds since the epoch, the same unit as lastLogTime.
		if (isIntervalElapsed(System.currentTimeMillis() / 1000, LOG_INTERVAL_SECONDS)) {
			Context context = AgentConfig.getInstance().context;
			// The context is stored only by a successful init, so null here means init has not
			// accepted an app key yet.
			if (context != null) {
				Logger.log("ACTION_UPLOAD_LOG_IMMEDIATE-----------call-------------PAgent-------------");
				TransactionService.getInstance(context,10).handleAction("com.pepper.android.ACTION_UPLOAD_LOG_IMMEDIATE");
			} else
				errorMessage = "PAgent didn't initialized";

		} else {
			errorMessage = "Wait!! Log is sent once in " +
					LOG_INTERVAL_SECONDS + " sec";
		}

		if(!errorMessage.isEmpty()) {
			Logger.warn(errorMessage);
		}

	}

	public static void init(Context context, String appkey, String channel) {

		String errorMessage = "";

		try {
			if (context != null) {

				Logger.reset();

				AnalyticsReporter.registering = false;

				if (!TextUtils.isEmpty(appkey)) {
					AgentConfig.getInstance().appKey = appkey;
					AgentConfig.getInstance().channel = channel;
					Logger.log("PAgent init, appkey=" + appkey + ", channel=" + channel);
				} else {
					errorMessage = "appkey can't be empty";
				}

				if (errorMessage.isEmpty()) {
					AgentConfig.getInstance().context = context;

					DataStore.getInstance().load(AgentConfig.getInstance());

					AnalyticsReporter.recordInstallInfo(context);
					AnalyticsReporter.fetchAdvertisingId(context);

					// init uploadService
					TransactionService.init(context,10);
					AnalyticsReporter.scheduleLogJob(context);
					AnalyticsReporter.scheduleLogService(context);


					// The lifecycle action runs synchronously. Registration is requested
					// afterwards, but it proceeds only if the referrer flag and a session id are
					// already set.
					TransactionService.getInstance(context,10).handleAction("com.pepper.android.ACTION_REGISTER_LIFECYCLE");

					// register user immediately if INSTALL_REFERRER is received
					TransactionService.getInstance(context,10).handleAction("com.pepper.android.ACTION_REGISTER_USER");
				}
			} else {
				errorMessage = "context-Incoming error";
			}

		} catch (Exception e) {
			Logger.log("PAgent_" + "init" + e.getMessage());
		}

		if(!errorMessage.isEmpty()) {
			Logger.warn(errorMessage);
		}
	}

	public static void setEnabled(boolean flag) {
		AgentConfig.getInstance().enabled = flag;
	}



}
