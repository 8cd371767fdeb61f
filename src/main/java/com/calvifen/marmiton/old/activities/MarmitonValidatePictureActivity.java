package com.calvifen.marmiton.old.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.old.common.MCommon;
import com.calvifen.marmiton.old.component.MarmitonActivity;
import com.calvifen.marmiton.util.Constant;
import com.calvifen.marmiton.util.UrlGenerator;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MarmitonValidatePictureActivity extends MarmitonActivity {

	// user choose to modify the picture, he will get back to the image choice.
	public static final int RESULT_MODIFICATE = 10;

	// user choose to cancel the image choice.
	public static final int RESULT_CANCEL = 11;

	// user uploaded sucessfully the picture.
	public static final int RESULT_UPLOADED = 12;
	
	// upload failed
	public static final int FAILED_UPLOADED = 13;

	// pass the url of the picture on Marmiton.
	public static final String URL_PICTURE_ON_MARMITON = "pictureFilename";

	public static final String PICTURE_URI = "pictureUri";

	public static final String PICTURE_FILENAME = "pictureFilename";

	protected ImageView imageView = null;

	protected Handler handler = null;

	protected Uri pictureUri = null;

	protected String pictureFilename = null;

	protected String recipeID = null;

	protected String photoURLOnMarmiton = null;

	protected ProgressDialog progressDialog = null;
	
	protected AsyncTask<URL, Void, Void> task = null;
	
	protected boolean taskIsRunning = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// creation of the view.
		setContentView(R.layout.picture_inspector);

		// init variables.
		imageView = (ImageView) findViewById(R.id.imageview_validation);

		// setting the title.
		setTitle(com.calvifen.common.R.string.app_name);

		Intent requestIntent = getIntent();

		if (requestIntent != null) {

			// we get the uri of the picture to set on the imageView.
			pictureUri = requestIntent.getData();

			// get the picture filename.
			pictureFilename = requestIntent.getStringExtra(PICTURE_FILENAME);

			// get the Recipe ID concerned.
			recipeID = Integer.toString(requestIntent.getIntExtra(Constant.RECIPE_ID_KEY, 0));

			handler = new Handler();

			// the preview is decoded once the current message has been handled.
			handler.post(new Runnable() {
				@Override
				public void run() {
					imageView.setImageBitmap(decodeSampledBitmapFromUri(pictureUri, 200, 200));
				}
			});

		}

	}

	/**
	 * Calcul the sample size to decrease the picture size, to avoid OOM
	 * 
	 * @param options The picture options.
	 * @param reqWidth The required width to display the picture.
	 * @param reqHeight The required height to display the picture.
	 * @return The sample size.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}

		}
		return inSampleSize;
	}

	/**
	 * Decode a bitmap from an URI with the good sample size.
	 * 
	 * @param imageUri The URI of the picture that we want to decode.
	 * @param reqWidth The width needed to decode this picture..
	 * @param reqHeight The height needed to decode this picture.
	 * @return The decoded bitmap, or null if the picture can't be found.
	 */
	public Bitmap decodeSampledBitmapFromUri(Uri imageUri, int reqWidth, int reqHeight) {

		InputStream is = null;

		Bitmap bmp = null;

		try {

			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			// we put in decode "bounds" the height and the width of the
			// picture.
			is = getContentResolver().openInputStream(imageUri);

			BitmapFactory.decodeStream(is, null, options);
			closeStream(is);

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

			is = getContentResolver().openInputStream(imageUri);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;

			Bitmap resizedBmp = BitmapFactory.decodeStream(is, null, options);

			bmp = resizedBmp;

		} catch (FileNotFoundException exception) {
			exception.printStackTrace();
		} finally {
			closeStream(is);
		}
		return bmp;
	}

	private void closeStream(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * The user chooses a new picture
	 * 
	 * @param view The clicked view.
	 */
	public void onPushModificate(View view) {
		setResult(RESULT_MODIFICATE);
		finish();
	}

	/**
	 * The user chooses to use this picture.
	 * 
	 * @param view The clicked view.
	 */
	public void onPushUse(View view) {

		if (pictureFilename != null) {
			progressDialog = ProgressDialog.show(MarmitonValidatePictureActivity.this, "", getResources().getString(R.string.loading_please_wait), true);
			// and go on marmiton!
			task = new AsyncTask<URL, Void, Void>() {

				protected boolean photoUploaded = false;
				
				@Override
				protected Void doInBackground(URL... urls) {

					// creating the post request.
					URL url = urls[0];
					
					taskIsRunning = true;

					// creating the HTTP Tools.
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(url.toString());

					// sending the request with the picture byte code.
					try {

						httppost.addHeader("Content-Type", "image/JPEG");

						httppost.addHeader("Host", "m.cooking-site.example");

						// we need to get the byte code of the Bitmap.
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), pictureUri);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

						final byte[] byteArray = bos.toByteArray();
						
						httppost.setEntity(new ByteArrayEntity(byteArray));

						// sending the request.
						HttpResponse response = httpclient.execute(httppost);
						HttpEntity entity = response.getEntity();

						// let's check the message from server.
						String message = EntityUtils.toString(entity);
						if (message != null) {
							try {

								JSONObject messageJSON = new JSONObject(message);

								photoUploaded = messageJSON.has("success");

								if (photoUploaded) {
									photoURLOnMarmiton = messageJSON.getJSONObject("success").getString("message");

								}

							} catch (JSONException jE) {
								photoUploaded = false;
								jE.printStackTrace();
							}
						} else {
							photoUploaded = false;
						}

						if (bos != null)
							bos.close();

					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void unused) {
					taskIsRunning = false;
					progressDialog.dismiss();
					if (photoUploaded) {

						// setting the result for the activity that called this
						// screen.
						Intent returnIntent = new Intent();
						returnIntent.putExtra(URL_PICTURE_ON_MARMITON, photoURLOnMarmiton);
						setResult(RESULT_UPLOADED, returnIntent);

					} else {
						setResult(FAILED_UPLOADED);
					}

					finish();
				}

			};
			// Getting the user pseudo from the context application, we try to get it from the "user" element as if he is authenticated.
			MarmitonApplication app = (MarmitonApplication) (getApplication());
			String pseudo;
			if (app != null && app.isAuthenticate()) {
				pseudo = app.getUser_2().getPseudo();
			} else {
				pseudo = getString(R.string.user_unknown);
			}

			String correctFilename = pseudo + "_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
			new UrlGenerator();
			URL urlPost = UrlGenerator.getAddRecipePicture(app.getUser_2().getPseudo(), app.getUser_2().getPassword(), Integer.valueOf(recipeID), correctFilename);

			task.execute(urlPost);
		} else {

			setResult(Activity.RESULT_OK);

			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCEL);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		MCommon.applicationOnBackground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MCommon.handleApplicationClosing(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.sendScreen(this,"add-photo-preview");
		resetComeFromScreenOff();
	}

	@Override
	public void onDestroy() {
		if(task != null && taskIsRunning == true){
			task.cancel(true);
		}
		task = null;
		imageView = null;
		pictureUri = null;
		pictureFilename = null;
		recipeID = null;
		photoURLOnMarmiton = null;

		super.onDestroy();
	}

}
