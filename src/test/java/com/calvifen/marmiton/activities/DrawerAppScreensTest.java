package com.calvifen.marmiton.activities;

import static com.calvifen.marmiton.GenAServer.shows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.calvifen.marmiton.GenAServer;
import com.calvifen.marmiton.androidApp.MarmitonApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
	}

	@Test
	public void signInWithAnAccountOfTheServerSignsTheUserIn() throws Exception {
		GenAServer.register("cook2", "Secret-123");
		SignInActivity signIn = start(SignInActivity.class, new Intent());
		((EditText) signIn.findViewById(R.id.sign_in_pseudo_edittext)).setText("cook2");
		((EditText) signIn.findViewById(R.id.sign_in_password_edittext)).setText("Secret-123");

		signIn.findViewById(R.id.sign_in_marmiton_button).performClick();

		GenAServer.await(() -> MarmitonApplication.getInstance().isAuthenticate());
		assertTrue("cook2".equals(MarmitonApplication.getInstance().getUser_2().getPseudo()));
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
	public void shoppingListOfTheSignedInUserShowsTheIngredientsAdded() throws Exception {
		GenAServer.register("cook4", "Secret-123");
		GenAServer.get("/webservices/json.svc/AddIngredientsRecipeToShoppingList?SiteId=1&UserLogin=cook4&UserPassword=Secret-123&RecipeId=12");
		MarmitonApplication.getInstance().setUser(new com.calvifen.marmiton.object.MarmitonUser("cook4", "Secret-123"));
		final ShoppingListActivity list = start(ShoppingListActivity.class, new Intent());
		GenAServer.await(() -> shows(list.getWindow().getDecorView(), "citron"));
	}
}
