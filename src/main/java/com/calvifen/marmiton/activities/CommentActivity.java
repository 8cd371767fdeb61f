/*
 * Shows the paged comments of one recipe and lets a signed-in user post a rated comment on it.
 * onCreate reads the recipe id and known comment count from the intent, wires the views and starts
 * the first load. loadContents queues a Volley request whose result arrives in onResponse or
 * onErrorResponse, and these switch between the loading, error and content layouts. adapterState
 * is shared by these methods so that only one request runs at a time and paging stops once the
 * count is reached. Posting checks the text and rating, then runs a request task that closes the
 * activity when it ends; sign-in is opened on demand and reported back through the authentication
 * callbacks.
 */
package com.calvifen.marmiton.activities;

import com.calvifen.marmiton.androidApp.MarmitonApplication;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvifen.common.enums.AdapterEnum;
import com.calvifen.cookingApps.common_core.utils.AnalyticsTracker;
import com.calvifen.common.ga.GoogleAnalyticsListener;
import com.calvifen.common.task.BooleanRequestTask;
import com.calvifen.common.task.BooleanRequestTaskListener;
import com.calvifen.common.task.RequestTask;
import com.calvifen.common.util.DeeplinkListener;
import com.calvifen.common.view.CleverListView;
import com.calvifen.marmiton.adapter.AdapterListener;
import com.calvifen.marmiton.adapter.CommentBaseAdapter;
import com.calvifen.marmiton.object.Comment;
import com.calvifen.marmiton.object.MarmitonUser;
import com.calvifen.marmiton.task.AnalyticsManager;
import com.calvifen.marmiton.task.CommentsJsonRequest;
import com.calvifen.marmiton.util.AuthentificationListener;
import com.calvifen.marmiton.util.SmartHelper;
import com.calvifen.marmiton.util.TypeFaceHelper;
import com.calvifen.marmiton.util.UrlGenerator;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Poster un commentaire pour une recette
 */

