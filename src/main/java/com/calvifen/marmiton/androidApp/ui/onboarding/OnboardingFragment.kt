/*
 * Shows an onboarding screen with register, login and skip choices, and passes each tap to a
 * callback given at construction. The skip choice appears only when a feature flag is on. create
 * builds the instance through FragmentBuilder. onCreateView sets binding before onViewCreated
 * reads it, so that order must hold.
 */
package com.calvifen.marmiton.androidApp.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.calvifen.marmiton.activities.R
import app.attrs.FeatureFlags
import app.binding.OnboardingDispatchFragmentBinding
import app.ui.FragmentBuilder
import app.ui.setColoredResourceText
import v.ResultFragment

class OnboardingFragment(
    private val onRegisterClicked: () -> Unit,
    private val onLoginClicked: () -> Unit,
    private val onSkipClicked: () -> Unit,
) : ResultFragment() {
    private lateinit var binding: OnboardingDispatchFragmentBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // binding is assigned here and not before, so any access to it ahead of onCreateView
        // throws on the uninitialized lateinit property.
        binding = OnboardingDispatchFragmentBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvText.setColoredResourceText(
            R.string.onboarding_dispatch_text_highlight,
            R.color.defaultTextColorCorail,
        )
        // The skip link is hidden unless FeatureFlags.ANONYMOUS_ENABLED is true. Its listener
        // below is still attached, but a hidden view receives no taps.
        binding.tvSkip.isVisible = FeatureFlags.ANONYMOUS_ENABLED
        binding.btnRegister.setOnClickListener {
            onRegisterClicked.invoke()
        }
        binding.btnLogin.setOnClickListener {
            onLoginClicked.invoke()
        }
        binding.tvSkip.setOnClickListener {
            onSkipClicked.invoke()
        }
    }

    companion object {
        fun create(
            onRegisterClicked: () -> Unit,
            onLoginClicked: () -> Unit,
            onSkipClicked: () -> Unit,
        ): OnboardingFragment {
            // The new instance goes through FragmentBuilder.build() before it is returned, so
            // callers get whatever that builder produces.
            return FragmentBuilder.of(OnboardingFragment(onRegisterClicked, onLoginClicked, onSkipClicked)).build()
        }
    }
}
