package se.drarezo.utils.scheduler;

/**
 * Runs callbacks after a delay. A callback's return value is the delay in ms until it runs again; 0 or less stops it.
 */
public interface ISchedulerService {
    interface Callback {
        long schedulerCallback();

        String getTag();
    }

    void initialize();

    void schedule(Callback callback, long timeout);

    void scheduleAsync(Callback callback, long timeout);

    void unschedule(Callback callback);

    void destroy();
}
