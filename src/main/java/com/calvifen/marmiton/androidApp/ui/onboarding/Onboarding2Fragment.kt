/*
 * Shows the second onboarding screen. onCreateView inflates its binding, and onViewCreated then
 * styles the text view with its highlight phrase in the coral color.
 */
package com.calvifen.marmiton.androidApp.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.FragmentOnboarding2Binding
import app.ui.FragmentBuilder
import app.ui.setColoredResourceText
import v.ResultFragment
import com.calvifen.marmiton.activities.R

class Onboarding2Fragment : ResultFragment() {
    companion object {
        fun newInstance(): Onboarding2Fragment {
            return FragmentBuilder.of(Onboarding2Fragment()).build()
        }
    }

    /**
     * Set in onCreateView, which runs before onViewCreated uses it.
     */
    private lateinit var binding: FragmentOnboarding2Binding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentOnboarding2Binding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This uses a different highlight string resource than the first screen but the same color
        // resource.
        binding.tvText.setColoredResourceText(R.string.onboarding_2_text_highlight, R.color.defaultTextColorCorail)
    }
}
