/*
 * Builds the login and signup screen: a toolbar, a loading indicator and a ViewPager with two
 * tabs, login at index 0 and signup at index 1. Arguments set by newInstance choose the opening
 * tab and the connect type passed to the login page. The view is inflated once and cached, and
 * onViewCreated then wires the toolbar, animations and pager on each call. Child pages call the
 * package methods to show or hide loading, to jump to signup with prefilled info, or to close.
 * Closing hides the toolbar and finishes the activity 500 ms later. Screen views go to analytics
 * when the first page shows and on each page selection.
 */
package com.calvifen.marmiton.ui.user;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.AbstractActivity;
import com.calvifen.marmiton.base.controller.NoSmartFragment;
import com.calvifen.marmiton.base.helper.Log;
import com.calvifen.marmiton.base.helper.TypeFaceHelper;
import com.calvifen.marmiton.base.helper.analytics.DMPHelper;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;
import com.calvifen.marmiton.base.helper.animation.facade.FABAnimationFacade;
import com.calvifen.marmiton.base.helper.animation.facade.ToolbarAnimationFacade;
import com.calvifen.marmiton.base.helper.animation.facade.BooleanFacadeType;
import com.calvifen.marmiton.base.model.manager.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserFragment extends NoSmartFragment {

  private View contentView;
  private TabLayout tabLayout;
  private ViewPager viewPager;
  private UserPagerAdapter userPagerAdapter;
  private Toolbar toolbar;
  private ToolbarAnimationFacade toolbarFacade;
  private FABAnimationFacade fabFacade;
  /**
   * True until the first onResume, so the toolbar reveal runs once per fragment instance.
   */
  private boolean firstAttach = true;
  /**
   * Page index to open: 0 is login and 1 is signup.
   */
  private int startPage;
  /**
   * Stays 0 when there are no arguments at all, and that 0 is then passed to UserLoginFragment.
   */
  private int connectType;


  /**
   * Get a instance of a {@link UserFragment}.
   *
   * @param startPage   - Login or Signup
   * @param connectType - connection type
   * @return instance
   */
  public static UserFragment newInstance(int startPage, int connectType) {
    UserFragment fragment = new UserFragment();
    Bundle args = new Bundle();
    args.putInt("user_position", startPage);
    args.putInt("user_connect", connectType);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d("MARMITON", "Fragment - onCreates" + " - (" + getClass().getSimpleName() + ")");
    Bundle bundle = getArguments();
    if (bundle != null) {
      // Only 0 and 1 are accepted. Any other value leaves startPage at 0 for a new instance, so 7
      // opens the login page.
      switch (bundle.getInt("user_position", 0)) {
        case 0:
          startPage = 0;
          break;
        case 1:
          startPage = 1;
          break;
        default:
          break;
      }
      // A missing key reads as 1. Values outside 1 to 5 leave connectType unchanged, so with
      // arguments but a value of 9 the login page gets 0.
      switch (bundle.getInt("user_connect", 1)) {
        case 1:
          connectType = 1;
          break;
        case 2:
          connectType = 2;
          break;
        case 3:
          connectType = 3;
          break;
        case 4:
          connectType = 4;
          break;
        case 5:
          connectType = 5;
          break;
        default:
          break;
      }
    }
    // Needed so onOptionsItemSelected receives the toolbar home button.
    setHasOptionsMenu(true);
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    Log.d("MARMITON", "Fragment - onCreateView" + " - (" + getClass().getSimpleName() + ")");
    // The view and its facades are cached across view recreation. A later call returns the same
    // view instead of inflating a new one.
    if (contentView == null) {
      contentView = inflater.inflate(R.layout.fragment_user, container, false);
      if (contentView == null) {
        return null;
      }
      // get mandatory components
      viewPager = (ViewPager) contentView.findViewById(R.id.pager_user);
      toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
      // create facades
      AppBarLayout appBarLayout = (AppBarLayout) contentView.findViewById(R.id.appbar);
      ImageView imageView = (ImageView) contentView.findViewById(R.id.fab_loading);
      toolbarFacade = new ToolbarAnimationFacade(appBarLayout, contentView);
      tabLayout = (TabLayout) contentView.findViewById(R.id.tabs);
      fabFacade = new FABAnimationFacade(imageView, true);
    }
    return contentView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Log.d("MARMITON", "Fragment - onViewCreated" + " - (" + getClass().getSimpleName() + ")");

    // retrieve activity
    AbstractActivity activity = (AbstractActivity) getActivity();
    if (activity != null) {
      // setup toolbar
      activity.setupToolbar(toolbar, true, true);
    }

    // setup animations
    toolbarFacade.onViewCreatedAnimation();
    fabFacade.onViewCreatedAnimation(getContext(), false);

    // setup viewpager/tab
    setupViewPager();
  }

  @Override
  public void onResume() {
    super.onResume();

    Log.d("MARMITON", "Fragment - onResume" + " - (" + getClass().getSimpleName() + ")");

    if (firstAttach) {
      // The toolbar is revealed 700 ms after the first resume. Later resumes leave its state
      // alone.
      contentView.postDelayed(new Runnable() {
        @Override
        public void run() {
          toolbarFacade.switchState(BooleanFacadeType.FACADE_STATE_VISIBLE);
        }
      }, 700);
      firstAttach = false;
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    Log.d("MARMITON", "Fragment - onPause" + " - (" + getClass().getSimpleName() + ")");

    // Cancel pending requests if there are some
    UserManager.cancelRequest(getContext());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    switch (item.getItemId()) {
      // The up button closes with the same toolbar animation as the first back press in
      // UserActivity.
      case android.R.id.home:
        onFinishAnimated();
        result = true;
        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }

  private void setupViewPager() {
    if (viewPager != null) {
      userPagerAdapter = new UserPagerAdapter(getChildFragmentManager());
      userPagerAdapter.addFragment(UserLoginFragment.newInstance(connectType), getString(R.string.login));
      userPagerAdapter.addFragment(new UserSignupFragment(), getString(R.string.signup));
      viewPager.setAdapter(userPagerAdapter);
      // Clears listeners from an earlier setupViewPager call, so repeated view creation does not
      // stack listeners that would report each screen several times.
      viewPager.clearOnPageChangeListeners();
      viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
          // getItem returns the instance recorded by instantiateItem, so the instanceof test sees
          // the page actually shown.
          Fragment fragment = userPagerAdapter.getItem(position);
          if (fragment instanceof UserLoginFragment) {
            GAHelper.sendScreen(getContext(), "authentication", null);
            DMPHelper.sendScreen(getContext(), "sign_in");
          } else if (fragment instanceof UserSignupFragment) {
            GAHelper.sendScreen(getContext(), "create-account", null);
            DMPHelper.sendScreen(getContext(), "sign_up");
          }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
      });
      // Tab titles come from getPageTitle, in the order the pages were added.
      tabLayout.setupWithViewPager(viewPager);
      // The listener fires only when the page changes, so the initial login page is reported here.
      // For startPage 1, setCurrentItem moves the pager and the listener reports signup.
      if (startPage == 0) {
        GAHelper.sendScreen(getContext(), "authentication", null);
        DMPHelper.sendScreen(getContext(), "sign_in");
      } else {
        viewPager.setCurrentItem(startPage);
      }
      TypeFaceHelper.setTabLayoutTypeface(getContext(), tabLayout);
    }
  }

  void onFinishAnimated() {
    // The toolbar hides first and the activity finishes 500 ms later. The null check covers the
    // fragment being detached before the delay ends.
    toolbarFacade.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);
    toolbar.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (getActivity() != null) {
          getActivity().finish();
        }
      }
    }, 500);
  }

  void showLoadingView() {
    fabFacade.switchState(BooleanFacadeType.FACADE_STATE_VISIBLE);
  }

  void hideLoadingView() {
    fabFacade.switchState(BooleanFacadeType.FACADE_STATE_INVISIBLE);
  }

  void createAccount(HashMap<String, String> params, int socialServiceId) {
    // Index 1 is signup by the order of addFragment in setupViewPager. The pager scrolls there,
    // then the page is filled from params.
    viewPager.setCurrentItem(1, true);
    // The cast relies on index 1 always holding the UserSignupFragment.
    UserSignupFragment userSignupFragment = (UserSignupFragment) userPagerAdapter.getItem(1);
    if (userSignupFragment != null) {
      userSignupFragment.setupWithInfo(params, socialServiceId);
    }
  }

  /**
   * Keeps the page fragment instances in two lists kept in step by addFragment, so titles match
   * pages by index.
   */
  private static class UserPagerAdapter extends FragmentPagerAdapter {

    /**
     * Both lists share indexes, and only addFragment appends to them, so a title always matches
     * the page at the same position.
     */
    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mFragmentTitles = new ArrayList<>();

    UserPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    void addFragment(Fragment fragment, String title) {
      mFragments.add(fragment);
      mFragmentTitles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
      return mFragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      Fragment fragment = (Fragment) super.instantiateItem(container, position);
      // After a state restore, the FragmentManager can return an existing fragment instead of the
      // one in the list. Storing it keeps getItem and createAccount pointing at the live page.
      mFragments.set(position, fragment);
      return fragment;
    }

    @Override
    public int getCount() {
      return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return mFragmentTitles.get(position);
    }
  }

}