public class CommentActivity extends NetMetrixActivity implements AuthentificationListener, Response.ErrorListener,
        Response.Listener<ArrayList<Comment>>, SwipeRefreshLayout.OnRefreshListener, AdapterListener,
        GoogleAnalyticsListener, DeeplinkListener {

  /* Variables */
  public static final String INTENT_COMMENT_COUNT = "comment_count";
  public static final String INTENT_RECIPE_ID = "recipe_id";
  /**
   * Marks an unknown comment count; commentCount starts at this value and keeps it when the intent
   * carries no count.
   */
  private static final int INVALID_COUNT = -1;
  private View headerListView;
  protected RatingBar ratingbar; // Barre de notes
  protected int recipeId;
  private EditText commentText;
  private CommentsJsonRequest request;
  private ProgressBar loadingView;
  private TextView errorText;
  private RelativeLayout contentView;
  private LinearLayout rateLayout;
  private CleverListView listView;
  private SwipeRefreshLayout swipeRefreshLayout;
  private int commentCount = -1;
  /**
   * Set when the comment field opens the sign-in screen and cleared by either authentication
   * callback, so the several touch events of one gesture open it only once.
   */
  private boolean waitingAuthentification = false;
  /**
   * Comments gathered across pages and handed to the adapter when it is first created; later pages
   * are appended here and followed by notifyDataSetChanged.
   */
  private ArrayList<Comment> comments = new ArrayList<>();
  private CommentBaseAdapter adapter;
  /**
   * NONE means a load may start, DOWNLOADING_NEXT means one is in flight, and STOPPED means every
   * expected comment has been loaded.
   */
  private AdapterEnum adapterState = AdapterEnum.NONE;

  /**
   * Length bounds in characters checked by the post button: text under 5 or over 1000 characters
   * is refused with a toast.
   */
  public static final int MAX_COMMENT_LENGTH = 1000;
  public static final int MIN_COMMENT_LENGTH = 5;

  /**
   * Lors de la création
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_comment);
    setTitle(getString(R.string.app_name));

    // Récupération des vues
    rateLayout = (LinearLayout) findViewById(R.id.layout_add_comment_info);
    ratingbar = (RatingBar) findViewById(R.id.ratingbar);
    loadingView = (ProgressBar) findViewById(R.id.progressbar_comment);
    errorText = (TextView) findViewById(R.id.text_error);
    contentView = (RelativeLayout) findViewById(R.id.layout_content);
    listView = (CleverListView) findViewById(R.id.list_comments);
    swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);

    // Récupération de l'id depuis l'intent
    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
    if (null != bundle) {
      if (bundle.containsKey(INTENT_RECIPE_ID)) {
        recipeId = bundle.getInt(INTENT_RECIPE_ID);
      }
      if (bundle.containsKey(INTENT_COMMENT_COUNT)) {
        commentCount = bundle.getInt(INTENT_COMMENT_COUNT);
      }
    }

    // On finit l'activité si pas de recette d'id recipeId
    if (commentCount == INVALID_COUNT && !fromDeeplink) {
      Toast.makeText(this, R.string.activity_comment_recipe_not_found, Toast.LENGTH_SHORT).show();
      finish();
    } else {
      // On ajoute la vue (et le compte de commentaire si on l'a)
      headerListView = LayoutInflater.from(this).inflate(R.layout.activity_comment_header, null, false);
      if (null != headerListView) {
        ((TextView) headerListView.findViewById(R.id.text_comment_count)).setText(
                getResources().getQuantityString(R.plurals.activity_comment_count, commentCount, commentCount));
        TypeFaceHelper.setCustomFont(this, headerListView.findViewById(R.id.text_comment_count));
        listView.addHeaderView(headerListView);
      }

      // Action au rafraichissement du layout
      swipeRefreshLayout.setOnRefreshListener(this);
      swipeRefreshLayout.setColorSchemeResources(R.color.marmiton_main, R.color.actionbar_icon_color,
              R.color.marmiton_main, R.color.actionbar_icon_color);

      // Rechargement au clic sur le bouton de rafraichissement de la liste
      listView.setCleverListViewRefreshButton(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          loadContents();
        }
      });

      // Le rafraichissement par glissement n'est actif que si la liste est en haut
      listView.setOnScrollListener(new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
          // Top of the first visible child: it goes negative once the list is scrolled, so -12
          // disables pull-to-refresh, while 0 at the top or an empty list enables it again.
          int topRowVerticalPosition =
                  (listView == null || listView.getChildCount() == 0) ? 0 : listView.getChildAt(0).getTop();
          swipeRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
        }
      });

      // Layout pour les notes
      rateLayout.setVisibility(MarmitonApplication.getInstance().isAuthenticate() ? View.VISIBLE : View.GONE);

      ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
          // Ratings under 1 are pushed back to 1, so once the bar is touched it cannot read 0; a
          // bar never touched can still read 0, which the post button refuses.
          if (v < 1) {
            ratingBar.setRating(1);
          }
        }
      });

      // Ouverture de l'activité de login si dévérouillage du edittext
      commentText = (EditText) findViewById(R.id.edittext_add_comment);
      commentText.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
          // Returning false lets the field still handle the touch normally; the flag keeps the
          // sign-in screen from being opened more than once while it is pending.
          if (!waitingAuthentification && !MarmitonApplication.getInstance().isAuthenticate()) {
            waitingAuthentification = true;
            // Ouverture de l'activité si non connecté
            MarmitonApplication.getInstance().startSignInActivity(CommentActivity.this, CommentActivity.this);
          }

          return false;
        }
      });
      // The loading layout is shown before the first request, so the error or content layout
      // appears only from a response callback.
      loadLoadingView();
      loadContents();

      smartInfo = SmartHelper.createDefaultSmart("384652");
      // This activity is its own analytics listener, supplying getScreen and getCustomDimensions.
      setGoogleAnalyticsListener(this);

      // Action au clic sur le bouton
      Button postButton = (Button) findViewById(R.id.button_post);
      postButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (null != ratingbar) {
            // The cast truncates, so 3.5 becomes 3. Checks run in order: "Bon" (3 characters) is
            // too short, 1001 characters is too long, then a rating of 0 is refused, and only then
            // is postComment called.
            int rate = (int) ratingbar.getRating();

            if (null != commentText) {
              String comment = commentText.getText().toString();

              if (!TextUtils.isEmpty(comment) && comment.length() >= MIN_COMMENT_LENGTH) {
                if (comment.length() > MAX_COMMENT_LENGTH) {
                  Toast.makeText(CommentActivity.this, R.string.activity_comment_too_long, Toast.LENGTH_SHORT).show();
                } else if (rate == 0) {
                  Toast.makeText(CommentActivity.this, R.string.activity_comment_no_rating, Toast.LENGTH_SHORT).show();
                } else {
                  postComment(comment, rate);
                }
              } else {
                Toast.makeText(CommentActivity.this, R.string.activity_comment_too_short, Toast.LENGTH_SHORT).show();
              }
            }
          }
        }
      });

      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    Intent intent = getIntent();
    // Since && binds tighter than ||, the branch runs for messageID alone, or for batchPushPayload
    // together with fromPush; removing messageID and fromPush afterwards keeps later resumes of
    // the same intent from reporting the launch again.
    if (intent.hasExtra("messageID") || intent.hasExtra("batchPushPayload") && intent.hasExtra("fromPush")) {
      AnalyticsManager.getInstance()
              .onLaunchFromNotification(getApplicationContext(), getString(R.string.auf_notification_comment),
                      String.valueOf(recipeId));
      intent.removeExtra("messageID");
      intent.removeExtra("fromPush");
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    // The Up button and the back key in onKeyDown both record a cancelled review, finish, and play
    // the same slide-out transition.
    switch (item.getItemId()) {
      case android.R.id.home:
        // quit the activity
        AnalyticsTracker.sendEvent(this, "send-review", "send-review-cancelled", "add-review");
        finish();
        overridePendingTransition(R.anim.push_from_top_in, R.anim.push_from_top_out);
        result = true;
        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }

  @Override
  public void onDeeplinkReceive(@NonNull String deeplink) {
    try {
      // Integer.valueOf throws NumberFormatException both for a missing id, which comes back as
      // null, and for a non-numeric one; "...?id=42" sets recipeId to 42.
      recipeId = Integer.valueOf(Uri.parse(deeplink).getQueryParameter("id"));
    } catch (NumberFormatException e) {
      // identifiant absent ou non numérique : on garde la valeur courante
    }
    // check if the deeplink is a custom one
    if (deeplink.startsWith(getString(R.string.deeplink_scheme))) {
      AnalyticsManager.getInstance().onReceiveDeeplink(getApplicationContext(), this);
    }
  }

  /**
   * Poster un commentaire
   * @param comment texte
   * @param rate note
   */
  public void postComment(String comment, int rate) {
    // The stored user's pseudo and password go into the URL built by UrlGenerator along with the
    // recipe id, rate and comment text.
    if (MarmitonApplication.getInstance().isAuthenticate()) { // Si on est connecté

      // On récupère les données
      MarmitonUser user = MarmitonApplication.getInstance().getUser_2();
      String pseudo = user.getPseudo();
      String password = user.getPassword();

      // The dialog stays up until the task reports back; both outcomes dismiss it and close the
      // activity, so the user leaves whether or not the post worked. The success and error strings
      // are passed to the task.
      final ProgressDialog progressDialog = ProgressDialog.show(this, null,
              getString(R.string.activity_comment_sending), true);
      // On poste
      URL url = UrlGenerator.getSetUserRecipeReview(pseudo, password, recipeId, rate, comment);
      BooleanRequestTask userReviewTask = new BooleanRequestTask(this, new BooleanRequestTaskListener() {
        @Override
        public void onSuccess(RequestTask requestTask) {
          progressDialog.dismiss();
          AnalyticsTracker.sendEvent(CommentActivity.this, "send-review", "send-review-done", "add-review");
          CommentActivity.this.finish();
        }

        @Override
        public void onError(RequestTask requestTask) {
          progressDialog.dismiss();
          CommentActivity.this.finish();
        }
      }, url, getString(R.string.success_adding_review), getString(R.string.error_adding_review));
      userReviewTask.execute();
    } else { // Si on est pas connecté
      // On indique qu'il faut se connecter pour poster un commentaire
      Toast.makeText(this, R.string.activity_comment_must_be_connected, Toast.LENGTH_SHORT).show();

      // Ouverture de l'activité si non connecté
      MarmitonApplication.getInstance().startSignInActivity(this, this);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean isHandled;
    // The back key is consumed here; every other key goes to the parent.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      AnalyticsTracker.sendEvent(this, "send-review", "send-review-cancelled", "add-review");
      finish();
      overridePendingTransition(R.anim.push_from_top_in, R.anim.push_from_top_out);
      isHandled = true;
    } else {
      isHandled = super.onKeyDown(keyCode, event);
    }
    return isHandled;
  }

  /**
   * Passe le layout au loading
   */
  private void loadLoadingView() {
    if (null != loadingView) {
      loadingView.setVisibility(View.VISIBLE);
    }
    if (null != swipeRefreshLayout) {
      swipeRefreshLayout.setVisibility(View.GONE);
    }
    if (null != errorText) {
      errorText.setVisibility(View.GONE);
    }
    if (null != contentView) {
      contentView.setVisibility(View.GONE);
    }
  }

  /**
   * Passe le layout au message d'erreur
   */
  private void loadErrorView() {
    if (null != loadingView) {
      loadingView.setVisibility(View.GONE);
    }
    if (null != swipeRefreshLayout) {
      swipeRefreshLayout.setVisibility(View.VISIBLE);
    }
    if (null != errorText) {
      errorText.setVisibility(View.VISIBLE);
    }
    if (null != contentView) {
      contentView.setVisibility(View.GONE);
    }
  }

  /**
   * Passe le layout au contenu
   */
  private void loadContentView() {
    if (null != loadingView) {
      loadingView.setVisibility(View.GONE);
    }
    if (null != swipeRefreshLayout) {
      swipeRefreshLayout.setVisibility(View.VISIBLE);
    }
    if (null != errorText) {
      errorText.setVisibility(View.GONE);
    }
    if (null != contentView) {
      contentView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onRefresh() {
    // The full-screen loading layout is shown only when nothing has loaded yet; otherwise the list
    // stays visible under the swipe spinner.
    if (null == comments || comments.isEmpty()) {
      loadLoadingView();
    }
    loadContents();
  }

  private void loadContents() {
    // A request starts only when idle; while one is in flight or after STOPPED, the swipe spinner
    // is simply turned off so the gesture does not hang.
    if (adapterState == AdapterEnum.NONE) {
      adapterState = AdapterEnum.DOWNLOADING_NEXT;

      // The URL builder gets the number already loaded, or 1 for an empty list, along with 20;
      // after 20 comments the next request is built with 20.
      int listSize = (null != comments && !comments.isEmpty()) ? comments.size() : 1; // Taille de la liste
      String url = UrlGenerator.getComments(recipeId, listSize, 20);
      // This activity is both the success and error listener, and the request is kept in a field
      // so onResponse can read its comment count.
      request = new CommentsJsonRequest(Request.Method.GET, url, null, this, this);

      if (null != listView) {
        listView.setFooterState(CleverListView.FooterEnum.LOADING_CONTENTS);
      }
      MarmitonApplication.getInstance().addToRequestQueue(request, false);
    } else {
      if (null != swipeRefreshLayout) {
        swipeRefreshLayout.setRefreshing(false);
      }
    }
  }

  @Override
  public void onErrorResponse(VolleyError volleyError) {
    // On failure the error layout and error footer are shown, and the state returns to NONE so the
    // refresh button or a pull can try again.
    loadErrorView();
    if (null != swipeRefreshLayout) {
      swipeRefreshLayout.setRefreshing(false);
    }
    if (null != listView) {
      listView.setFooterState(CleverListView.FooterEnum.ERROR_LOADING_NEXT);
    }
    adapterState = AdapterEnum.NONE;
  }

  @Override
  public void onResponse(ArrayList<Comment> commentsRequest) {
    if (null != swipeRefreshLayout) {
      swipeRefreshLayout.setRefreshing(false);
    }
    loadContentView();

    // Display now the number of comments if we came from a deeplink
    if (fromDeeplink && commentCount == INVALID_COUNT && null != request) {
      commentCount = request.getCommentCount();
      ((TextView) headerListView.findViewById(R.id.text_comment_count)).setText(
              getResources().getQuantityString(R.plurals.activity_comment_count, commentCount, commentCount));
    }

    // Si les commentaires sont vides
    if (null == comments) {
      comments = new ArrayList<>();
    }

    // ajout si nouveau
    for (Comment comment : commentsRequest) {
      if (!comments.contains(comment)) {
        comments.add(comment);
      }
    }

    // Remplissage de la liste
    if (null == adapter) {
      adapter = new CommentBaseAdapter(this, comments, this);
      listView.setAdapter(adapter);
    } else {
      adapter.notifyDataSetChanged();
    }

    // Si on a récupéré le nombre de commentaires écrits, fin des téléchargement
    if (comments.size() >= commentCount) {
      if (null != listView) {
        listView.setFooterState(CleverListView.FooterEnum.NONE);
        adapterState = AdapterEnum.STOPPED;
      }
    } else {
      adapterState = AdapterEnum.NONE;
    }
  }

  @Override
  public void loadNextItems() {
    loadContents();
  }

  @Override
  public void loadPrevItems() {
    // nothing
  }

  @Override
  public HashMap<Integer, String> getCustomDimensions() {
    return null;
  }

  @Override
  public String getScreen() {
    return "add-review";
  }

  @Override
  public void onAuthentificationFailed() {
    // Clearing the flag lets the next touch on the comment field open sign-in again; the rating
    // row is hidden because the user is not authenticated.
    waitingAuthentification = false;
    if (null != rateLayout) {
      rateLayout.setVisibility(View.GONE);
    }
    Toast.makeText(this, R.string.activity_comment_must_be_connected, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onAuthentificationSucceeded() {
    // Once signed in, the rating row is shown so a rate can be chosen before posting.
    waitingAuthentification = false;
    if (null != rateLayout) {
      rateLayout.setVisibility(View.VISIBLE);
    }
  }
}
