/*
 * Activity that hosts the fragment returned by its subclass in its mockup layout. The fragment
 * gets the launching intent's bundle extra, plus any deeplink, as arguments.
 */
package com.calvifen.marmiton.base.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.helper.ThemeUtils;

public abstract class MockupFragmentActivity extends AbstractActivity {

    protected Fragment mockupFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.ensureRuntimeTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mockup_fragment_one);

        // getMockupFragment is called on every creation, but after a restore this new instance is
        // replaced by the one the fragment manager restored.
        mockupFragment = getMockupFragment();
        if (mockupFragment != null) {
            // Argument
            if (savedInstanceState == null) {
                // Mémorisation des paramètres d'intention dans les arguments mis dans le fragment
                Intent intent = getIntent();

                if (intent != null) {
                    // Arguments come from the bundle extra. A data URI is added under
                    // INTENT_EXTRA_DEEPLINK, with a new Bundle created if the extra is missing;
                    // with neither, the arguments are null.
                    Bundle bundle = intent.getBundleExtra("bundle");
                    // Deeplink
                    if (!TextUtils.isEmpty(intent.getDataString())) {
                        String deeplinkUrl = intent.getDataString();
                        if (bundle == null) {
                            bundle = new Bundle();
                        }
                        bundle.putString(INTENT_EXTRA_DEEPLINK, deeplinkUrl);
                    }
                    mockupFragment.setArguments(bundle);
                }
                // Done only on first creation, so a recreated activity does not add a second copy
                // of the fragment.
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_mockup, mockupFragment).commit();
            } else {
                mockupFragment = getSupportFragmentManager().findFragmentById(R.id.layout_mockup);
            }
        }
    }

    protected abstract Fragment getMockupFragment();
}
