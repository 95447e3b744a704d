/*
 * Builds one shared scheduled thread pool when the class loads and hands it out as a plain
 * Executor, so every caller submits work to the same pool of two core threads.
 */
package app.network;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class ExecutorPool {

    private static ScheduledThreadPoolExecutor executor;

    static {
        int thisAvailableProcessors = Runtime.getRuntime().availableProcessors();
        int corePool = 2;
        executor = new ScheduledThreadPoolExecutor(corePool);
        int maximimThreads = thisAvailableProcessors;
        // The maximum is the processor count but never less than the core size of 2. For example,
        // one processor gives a maximum of 2 and eight processors give 8.
        executor.setMaximumPoolSize(maximimThreads < corePool ? corePool : maximimThreads);
    }

    public static Executor getExecutor() {
        return executor;
    }

}
