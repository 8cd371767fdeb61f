package com.calvifen.marmiton.task;

import android.content.Context;
import android.widget.Toast;

import com.calvifen.common.task.BooleanRequestTask;
import com.calvifen.marmiton.activities.R;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reports a wrong picture to the web service and tells the user whether the report went through.
 */
public class ReportPictureRequestTask extends BooleanRequestTask {

	public ReportPictureRequestTask(Context context, String url) {
		super(context, null, toUrl(url), context.getString(R.string.activity_gallery_report_sent),
				context.getString(R.string.error_loading));
	}

	private static URL toUrl(String url) {
		try {
			return new URL(url);
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
