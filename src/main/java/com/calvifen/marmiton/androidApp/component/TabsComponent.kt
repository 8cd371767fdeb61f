/*
 * Two-tab header that inflates its layout into itself, takes the tab labels from XML attributes,
 * and turns each label click into an assignment of selectedTab. The setter of selectedTab is the
 * single place where a selection is applied. It recolors both labels, moves the selected
 * background, shows the content view of the chosen side and hides the other, then calls the
 * listener.
 */
package com.calvifen.marmiton.androidApp.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.binding.TabsComponentBinding
import com.calvifen.marmiton.activities.R

/**
 * A custom component to add a tab menu with 2 tabs. Associates in each tab a view, and notifies
 * the listener when the user switches a tab.
 */

class TabsComponent(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {
    /**
     * Inflated with this layout as parent, so the tab views become children of the component. It
     * is declared before init because the init block reads it.
     */
    private var binding = TabsComponentBinding.inflate(LayoutInflater.from(context), this)

    init {
        // Reads tabStartText and tabEndText from the XML attributes, and getString gives null for
        // a missing attribute. The finally block recycles the typed array even if setting a label
        // throws.
        context.obtainStyledAttributes(attrs, R.styleable.TabsComponent).apply {
            try {
                binding.tabStart.text = getString(R.styleable.TabsComponent_tabStartText)
                binding.tabEnd.text = getString(R.styleable.TabsComponent_tabEndText)
            } finally {
                recycle()
            }
        }
        // A click runs the full selectedTab setter even when that tab is already selected, so the
        // listener fires again on repeated clicks of the same tab.
        binding.tabStart.setOnClickListener {
            selectedTab = TabSide.START
        }
        binding.tabEnd.setOnClickListener {
            selectedTab = TabSide.END
        }
    }

    enum class TabSide {
        START,
        END,
    }

    /**
     * The initializer writes the backing field without running the setter, so colors, backgrounds
     * and content visibility stay as the layout defines them until the first assignment.
     */
    var selectedTab: TabSide = TabSide.START
        set(value) {
            field = value
            binding.tabStart.setTextColor(
                ContextCompat.getColor(
                    context, when (value) {
                        TabSide.START -> R.color.tabTextSelected
                        else -> R.color.tabTextUnselected
                    }
                )
            )
            binding.tabEnd.setTextColor(
                ContextCompat.getColor(
                    context,
                    when (value) {
                        TabSide.END -> R.color.tabTextSelected
                        else -> R.color.tabTextUnselected
                    }
                )
            )
            // selectedTab already equals value here because field was written first.
            binding.tabStart
                .setBackgroundResource(
                    when (selectedTab) {
                        TabSide.START -> R.drawable.bg_tab_selected
                        else -> android.R.color.transparent
                    }
                )
            binding.tabEnd
                .setBackgroundResource(
                    when (selectedTab) {
                        TabSide.END -> R.drawable.bg_tab_selected
                        else -> android.R.color.transparent
                    }
                )
            // Content views are changed only if they were assigned before the setter runs, and a
            // view assigned later keeps its own visibility until the next selection. For example,
            // setting END with both views present makes endTabContent VISIBLE and startTabContent
            // GONE.
            startTabContent?.visibility = when (selectedTab) {
                TabSide.START -> View.VISIBLE
                else -> View.GONE
            }
            endTabContent?.visibility = when (selectedTab) {
                TabSide.END -> View.VISIBLE
                else -> View.GONE
            }
            // Called last, so the listener sees the new colors, backgrounds and visibility already
            // applied.
            onTabSelectedListener?.invoke(value)
        }
    var startTabContent: View? = null
    var endTabContent: View? = null
    var onTabSelectedListener: ((tabSide: TabSide) -> Unit)? = null
}
