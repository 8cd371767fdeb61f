/*
 * Shows a UserFragment and turns back into an animated close: a first back press asks a
 * UserFragment to hide its toolbar and then finish, while any other fragment gets onBackPressed.
 */
package com.calvifen.marmiton.ui.user;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.MockupFragmentActivity;
import com.calvifen.marmiton.base.helper.Log;

public class UserActivity extends MockupFragmentActivity {

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      if ((mockupFragment != null) && (mockupFragment instanceof UserFragment)) {
        ((UserFragment) mockupFragment).onFinishAnimated();
      } else {
        onBackPressed();
      }
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() > 0) {
      onBackPressed();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected Fragment getMockupFragment() {
    return new UserFragment();
  }

  @Override
  public void finish() {
    super.finish();
    Log.d("MARMITON", "Activity - finish" + " - (" + getClass().getSimpleName() + ")");
    // Set after super.finish, so the closing screen fades out.
    overridePendingTransition(R.anim.anim_none, R.anim.anim_fade_out);
  }
}
