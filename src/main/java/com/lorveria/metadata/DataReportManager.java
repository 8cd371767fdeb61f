/*
 * Buffers usage reports as JSON objects and uploads them in batches. Each report is appended to a
 * list persisted in preferences and trimmed against a remotely configured buffer size. A separate
 * cycle counter, also persisted, is raised by callers through incrementReportCycles. sendReports
 * posts the whole list only once that counter reaches the remotely configured frequency. A
 * successful post clears the sent reports and resets the counter, while errors leave both
 * untouched, so the next call retries.
 */
package com.lorveria.metadata;

import android.content.Context;

import androidx.annotation.Keep;

import com.lorveria.helper.LogManager;
import com.lorveria.helper.PreferenceHelper;
import com.lorveria.network.ApiManager;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.ApiCallback;
import reporting.ApiError;
import app.remote.RemoteParameters;
import app.time.TimeWindowUtils;

public class DataReportManager {
    private Context context;
    private ArrayList<JSONObject> storedReports;
    private int reportCycles;

    public DataReportManager(Context context) {
        this.context = context;
        // Both the list and the counter are restored here, so a new instance continues where the
        // previous one left off.
        storedReports = PreferenceHelper.getList("spt_report_array",JSONObject[].class, context);
        LogManager.log("ReportManager", " ! ! ! ! ! Stored reports count ! ! ! ! ! ! !   -> " + storedReports.size(), LogManager.Level.DEBUG);
        reportCycles = PreferenceHelper.getInt(context,"KEY_SPT_DATA_REPORT_CYCLES");
    }

    public void addReport(Date date, ReportEventType reportEventType ,int nbEvents, int nbEventsRejected) {

        JSONObject reportJson = new JSONObject();
        try {
            // A JSONException leaves the object partly filled, and it is still stored.
            reportJson.put("sendDate", TimeWindowUtils.dateFormat.format(date));
            reportJson.put("eventType",reportEventType);
            reportJson.put("nbEvents",nbEvents);
            reportJson.put("nbEventNoConsents",nbEventsRejected);
            reportJson.put("sdkVersion", "2.5.25");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        storeReport(reportJson);
    }

    private void storeReport(JSONObject report) {
        LogManager.log("ReportManager", "********** Store report ************", LogManager.Level.DEBUG);

        int reportsCount = storedReports.size();
        // The oldest report (index 0) is dropped only when the count already exceeds the limit
        // before adding. With a limit of 10 and 11 stored, one is removed and the new one added,
        // leaving 11.
        if(reportsCount > 0 && reportsCount > getMaxStoredReports(context) )
        {
            storedReports.remove(0);
        }

        storedReports.add(report);
        // Every store rewrites the whole list to preferences.
        saveReports();
    }

    private boolean shouldPostReports(Context context) {
        int maxCycle = RemoteParameters.Companion.getInstance(context).getErrorReportSettings().getReportFrequencyCycle();
        LogManager.log("ReportManager", " - shouldPostReports  : " + (reportCycles >= maxCycle) + " (" + reportCycles + " / " + maxCycle + ")", LogManager.Level.DEBUG);

        // Example: with a frequency of 3, posting starts on the third increment (3 >= 3) and
        // continues on later calls until a success resets the counter.
        return reportCycles >= maxCycle;
    }

    private JSONObject buildBatchPayload() {
        JSONObject formattedReports = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for(JSONObject report : storedReports) {
            jsonArray.put(report);
        }

        try {
            formattedReports.put("batch", jsonArray);
        } catch (JSONException e) {
            LogManager.logError("ReportManager", "Error while getting dataReportsToSend: " + e);
        }

        return formattedReports;
    }

    public void incrementReportCycles(){
        reportCycles++;
        saveReportCycles();
    }

    public void sendReports(Context context, String gaid, ApiManager apiManager) {
        LogManager.log("ReportManager", "******** Send Reports Api ***********", LogManager.Level.DEBUG);
        if(shouldPostReports(context) && gaid != null && apiManager != null) {
            if(storedReports != null && storedReports.size() != 0) {
                JSONObject payloadReports = buildBatchPayload();
                // The snapshot fixes which reports the success callback removes; reports stored
                // after this point are kept for the next batch.
                final ArrayList<JSONObject> sentReports = new ArrayList<>(storedReports);

                // The request uses the context given to the constructor, not the one passed to
                // this method.
                apiManager.postDataReport(this.context, payloadReports, new ApiCallback() {
                    @Override
                    public void onError(Context context, ApiError error) { }

                    @Override
                    public void onSuccess(Context context, JSONObject response) {
                        // Only a successful post removes the sent reports and resets the cycle
                        // counter to 0.
                        storedReports.removeAll(sentReports);
                        saveReports();
                        reportCycles = 0;
                        saveReportCycles();
                    }

                    @Override
                    public void onFailure(Context context) { }
                });
                return;
            }
            // Reached when the cycle and argument checks passed but the list is empty; the counter
            // is left unchanged.
            LogManager.log("ReportManager", "There are no Data Report to send right now", LogManager.Level.DEBUG);
        } else {
            // These lines do not log the cycle check, which shouldPostReports has already logged.
            LogManager.log("ReportManager", " - gaid != null       : " + (gaid != null), LogManager.Level.DEBUG);
            LogManager.log("ReportManager", " - apiManager != null : " + (apiManager != null), LogManager.Level.DEBUG);
        }
    }

    private int getMaxStoredReports(Context context) {
        return RemoteParameters.Companion.getInstance(context).getErrorReportSettings().getReportArrayBufferSize();
    }

    private void saveReportCycles(){
        PreferenceHelper.putInt(context, "KEY_SPT_DATA_REPORT_CYCLES", reportCycles);
    }

    private void saveReports(){
        PreferenceHelper.putList(context, "spt_report_array", storedReports);
    }

    @Keep
    public enum ReportEventType{
        locations,
        visits,
        traces;

        /**
         * Returns the same text as the constant's name.
         */
        public String stringRepresentation() {
            switch(this)
            {
                case locations:
                    return "locations";
                case visits:
                    return "visits";
                case traces:
                    return "traces";
                default:
                    return "!valid ServerAskType";
            }
        }
    }

}
