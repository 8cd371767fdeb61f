/*
 * Opens a legal notice screen from the LegalNoticeActivityBinding layout, with a localized toolbar
 * title and an up arrow. Callers launch it through createIntent.
 */
package com.calvifen.marmiton.androidApp.ui.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.binding.LegalNoticeActivityBinding
import tracking.Screen
import v.ToolbarActivity

class LegalNoticeActivity : ToolbarActivity() {

    private lateinit var binding: LegalNoticeActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LegalNoticeActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        title = getString(com.calvifen.marmiton.activities.R.string.legal_notice_activity_title)
        setHomeUpEnabled(true)
    }

    /**
     * Tracking receives Screen.UNKNOWN for this activity and not a dedicated screen value.
     */
    override fun getScreen(): Screen = Screen.UNKNOWN

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, LegalNoticeActivity::class.java)
    }
}
