/*
 * Contact form screen where the user picks a reason, writes a message and may attach up to two
 * gallery images; the send menu item then builds an email intent. Each image slot is an
 * ImageButton paired with an ImageView, and an empty ImageView marks the slot as free. A tap
 * therefore either opens the image picker, after a storage permission check, or clears the slot.
 * Picked images are decoded on a ThreadManager thread and set on the UI thread. On send, each
 * filled slot's bitmap is written to storage and inserted into MediaStore to get an attachable
 * URI, and the device and app details shown on screen are copied into the email body.
 */
package com.calvifen.marmiton.ui.contact;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calvifen.common.smart.object.SmartInfo;
import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.AbstractActivity;
import com.calvifen.marmiton.base.helper.DeviceInfoHelper;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.analytics.BatchHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.helper.analytics.SmartAdServerProvider;
import com.calvifen.marmiton.base.model.manager.ThreadManager;
import com.batch.android.Batch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class ContactFormActivity extends AbstractActivity {

	private Toolbar toolbar;
	private ImageButton firstCaptureButton;
	private ImageButton secondCaptureButton;
	private RadioGroup contactReasonRadioGroup;
	private EditText messageEditText;
	private TextView versionTextview;
	private TextView modelTextView;
	private TextView osTextview;
	private TextView buildTextview;
	private ImageView firstCaptureImageView;
	private ImageView secondCaptureImageView;
	/**
	 * Overlay shown while the email intent is being prepared; it is hidden again in onResume and
	 * when saving an image fails.
	 */
	private FrameLayout loader;

	/**
	 * Used as the type of the send intent and as the filter of both picker intents.
	 */
	public static final String MIME_TYPE_IMAGE = "image/jpeg";

	/** Permission requests */
	public static final int PERMISSION_MISSING_READ = 2;
	/**
	 * Only PERMISSION_MISSING_READ is handled by showAlertDialogForPermission.
	 */
	public static final int PERMISSION_MISSING_WRITE_FOR_IMAGE_SHARE = 3;

	/**
	 * Lint limits showAlertDialogForPermission's argument to these constants; SOURCE retention
	 * leaves no trace at run time.
	 */
	@IntDef({PERMISSION_MISSING_READ, PERMISSION_MISSING_WRITE_FOR_IMAGE_SHARE})
	@Retention(RetentionPolicy.SOURCE)
	public @interface PermissionMissingFor {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    Log.d("MARMITON", "Activity - onCreate - (" + getClass().getSimpleName() + ")");

		setContentView(R.layout.activity_contact_form);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		contactReasonRadioGroup = (RadioGroup) findViewById(R.id.contact_reason_radiogroup);
		messageEditText = (EditText) findViewById(R.id.message_edittext);
		modelTextView = (TextView) findViewById(R.id.model_textview);
		osTextview = (TextView) findViewById(R.id.os_textview);
		versionTextview = (TextView) findViewById(R.id.version_textview);
		buildTextview = (TextView) findViewById(R.id.build_textview);
		firstCaptureButton = (ImageButton) findViewById(R.id.first_screen_capture_imagebutton);
		secondCaptureButton = (ImageButton) findViewById(R.id.second_screen_capture_imagebutton);
		firstCaptureImageView = (ImageView) findViewById(R.id.first_screen_capture_imageview);
		secondCaptureImageView = (ImageView) findViewById(R.id.second_screen_capture_imageview);
		loader = (FrameLayout) findViewById(R.id.loader);

		// Starts hidden; only generateEmail shows it.
		loader.setVisibility(View.INVISIBLE);

		View.OnClickListener listener = new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {

		        // One listener serves both buttons and tells them apart by identity.
		        if (v == firstCaptureButton) {

		            // Only if capture was not set yet
		            if (firstCaptureImageView.getDrawable() == null) {
		            	takePicture(firstCaptureButton);
		            } else {
		            	// Remove capture
			            firstCaptureImageView.setImageDrawable(null);
			            // Clearing the drawable marks the slot empty again, so the next tap
			            // reopens the picker and generateEmail skips the slot.
			            firstCaptureButton.setImageDrawable(getResources().getDrawable(R.drawable.vd_dra_ic_photo_grey));
		            }

		        } else if (v == secondCaptureButton) {

		            // Only if capture was not set yet
		            if (secondCaptureImageView.getDrawable() == null) {
		            	takePicture(secondCaptureButton);
		            } else {
		            	// Remove capture
			            secondCaptureImageView.setImageDrawable(null);
			            secondCaptureButton.setImageDrawable(getResources().getDrawable(R.drawable.vd_dra_ic_photo_grey));
		            }

		        }
		    }
		};

		firstCaptureButton.setOnClickListener(listener);
		secondCaptureButton.setOnClickListener(listener);

        setupToolbar(toolbar, true, true);
        // Fills the info views that generateEmail later reads back into the email body.
        setupView();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("MARMITON", "Activity - onResume - (" + getClass().getSimpleName() + ")");
		// Hides the loader again on return, for example from the email chooser started by
		// generateEmail.
		loader.setVisibility(View.INVISIBLE);
		GAHelper.sendScreen(getApplicationContext(), "contact-us", null);
		setSmartReady(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_contact, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Returns true for the two items handled here, and otherwise whatever the base class
		// decides.
		boolean handled = true;

		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
		} else if (id == R.id.send_message) {
			sendMessage();
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	private void setupView() {
		buildTextview.setText(getString(R.string.contact_app_build,
				DeviceInfoHelper.getVersionCode(getApplicationContext())));
		// The SDK level is shown as a number, and MANUFACTURER, not the model name, goes into the
		// model view.
		osTextview.setText(getString(R.string.contact_device_android, "" + android.os.Build.VERSION.SDK_INT));
		modelTextView.setText(getString(R.string.contact_device_type, android.os.Build.MANUFACTURER));
		versionTextview.setText(getString(R.string.contact_app_version, DeviceInfoHelper
				.getVersionName(getApplicationContext())));
	}

	protected void sendMessage() {
		android.util.Log.v("MARMITON", contactReasonRadioGroup.getCheckedRadioButtonId() + "");
		// -1 is RadioGroup's value for no checked button; the reason is checked before the
		// message.
		if (contactReasonRadioGroup.getCheckedRadioButtonId() == -1) {
			Toast.makeText(this, getString(R.string.contact_error_no_reason), Toast.LENGTH_LONG).show();
		} else if (messageEditText.getText().length() > 0) {

			final int checkedRadioButton = contactReasonRadioGroup.getCheckedRadioButtonId();
			// The checked button's label becomes the reason text in the subject and the body.
			final RadioButton radioButton = (RadioButton) findViewById(checkedRadioButton);

			if (checkedRadioButton == R.id.issue_radio || checkedRadioButton == R.id.suggestion_radio
					|| checkedRadioButton == R.id.likedislike_radio) {
			}
			generateEmail(radioButton.getText(), messageEditText.getText());

		} else {
			Toast.makeText(this, getString(R.string.contact_error_no_content), Toast.LENGTH_LONG).show();
		}
	}

	private void generateEmail(final CharSequence radioText, final CharSequence  editText){
		// Shows the loader and records the feedback event before the delayed work starts.
		loader.setVisibility(View.VISIBLE);
		Batch.User.trackEvent(BatchHelper.SENT_FEEDBACK);

		Handler handler = new Handler();
			// The Handler is created on the UI thread from the menu callback, so the intent is
			// built and started there one second later.
			handler.postDelayed(new Runnable() {
			public void run() {

				Intent intent=new Intent(Intent.ACTION_SEND_MULTIPLE);
				intent.setType(MIME_TYPE_IMAGE);
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getString(R.string.contact_marmiton_email)});
				// The subject is the contact_email_title string formatted with the reason label.
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_email_title, radioText));
				// Html.fromHtml turns the markup into styled text holding the reason, the message
				// and the four info lines.
				intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("<!DOCTYPE html><html><body>" +
						"<p>" +  "<b style=\"color:#F47321\">"   + getResources().getString(R.string.contact_message_reason) + "</b>" + "</p>" + "<p>" + radioText + "</p>" +
						"<p>" + "<b style=\"color:#F47321\">"  + getResources().getString(R.string.contact_description) + "</b>" + "</p>" +  "<p>" + editText + "</p>" +
						"<p>"+"<b style=\"color:#F47321\">" +  getResources().getString(R.string.contact_technical_infos) + "</b>" + "</p>" + "<p>" +"<b>"+ modelTextView.getText() + "<br>" +"</b>" +
						"<b>"+ osTextview.getText() + "<br>" +"</b>" + "<b>"+ versionTextview.getText() + "<br>" +"</b>" + "<b>"+ buildTextview.getText() + "<br>" +"</b>" + "</p>" +"</body></html>"));

				ArrayList<Uri> uriList = new ArrayList<Uri>();

				// Images set by onActivityResult go through setImageBitmap, which gives the
				// ImageView a BitmapDrawable for this cast.
				if(firstCaptureImageView.getDrawable() != null) {
					Bitmap bitmap = ((BitmapDrawable) firstCaptureImageView.getDrawable()).getBitmap();
					// Both slots are written to the same capture_1.jpeg file; the attachment
					// itself comes from the MediaStore URI.
					savebitmap(bitmap);
					uriList.add(getImageUri(getApplicationContext(), bitmap));
				}
				if(secondCaptureImageView.getDrawable() != null) {
					Bitmap bitmap = ((BitmapDrawable) secondCaptureImageView.getDrawable()).getBitmap();
					savebitmap(bitmap);
					uriList.add(getImageUri(getApplicationContext(), bitmap));
				}

				// With no image the list is empty, and the intent carries text only.
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);

			// The chooser lets the user pick the mail app; the loader stays visible until
			// onResume.
			startActivity(Intent.createChooser(intent, getString(R.string.contact_intent_email_title)));


				}
			}, 1000);
	}

	private void takePicture(ImageButton button) {
		onReadBitmapFromExternalStorage(button);
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
		// Only the first result is checked, and only code 20, the code sent from the permission
		// dialog, goes on.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			switch (requestCode) {
			case 20:
				// No button is passed, and null is not firstCaptureButton, so the picker opened
				// after a grant uses request code 101 and fills the second slot.
				onReadBitmapFromExternalStorage(null);
				break;
			}
		}
	}

	/**
	 * Allows to get bitmap from storage
	 * Also checked in this case if the permission is granted
	 */
	private void onReadBitmapFromExternalStorage(ImageButton button) {
		// Without read permission the explanation dialog is shown instead of the picker, and the
		// tapped button is not kept.
		int permissionCheck = ContextCompat.checkSelfPermission(ContactFormActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			showAlertDialogForPermission(PERMISSION_MISSING_READ);
		} else {
			Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
			getIntent.setType(MIME_TYPE_IMAGE);
			Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pickIntent.setType(MIME_TYPE_IMAGE);
			// A chooser over ACTION_GET_CONTENT with the MediaStore pick intent added as an extra
			// option, both limited to JPEG.
			Intent chooserIntent = Intent.createChooser(getIntent, "Choisir une image de la galerie");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
			// The request code, 100 or 101, tells onActivityResult which slot to fill.
			startActivityForResult(chooserIntent, button == firstCaptureButton ? 100 : 101);
		}
	}

	/**
	 * Targets API 23 because requestPermissions exists on Activity only from that level.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void showAlertDialogForPermission(@PermissionMissingFor int missingPermissionFor) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setNegativeButton(getString(R.string.cancel), null);
		// Other values fall through, and no dialog is shown.
		switch (missingPermissionFor) {
			case PERMISSION_MISSING_READ:
				builder.setMessage(R.string.no_permission_found_for_external_storage);
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Asks for read and write together under code 20, which
						// onRequestPermissionsResult matches.
						requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 20);
					}
				};
				builder.setPositiveButton(getString(R.string.authorize), dialogClickListener);
				builder.create().show();
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
			case 100: //Request from galery
				if (resultCode == RESULT_OK) {
					// The delete icon is set right away, before the image is decoded.
					firstCaptureButton.setImageResource(R.drawable.vd_dra_ic_feedback_delete_dark);
					// Decoding runs off the UI thread, and only the setImageBitmap call is posted
					// back with runOnUiThread.
					ThreadManager.submitRunnable(new Runnable() {
						@Override
						public void run() {
							try {
								InputStream inputStream = getContentResolver().openInputStream(data.getData());
								final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										firstCaptureImageView.setImageBitmap(bitmap);
									}
								});
								// The stream is closed after the bitmap is handed off; a failure
								// to open it is only printed.
								try {
									inputStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}
					});
				}
				break;
			// Same steps as case 100, for the second slot.
			case 101: //Request from galery
				if (resultCode == RESULT_OK) {
					secondCaptureButton.setImageResource(R.drawable.vd_dra_ic_feedback_delete_dark);
					ThreadManager.submitRunnable(new Runnable() {
						@Override
						public void run() {
							try {
								InputStream inputStream = getContentResolver().openInputStream(data.getData());
								final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										secondCaptureImageView.setImageBitmap(bitmap);
									}
								});
								try {
									inputStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}
					});
				}
				break;
		}
	}

	/**
	 * Inserts the bitmap into MediaStore titled capture and returns the content URI parsed from
	 * the path string that the call returns.
	 */
	public Uri getImageUri(Context context, Bitmap bitmap) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bytes);
		String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "capture", null);
		return Uri.parse(path);
	}

	/**
	 * Writes the bitmap as JPEG at quality 60 to capture_1.jpeg in the external storage root,
	 * deleting any existing file first. On any failure it hides the loader and returns null.
	 */
	private File savebitmap(Bitmap bmp) {
		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		OutputStream outStream = null;
		File file = new File(extStorageDirectory, "capture_1.jpeg");
		if (file.exists()) {
			file.delete();
			file = new File(extStorageDirectory, "capture_1.jpeg");
		}

		try {
			outStream = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 60, outStream);
			outStream.flush();
			outStream.close();

		} catch (Exception e) {
			loader.setVisibility(View.INVISIBLE);
			file = null;
			e.printStackTrace();
		}

		return file;
	}

	@Override
	public SmartInfo getSmartInfo(){
		return SmartAdServerProvider.getInstance(getApplicationContext()).createSmart("", "");
	}
}
