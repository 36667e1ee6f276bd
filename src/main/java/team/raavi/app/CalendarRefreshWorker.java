/*
 * Fetches the upcoming calendar through the API client and stores it with AppHelpers.saveCalendar.
 * The run reports success in every case except a retryable HTTP failure, which yields a retry
 * result. When no credentials are stored, it skips the fetch and succeeds.
 */
package team.raavi.app;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import kotlin.coroutines.Continuation;

import unnamed.AppHelpers;
import unnamed.HttpException;
import unnamed.MediaCodecAdapterFactory;
import unnamed.MeetingApiClient;
import unnamed.RetryResult;
import unnamed.WorkResult;

/** Refreshes the stored upcoming calendar from the API; retryable HTTP failures are retried. */
public final class CalendarRefreshWorker extends CoroutineWorker {
    public CalendarRefreshWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public final Object doWork(@NonNull Continuation continuation) {
        Context context = this.mAppContext;
        MeetingApiClient api = MediaCodecAdapterFactory.loadCredentials(context);
        // A null client means nothing can be fetched, so the run ends as a success instead of a
        // failure or retry.
        if (api == null) {
            return WorkResult.success();
        }
        try {
            AppHelpers.saveCalendar(context, api.fetchUpcomingCalendar());
            return WorkResult.success();
        } catch (HttpException e) {
            return e.isRetryable() ? new RetryResult() : WorkResult.success();
        } catch (Exception e) {
            return WorkResult.success();
        }
    }
}
