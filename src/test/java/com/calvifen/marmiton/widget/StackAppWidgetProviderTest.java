package com.calvifen.marmiton.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.calvifen.common.widget.StackAbstractAppWidgetProvider;
import com.calvifen.marmiton.GenAServer;
import com.calvifen.marmiton.activities.R;
import com.calvifen.marmiton.activities.RecipeActivity;
import com.calvifen.marmiton.util.UrlGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StackAppWidgetProviderTest {

	@Test
	public void widgetShowsTheChosenListAndATapOpensTheRecipe() throws Exception {
		GenAServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent serviceIntent = new Intent(app, StackRemoteViewsService.class).putExtra(StackAbstractAppWidgetProvider.EXTRA_URL,
				UrlGenerator.addIndexURL(UrlGenerator.getLastRecipes().toString(), 1, 5).toString());
		final RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(StackRemoteViewsService.class)
				.onGetViewFactory(serviceIntent);

		factory.onCreate();
		GenAServer.await(() -> factory.getCount() == 5);

		View item = factory.getViewAt(0).apply(app, new FrameLayout(app));
		assertEquals("Limonade maison", ((TextView) item.findViewById(R.id.widget_text)).getText().toString());

		Intent click = new Intent(app, StackAppWidgetProvider.class).setAction(StackAbstractAppWidgetProvider.CLICK_ACTION)
				.putExtra(StackAbstractAppWidgetProvider.EXTRA_ITEM, 1)
				.putIntegerArrayListExtra("recipes_id", new ArrayList<>(Arrays.asList(12, 11, 10, 9, 8)));
		new StackAppWidgetProvider().onReceive(app, click);
		Intent started = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(RecipeActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("recipe_position", -1));
	}

	@Test
	public void twoWidgetsServedByOneServiceKeepTheirOwnLists() throws Exception {
		GenAServer.start();
		Application app = RuntimeEnvironment.getApplication();
		StackRemoteViewsService service = Robolectric.setupService(StackRemoteViewsService.class);
		final RemoteViewsService.RemoteViewsFactory lastRecipes = service.onGetViewFactory(new Intent(app, StackRemoteViewsService.class)
				.putExtra(StackAbstractAppWidgetProvider.EXTRA_URL, UrlGenerator.addIndexURL(UrlGenerator.getLastRecipes().toString(), 1, 5).toString()));
		final RemoteViewsService.RemoteViewsFactory topRecipes = service.onGetViewFactory(new Intent(app, StackRemoteViewsService.class)
				.putExtra(StackAbstractAppWidgetProvider.EXTRA_URL, UrlGenerator.addIndexURL(UrlGenerator.getTopRecipes().toString(), 1, 3).toString()));

		lastRecipes.onCreate();
		topRecipes.onCreate();
		GenAServer.await(() -> lastRecipes.getCount() == 5 && topRecipes.getCount() == 3);
		topRecipes.onDestroy();

		assertEquals(5, lastRecipes.getCount());
		assertEquals("Limonade maison", ((TextView) lastRecipes.getViewAt(0).apply(app, new FrameLayout(app)).findViewById(R.id.widget_text)).getText().toString());
	}

	@Test
	public void aListedRecipeWithoutPicturesHasNoPictureUrl() throws Exception {
		// An item of the widget's list whose JSON has no "pictures" key, as WidgetRequestTask parses it.
		org.junit.Assert.assertNull(new com.calvifen.marmiton.object.Recipe(new org.json.JSONObject("{\"id\":4,\"title\":\"Crêpes\"}")).getPictureUrl("320x184"));
	}

	@Test
	public void configurationScreenKeepsTheChosenListForTheWidget() {
		GenAServer.start();
		Application app = RuntimeEnvironment.getApplication();
		WidgetConfigurationActivity configuration = Robolectric.buildActivity(WidgetConfigurationActivity.class,
				new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, WidgetConfigurationActivity.class)
						.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();

		// The last recipes (fifth choice).
		Shadows.shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).clickOnItem(4);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();

		assertEquals(android.app.Activity.RESULT_OK, Shadows.shadowOf(configuration).getResultCode());
		assertEquals(app.getString(R.string.drawer_last_recipes), com.calvifen.common.widget.WidgetConfigurationAbstractActivity.getWidgetSection(app, 7));
		assertEquals(UrlGenerator.addIndexURL(UrlGenerator.getLastRecipes().toString(), 1, 100).toString(),
				com.calvifen.common.widget.WidgetConfigurationAbstractActivity.getWidgetUrl(app, 7));
	}

	@Test
	public void theChooserShownAgainKeepsTheViewsOfItsDialog() {
		WidgetDialogBuilder builder = new WidgetDialogBuilder(new android.view.ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Marmiton));
		builder.setTitle("Widget");
		builder.setSingleChoiceItems(new String[] {"Top recipes"}, 0, null);
		builder.show();
		android.view.ViewGroup titlePanel = (android.view.ViewGroup) builder.getCustomView().getParent();
		int views = titlePanel.getChildCount();

		builder.show();

		assertEquals(views, titlePanel.getChildCount());
	}

	@Test
	public void myRecipesChosenForTheWidgetListTheSignedInUsersCookbook() throws Exception {
		GenAServer.register("widgetcook", "Secret-123");
		GenAServer.get("/webservices/json.svc/AddRecipeToCookbook?SiteId=1&UserLogin=widgetcook&UserPassword=Secret-123&RecipeId=6");
		GenAServer.get("/webservices/json.svc/AddRecipeToCookbook?SiteId=1&UserLogin=widgetcook&UserPassword=Secret-123&RecipeId=3");
		com.calvifen.marmiton.androidApp.MarmitonApplication.getInstance().setUser(new com.calvifen.marmiton.object.MarmitonUser("widgetcook", "Secret-123"));
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(WidgetConfigurationActivity.class,
				new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, WidgetConfigurationActivity.class)
						.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, 9)).setup();

		// My recipes (sixth choice), for the signed-in user.
		Shadows.shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).clickOnItem(5);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();

		final RemoteViewsService.RemoteViewsFactory factory = factoryOf(app, 9);
		GenAServer.await(() -> factory.getCount() == 2);
		ArrayList<String> titles = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			titles.add(((TextView) factory.getViewAt(i).apply(app, new FrameLayout(app)).findViewById(R.id.widget_text)).getText().toString());
		}
		assertEquals(Arrays.asList("Bœuf bourguignon", "Mousse au chocolat"), titles);
	}

	@Test
	public void aGreatClassicChosenForTheWidgetListsItsRecipes() throws Exception {
		GenAServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(WidgetConfigurationActivity.class,
				new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, WidgetConfigurationActivity.class)
						.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, 8)).setup();

		// The great classics (second choice), then the first classic of the list the server sends.
		final android.app.Dialog choices = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		Shadows.shadowOf((android.app.AlertDialog) choices).clickOnItem(1);
		GenAServer.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != choices);
		// The chooser offers every classic the server sends, not only those already written to the cache.
		int classics = new org.json.JSONObject(GenAServer.get("/webservices/json.svc/GetMustRecipeList?SiteId=1"))
				.getJSONObject("data").getInt("totalItems");
		android.app.AlertDialog classicsChooser = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals(classics, classicsChooser.getListView().getAdapter().getCount());
		Shadows.shadowOf(classicsChooser).clickOnItem(0);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();

		final RemoteViewsService.RemoteViewsFactory factory = factoryOf(app, 8);
		GenAServer.await(() -> factory.getCount() > 0);
	}

	/** The widget's list service, as the launcher binds it for the widget's saved URL. */
	private static RemoteViewsService.RemoteViewsFactory factoryOf(Application app, int widgetId) {
		Intent serviceIntent = new Intent(app, StackRemoteViewsService.class).putExtra(StackAbstractAppWidgetProvider.EXTRA_URL,
				com.calvifen.common.widget.WidgetConfigurationAbstractActivity.getWidgetUrl(app, widgetId));
		RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(StackRemoteViewsService.class)
				.onGetViewFactory(serviceIntent);
		factory.onCreate();
		return factory;
	}
}
