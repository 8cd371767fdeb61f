package com.calvifen.marmiton.old.activities;

import static com.calvifen.marmiton.GenAServer.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.calvifen.marmiton.GenAServer;
import com.calvifen.marmiton.activities.FacebookActionActivity;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.activities.RecipeActivity;
import com.calvifen.marmiton.activities.RecipesListActivity;
import com.calvifen.marmiton.activities.SignInActivity;
import com.calvifen.marmiton.activities.VideoActivity;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.object.MarmitonUser;
import com.calvifen.marmiton.old.component.LabelAndEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** The drawer app's older screens (old/activities), each started from the intent the app builds, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		GenAServer.start();
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** The screen that the activity started last, started from that intent. */
	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Taps the first item of the list (or gallery) that shows the text. */
	private static void tap(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (shows(row, text)) {
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError("No row shows " + text);
	}

	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void signIn(String name) throws Exception {
		GenAServer.register(name, "Secret-123");
		MarmitonApplication.getInstance().setUser(new MarmitonUser(name, "Secret-123"));
	}

	/** A picture the host's gallery hands back. */
	private static Uri galleryPicture() {
		Uri uri = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
		return uri;
	}

	private static int picturesOf(int recipeId) throws Exception {
		String answer = GenAServer.get("/webservices/json.svc/GetRecipePicturesByRecipeId?SiteId=1&RecipeId=" + recipeId);
		return new org.json.JSONObject(answer).getJSONObject("data").getInt("totalItems");
	}

	@Test
	public void advancedSearchShowsTheRecipesOfTheWords() throws Exception {
		final MarmitonAdvancedSearchActivity search = start(MarmitonAdvancedSearchActivity.class, new Intent());
		((EditText) search.findViewById(R.id.editTextAdvancedSearchContentCell)).setText("tatin");
		search.searchButton.performClick();

		final RecipesListActivity results = next(search, RecipesListActivity.class);
		GenAServer.await(() -> shows(results.getWindow().getDecorView(), "Tarte tatin"));
	}

	@Test
	public void topRecipesOpenTheTappedRecipe() throws Exception {
		final MarmitonTopRecipesListActivity top = start(MarmitonTopRecipesListActivity.class, new Intent());
		GenAServer.await(() -> shows(top.getWindow().getDecorView(), "Mousse au chocolat"));
		// The fourth button keeps the desserts only.
		int all = top.getListView().getCount();
		top.findViewById(R.id.marmiton_filter_list_button_semi_pro).performClick();
		GenAServer.await(() -> top.getListView().getCount() < all && shows(top.getListView(), "Mousse au chocolat"));
		tap(top.getListView(), "Mousse au chocolat");

		final RecipeActivity recipe = next(top, RecipeActivity.class);
		// The pager's other loads end here too, so that none lands in the next test.
		GenAServer.await(() -> shows(recipe.getWindow().getDecorView(), "Mousse au chocolat")
				&& stubserver.StubServer.INSTANCE.getOpen().get() == 0);
	}

	@Test
	public void minuteAndTechniqueVideosPlayTheChosenVideo() throws Exception {
		final MarmitonMinuteListActivity minute = start(MarmitonMinuteListActivity.class, new Intent());
		GenAServer.await(() -> shows(minute.getWindow().getDecorView(), "Mousse au chocolat"));
		tap(find(minute.getListView(), com.calvifen.marmiton.old.component.MarmitonMinuteGallery.class), "");
		Intent video = Shadows.shadowOf(minute).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertTrue(video.getStringExtra("video_url").contains("/videos/"));

		final MarmitonVideoTechniquesListActivity themes = start(MarmitonVideoTechniquesListActivity.class, new Intent());
		GenAServer.await(() -> shows(themes.getWindow().getDecorView(), "Dessert"));
		// A tap on the empty spacer below the themes opens nothing.
		ListView list = themes.getListView();
		list.performItemClick(list.getChildAt(list.getChildCount() - 1), list.getCount() - 1, 0);
		tap(themes.getListView(), "Dessert");
		final MarmitonVideoTechniqueListActivity videos = next(themes, MarmitonVideoTechniqueListActivity.class);
		GenAServer.await(() -> shows(videos.getWindow().getDecorView(), "Mousse au chocolat"));
		tap(videos.getListView(), "Mousse au chocolat");
		assertTrue(Shadows.shadowOf(videos).getNextStartedActivity().getStringExtra("video_url").endsWith("/videos/x7qmou3"));
	}

	@Test
	public void pushMessageScreenShowsTheNewsPage() {
		MarmitonMessageReceivedActivity message = start(MarmitonMessageReceivedActivity.class,
				new Intent().putExtra("news", "https://www.recipes.example/news/1"));
		assertEquals("https://www.recipes.example/news/1",
				Shadows.shadowOf((android.webkit.WebView) message.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void accountCreatedFromTheSignInScreenSignsInAndShowsOnTheAccountScreen() throws Exception {
		SignInActivity signIn = start(SignInActivity.class, new Intent());
		signIn.findViewById(R.id.sign_in_create_account_button).performClick();
		final MarmitonAccountActivity account = next(signIn, MarmitonAccountActivity.class);
		String[][] fields = { { "pseudo", "cook6" }, { "email", "cook6@example.com" }, { "password", "Secret-123" },
				{ "confirm_password", "Secret-123" }, { "first_name", "Jeanne" }, { "zip_code", "75001" }, { "birth_day", "01/02/1990" } };
		for (String[] field : fields) {
			int id = account.getResources().getIdentifier("account_" + field[0], "id", account.getPackageName());
			((LabelAndEditText) account.findViewById(id)).getEditText().setText(field[1]);
		}
		// The country is picked before the gender, while the screen has no user yet.
		account.country.getSpinner().setSelection(2);
		ShadowLooper.idleMainLooper();
		account.findViewById(R.id.radio_female).performClick();
		account.findViewById(R.id.account_create_account_button).performClick();
		GenAServer.await(account::isFinishing);
		assertEquals("cook6", MarmitonApplication.getInstance().getUser_2().getPseudo());
		assertEquals(account.country_keys[1], MarmitonApplication.getInstance().getUser_2().getCountryCode());

		// The account screen of the signed-in user shows what the server holds.
		final MarmitonAccountActivity edit = start(MarmitonAccountActivity.class,
				new Intent().putExtra("user", (android.os.Parcelable) MarmitonApplication.getInstance().getUser_2()));
		GenAServer.await(() -> "cook6@example.com".contentEquals(
				((LabelAndEditText) edit.findViewById(R.id.account_email)).getEditText().getText()));
	}

	@Test
	public void pictureCheckScreenUploadsThePictureToTheRecipe() throws Exception {
		signIn("cook7");
		int before = picturesOf(9);
		final MarmitonValidatePictureActivity check = start(MarmitonValidatePictureActivity.class, new Intent()
				.setData(galleryPicture()).putExtra("pictureFilename", "cook7_1.jpg").putExtra("recipe_id", 9));
		check.findViewById(R.id.button_picture_use).performClick();

		GenAServer.await(check::isFinishing);
		assertEquals(MarmitonValidatePictureActivity.RESULT_UPLOADED, Shadows.shadowOf(check).getResultCode());
		assertEquals(before + 1, picturesOf(9));
	}

	@Test
	public void iCookedItSharesOnFacebookAndPostsThePhotoToTheRecipe() throws Exception {
		signIn("cook8");
		int before = picturesOf(10);
		final FacebookActionActivity share = start(FacebookActionActivity.class, new Intent()
				.putExtra("recipe_id", 10).putExtra("recipe_url", "https://www.recipes.example/recipes/r10"));
		share.findViewById(R.id.image_photo_add).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent pick = Shadows.shadowOf(share).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(share).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPicture()));
		Intent check = Shadows.shadowOf(share).getNextStartedActivityForResult().intent;
		assertEquals(MarmitonValidatePictureActivity.class.getName(), check.getComponent().getClassName());
		Shadows.shadowOf(share).receiveResult(check, Activity.RESULT_OK, null);

		((android.widget.CheckBox) share.findViewById(R.id.checkbox_publish_on_marmiton)).setChecked(true);
		share.findViewById(R.id.button_validate_action).performClick();
		GenAServer.await(share::isFinishing);
		assertEquals(share.getString(R.string.facebook_opengraph_action), ShadowToast.getTextOfLatestToast());
		GenAServer.await(() -> {
			try {
				return picturesOf(10) == before + 1;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void iCookedItWithAPhotoPostsTheActionWithThatPhoto() throws Exception {
		final FacebookActionActivity share = start(FacebookActionActivity.class, new Intent()
				.putExtra("recipe_id", 11).putExtra("recipe_url", "https://www.recipes.example/recipes/r11"));
		share.findViewById(R.id.image_photo_add).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent pick = Shadows.shadowOf(share).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(share).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPicture()));
		Shadows.shadowOf(share).receiveResult(Shadows.shadowOf(share).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);

		share.findViewById(R.id.button_validate_action).performClick();
		GenAServer.await(share::isFinishing);
		java.util.List<?> actions = (java.util.List<?>) com.facebook.Request.newGraphPathRequest(com.facebook.Session.getActiveSession(),
				"me/marmiton_opengraph:cook", null).executeAndWait().getGraphObject().getProperty("data");
		for (Object action : actions) {
			if ("https://www.recipes.example/recipes/r11".equals(((java.util.Map<?, ?>) action).get("recipe"))) {
				assertTrue(((java.util.Map<?, ?>) action).get("image:url") != null);
				return;
			}
		}
		throw new AssertionError("No action for the recipe");
	}

	@Test
	public void deletingThePhotoAsksForNoOtherPhoto() {
		final FacebookActionActivity share = start(FacebookActionActivity.class, new Intent()
				.putExtra("recipe_id", 10).putExtra("recipe_url", "https://www.recipes.example/recipes/r10"));
		share.findViewById(R.id.image_photo_delete).performClick();
		assertTrue(ShadowDialog.getLatestDialog() == null);
	}
}
