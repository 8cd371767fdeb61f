package callbacks;

import com.lorveria.metadata.DataReportManager;

import reporting.ApiError;

/** Outcome of each data report (locations, visits, traces) of a batch. */
public interface ReportListener {
    void onNoConnection();

    void onSuccess(DataReportManager.ReportEventType type);

    void onError(ApiError error);
}
