package com.calvifen.marmiton.activities;

import static com.calvifen.marmiton.GenAServer.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calvifen.marmiton.GenAServer;
import com.calvifen.marmiton.androidApp.MarmitonApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.AppRunner;

/** The drawer app's screens, each started from the intent the app builds, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DrawerAppScreensTest {

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		GenAServer.start();
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	@Test
	public void homeShowsTheGreatClassicsOnceTheTutorialIsClosed() throws Exception {
		final HomeActivity home = start(HomeActivity.class, new Intent());
		home.closeTutorial();
		GenAServer.await(() -> shows(home.getWindow().getDecorView(), "Cuisine végétarienne"));
		// The carousel's list is kept on the device for the next 24 hours.
		GenAServer.await(() -> String.valueOf(com.calvifen.cookingApps.common.MSaver.getInstance(home).getJSONObject(home,
				com.calvifen.cookingApps.common.MConfig.MUST_HAVE_RECIPE_CAROUSEL)).contains("Les grands classiques"));
	}

	@Test
	public void aGreatClassicsScreenListsItsRecipes() throws Exception {
		Intent intent = new Intent().putIntegerArrayListExtra("great_classic_detail_objects", new java.util.ArrayList<>(java.util.Arrays.asList(3)))
				.putStringArrayListExtra("great_classic_detail_titles", new java.util.ArrayList<>(java.util.Arrays.asList("Les grands classiques")));
		final MustDetailActivity detail = start(MustDetailActivity.class, intent);
		GenAServer.await(() -> shows(detail.getWindow().getDecorView(), "Quiche lorraine"));
	}

	@Test
	public void signInWithAnAccountOfTheServerSignsTheUserIn() throws Exception {
		GenAServer.register("cook2", "Secret-123");
		SignInActivity signIn = start(SignInActivity.class, new Intent());
		((EditText) signIn.findViewById(R.id.sign_in_pseudo_edittext)).setText("cook2");
		((EditText) signIn.findViewById(R.id.sign_in_password_edittext)).setText("Secret-123");

		signIn.findViewById(R.id.sign_in_marmiton_button).performClick();

		GenAServer.await(() -> MarmitonApplication.getInstance().isAuthenticate());
		com.calvifen.marmiton.object.MarmitonUser user = MarmitonApplication.getInstance().getUser_2();
		assertTrue("cook2".equals(user.getPseudo()));

		// The kept user signs the later calls: the account screen, the cookbook and the shopping list.
		signIn.startMyAccountActivity();
		final com.calvifen.marmiton.old.activities.MarmitonAccountActivity account = next(signIn, com.calvifen.marmiton.old.activities.MarmitonAccountActivity.class);
		GenAServer.await(() -> shows(account.getWindow().getDecorView(), "cook2@"));
		assertTrue(com.calvifen.marmiton.util.UrlGenerator.getCookbookURL(user.getPseudo(), user.getPassword()) != null);
		assertTrue(com.calvifen.marmiton.util.UrlGenerator.getShoppingList(user.getPseudo(), user.getPassword()) != null);
	}

	@Test
	public void facebookSignInWhoseUserCannotBeFetchedSignsNobodyIn() throws Exception {
		String server = GenAServer.start();
		SignInActivity signIn = start(SignInActivity.class, new Intent());
		stubserver.StubServer.INSTANCE.stop();
		try {
			signIn.findViewById(R.id.connection_with_facebook_button).performClick();
			GenAServer.await(() -> ShadowToast.getLatestToast() != null);
		} finally {
			stubserver.StubServer.INSTANCE.start(Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)));
			com.facebook.Session.getActiveSession().closeAndClearTokenInformation();
		}

		assertEquals(signIn.getString(R.string.facebook_action_impossible), ShadowToast.getTextOfLatestToast());
		assertFalse(signIn.isFinishing());
		assertFalse(MarmitonApplication.getInstance().isAuthenticate());
	}

	@Test
	public void commentsOfARecipeAreShown() throws Exception {
		final CommentActivity comments = start(CommentActivity.class, new Intent().putExtra("recipe_id", 3).putExtra("comment_count", 2));
		GenAServer.await(() -> shows(comments.getWindow().getDecorView(), "chocolat"));
	}

	@Test
	public void equivalencyGuideShowsItsIngredients() throws Exception {
		final EquivalencyGuideActivity guide = start(EquivalencyGuideActivity.class, new Intent());
		GenAServer.await(() -> shows(guide.getWindow().getDecorView(), "Beurre"));
	}

	@Test
	public void greatClassicsListShowsTheServersClassics() throws Exception {
		final MustListActivity classics = start(MustListActivity.class, new Intent());
		GenAServer.await(() -> shows(classics.getWindow().getDecorView(), "Apéro entre amis"));
	}

	@Test
	public void cookbookOfTheSignedInUserShowsItsRecipes() throws Exception {
		GenAServer.register("cook3", "Secret-123");
		GenAServer.get("/webservices/json.svc/AddRecipeToCookbook?SiteId=1&UserLogin=cook3&UserPassword=Secret-123&RecipeId=6");
		// Signed in, as the sign-in screen leaves the app.
		MarmitonApplication.getInstance().setUser(new com.calvifen.marmiton.object.MarmitonUser("cook3", "Secret-123"));
		final CookbookActivity cookbook = start(CookbookActivity.class, new Intent());
		GenAServer.await(() -> shows(cookbook.getWindow().getDecorView(), "Bœuf bourguignon"));
	}

	@Test
	public void aCookbookTheServerRefusesEndsTheLoadingWithItsMessage() throws Exception {
		// No account on the server: the cookbook answers an error, with no ads' placement, and nothing is cached.
		MarmitonApplication.getInstance().setUser(new com.calvifen.marmiton.object.MarmitonUser("nobody", "Secret-123"));
		final CookbookActivity cookbook = start(CookbookActivity.class, new Intent());
		GenAServer.await(() -> shows(cookbook.getWindow().getDecorView(), "Votre carnet ne contient pour l'instant aucune recette"));
	}

	@Test
	public void aLongPressOnACookbookRecipeConfirmedRemovesThatRecipe() throws Exception {
		GenAServer.register("cook9", "Secret-123");
		String user = "SiteId=1&UserLogin=cook9&UserPassword=Secret-123";
		GenAServer.get("/webservices/json.svc/AddRecipeToCookbook?" + user + "&RecipeId=7"); // Salade niçoise
		GenAServer.get("/webservices/json.svc/AddRecipeToCookbook?" + user + "&RecipeId=11"); // Sauce béchamel
		MarmitonApplication.getInstance().setUser(new com.calvifen.marmiton.object.MarmitonUser("cook9", "Secret-123"));
		final Activity cookbook = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), CookbookActivity.class)).front();
		GenAServer.await(() -> shows(cookbook.getWindow().getDecorView(), "Sauce béchamel"));

		android.widget.ListView list = cookbook.findViewById(R.id.list_smart);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), "Sauce béchamel")) list.getChildAt(i).performLongClick();
		}
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GenAServer.await(() -> cookbook.getString(R.string.success_deleting_recipe).equals(ShadowToast.getTextOfLatestToast()));
		String left = GenAServer.get("/webservices/json.svc/GetCookbookByUserLogin?" + user);
		assertTrue(left.contains("Salade niçoise") && !left.contains("Sauce béchamel"));

		// The last recipe removed leaves the list empty.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), "Salade niçoise")) list.getChildAt(i).performLongClick();
		}
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GenAServer.await(() -> !shows(list, "Salade niçoise"));
	}

	@Test
	public void shoppingListOfTheSignedInUserShowsTheIngredientsAdded() throws Exception {
		GenAServer.register("cook4", "Secret-123");
		GenAServer.get("/webservices/json.svc/AddIngredientsRecipeToShoppingList?SiteId=1&UserLogin=cook4&UserPassword=Secret-123&RecipeId=12");
		MarmitonApplication.getInstance().setUser(new com.calvifen.marmiton.object.MarmitonUser("cook4", "Secret-123"));
		final ShoppingListActivity list = start(ShoppingListActivity.class, new Intent());
		GenAServer.await(() -> shows(list.getWindow().getDecorView(), "citron"));
	}

	@Test
	public void aCheckedIngredientDeletedFromTheShoppingListIsGoneFromTheServersList() throws Exception {
		GenAServer.register("cook10", "Secret-123");
		String user = "SiteId=1&UserLogin=cook10&UserPassword=Secret-123";
		GenAServer.get("/webservices/json.svc/AddIngredientsRecipeToShoppingList?" + user + "&RecipeId=12"); // Limonade maison
		MarmitonApplication.getInstance().setUser(new com.calvifen.marmiton.object.MarmitonUser("cook10", "Secret-123"));
		final Activity list = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ShoppingListActivity.class)).front();
		GenAServer.await(() -> shows(list.getWindow().getDecorView(), "citron"));

		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
		list.getWindow().getDecorView().findViewsWithText(found, "citron", android.view.View.FIND_VIEWS_WITH_TEXT);
		android.view.View row = found.get(0);
		while (row.getId() != R.id.ingredient_layout) row = (android.view.View) row.getParent();
		row.performClick(); // ticks it
		Shadows.shadowOf(list).clickMenuItem(R.id.menu_delete);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // the checked ones
		GenAServer.await(() -> list.getString(R.string.success_deleting_ingredients).equals(ShadowToast.getTextOfLatestToast()));
		String left = GenAServer.get("/webservices/json.svc/GetShoppingList?" + user);
		assertTrue(left.contains("sucre") && !left.contains("citron"));
	}

	/** The screen that the activity started last, started from that intent. */
	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void homeSearchesAndOpensTheDealsAfterTheTutorial() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("com.calvifen.marmiton", 0).edit()
				.putBoolean("tutorial_qrcode", false).commit();
		final HomeActivity home = start(HomeActivity.class, new Intent());

		GenAServer.await(() -> shows(home.getWindow().getDecorView(), "Mixeur plongeant"));
		home.getViewPager().getChildAt(0).performClick();
		final DealActivity deal = next(home, DealActivity.class);
		GenAServer.await(() -> lastUrl(deal.getWindow().getDecorView()) != null);
		assertEquals("https://shop.example/mixeur", lastUrl(deal.getWindow().getDecorView()));

		EditText search = home.findViewById(R.id.edittext_search);
		search.setText("chocolat");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final RecipesListActivity results = next(home, RecipesListActivity.class);
		GenAServer.await(() -> shows(results.getWindow().getDecorView(), "Mousse au chocolat"));
	}

	@Test
	public void aDealsLinkWithoutAnOfferShowsTheDeals() throws Exception {
		String link = RuntimeEnvironment.getApplication().getString(R.string.deeplink_scheme) + "://deals";
		final DealActivity deal = start(DealActivity.class, new Intent().setData(android.net.Uri.parse(link)));
		GenAServer.await(() -> "https://shop.example/mixeur".equals(lastUrl(deal.getWindow().getDecorView())));

		// The page's links: an in-app page keeps its case, and a link that no app opens is dropped.
		android.webkit.WebView page = webView(deal.getWindow().getDecorView());
		android.webkit.WebViewClient client = Shadows.shadowOf(page).getWebViewClient();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		client.shouldOverrideUrlLoading(page, "marmiton://url?internal=https://shop.example/Mixeur?Code=AB12");
		assertEquals("https://shop.example/Mixeur?Code=AB12", Shadows.shadowOf(deal).getNextStartedActivity().getStringExtra("webview_url"));
		assertTrue(client.shouldOverrideUrlLoading(page, "whatsapp://send?text=Mixeur"));
	}

	private static String lastUrl(android.view.View view) {
		android.webkit.WebView page = webView(view);
		return page == null ? null : Shadows.shadowOf(page).getLastLoadedUrl();
	}

	/** The first WebView of the hierarchy that has loaded a page. */
	private static android.webkit.WebView webView(android.view.View view) {
		if (view instanceof android.webkit.WebView) {
			return Shadows.shadowOf((android.webkit.WebView) view).getLastLoadedUrl() != null ? (android.webkit.WebView) view : null;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				android.webkit.WebView page = webView(((android.view.ViewGroup) view).getChildAt(i));
				if (page != null) {
					return page;
				}
			}
		}
		return null;
	}

	@Test
	public void galleryShowsTheRecipesPicturesAndReportsOne() throws Exception {
		final GalleryActivity gallery = start(GalleryActivity.class, new Intent().putExtra("gallery_recipe_id", 6));
		final android.support.v4.view.ViewPager pager = gallery.findViewById(R.id.pager_gallery);
		GenAServer.await(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());

		// The user swipes to the second picture and reports it: the report names that picture (the JDK's cache
		// hook sees each address asked for).
		final java.util.List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
		java.net.ResponseCache.setDefault(new java.net.ResponseCache() {
			@Override
			public java.net.CacheResponse get(java.net.URI uri, String method, java.util.Map<String, java.util.List<String>> headers) {
				asked.add(uri.toString());
				return null;
			}

			@Override
			public java.net.CacheRequest put(java.net.URI uri, java.net.URLConnection connection) {
				return null;
			}
		});
		try {
			pager.setCurrentItem(1);
			gallery.findViewById(R.id.button_report_picture).performClick();
			((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			GenAServer.await(() -> "Thanks, the picture has been reported".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(asked.toString(), asked.toString().contains("ReportRecipePicture?SiteId=1&PictureGuid=r6-2."));
		} finally {
			java.net.ResponseCache.setDefault(null);
		}
	}

	@Test
	public void galleryWhosePicturesCannotBeLoadedClosesWithAMessage() {
		GalleryActivity gallery = start(GalleryActivity.class, new Intent().putExtra("gallery_recipe_id", 6));
		// A failed request ends with no task: the gallery asks again, and gives up at the third attempt.
		gallery.onTaskEnd(null);
		gallery.onTaskEnd(null);

		assertTrue(gallery.isFinishing());
		assertEquals(gallery.getString(R.string.error_loading_gallery), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aReportConfirmedWithNoPicturesLoadedReportsNothing() throws Exception {
		// The server knows no recipe 999, so the gallery gets no list of pictures.
		GalleryActivity gallery = start(GalleryActivity.class, new Intent().putExtra("gallery_recipe_id", 999));
		final android.support.v4.view.ViewPager pager = gallery.findViewById(R.id.pager_gallery);
		GenAServer.await(() -> pager.getAdapter() != null);
		gallery.findViewById(R.id.button_report_picture).performClick();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

		assertFalse(gallery.isFinishing());
	}

	@Test
	public void settingsKeepTheNotificationAndShakerChoices() throws Exception {
		ParameterActivity settings = start(ParameterActivity.class, new Intent());
		android.widget.ListView list = settings.findViewById(R.id.list_parameter);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View box = list.getAdapter().getView(i, null, list).findViewById(R.id.chekbox_title);
			if (box != null && ("News".contentEquals(((CheckBox) box).getText())
					|| settings.getString(R.string.shake_on).contentEquals(((CheckBox) box).getText()))) {
				box.performClick();
			}
		}
		assertFalse(settings.getSharedPreferences("com.calvifen.marmiton", 0).getBoolean("mmtnewsfr", true));
		assertTrue(com.calvifen.marmiton.old.common.MCommon.isShakeable(settings));
	}

	@Test
	public void qrScannerOpensTheScannedPage() throws Exception {
		// The host has a barcode scanner app installed.
		android.content.pm.ResolveInfo scanner = new android.content.pm.ResolveInfo();
		scanner.activityInfo = new android.content.pm.ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
		QRScannerActivity qr = start(QRScannerActivity.class, new Intent());

		Intent scan = Shadows.shadowOf(qr).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(qr).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://www.recipes.example/qr"));
		Intent page = Shadows.shadowOf(qr).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("https://www.recipes.example/qr", page.getStringExtra("webview_url"));
	}

	@Test
	public void aWebviewDeepLinkOpensTheSitesPagesOnly() throws Exception {
		String site = com.calvifen.marmiton.util.UrlGenerator.getMarmitonSite();
		WebViewActivity page = start(WebViewActivity.class, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("marmiton://lite_webview?url=" + site + "/qr")));
		assertEquals(site + "/qr", Shadows.shadowOf(page.webview).getLastLoadedUrl());
		page = start(WebViewActivity.class, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("marmiton://lite_webview?url=https://www.example.org/")));
		assertEquals(site, Shadows.shadowOf(page.webview).getLastLoadedUrl());
	}

	@Test
	public void aScannedTextThatNoAppOpensClosesTheScanner() throws Exception {
		android.content.pm.ResolveInfo scanner = new android.content.pm.ResolveInfo();
		scanner.activityInfo = new android.content.pm.ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
		QRScannerActivity qr = start(QRScannerActivity.class, new Intent());
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

		Intent scan = Shadows.shadowOf(qr).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(qr).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Table 12"));
		assertTrue(qr.isFinishing());
	}

	@Test
	public void shakingTheHomeOpensARandomRecipe() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("com.calvifen.marmiton", 0).edit()
				.putBoolean("tutorial_qrcode", false).commit();
		com.calvifen.marmiton.old.common.MCommon.setShakeable(RuntimeEnvironment.getApplication(), true);
		android.hardware.SensorManager sensors = (android.hardware.SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.SENSOR_SERVICE);
		Shadows.shadowOf(sensors).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
		HomeActivity home = start(HomeActivity.class, new Intent());

		for (int i = 0; i < 5; i++) {
			Thread.sleep(120);
			android.hardware.SensorEvent event = org.robolectric.shadows.SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER))
					.setValues(new float[] { i % 2 == 0 ? 30 : -30, 0, 0 }).build();
			Shadows.shadowOf(sensors).sendSensorEventToListeners(event);
		}

		final RecipeActivity recipe = next(home, RecipeActivity.class);
		GenAServer.await(() -> recipe.getCurrentRecipe() != null && recipe.getCurrentRecipe().getTitle() != null);
	}
}
