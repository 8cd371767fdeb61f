package com.calvifen.marmiton.androidApp.ui.recipe

import android.text.Editable
import android.text.TextWatcher
import com.calvifen.marmiton.activities.R
import app.binding.RecipeActivityBinding

/**
 * Watches changes to the personal note text field.
 *
 * Updates the send/edit button icon based on whether the note has been modified.
 */
class PersonalNoteWatcher(
    private val binding: RecipeActivityBinding,
    private val activity: RecipeActivity
) : TextWatcher {

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
        // No-op
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        // No-op
    }

    /**
     * Runs after every edit. The button shows send only while the text differs from
     * activity.personalNote; typing the saved text back restores the edit icon.
     */
    override fun afterTextChanged(session: Editable?) {
        // Reads the field itself and ignores the Editable argument.
        val isNoteModified = binding.etPersonalNote.text.toString() != activity.personalNote

        binding.ibPersonalNote.setImageResource(
            if (isNoteModified) {
                R.drawable.ic_send
            } else {
                R.drawable.ic_edit
            }
        )
    }
}
