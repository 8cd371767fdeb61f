/*
 * Horizontal strip of equal-width day cells built from a map of dates to recipe summaries, with
 * one day highlighted as selected. Assigning weekRecipes rebuilds the DayView children in date
 * order and picks an initial day. A tap on a cell routes back through setDateSelected, which
 * reports that day's recipes and position and then restyles every cell. Set onDateSelectedListener
 * before weekRecipes, or the initial selection is not reported.
 */
package com.calvifen.marmiton.androidApp.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat.getColor
import com.calvifen.marmiton.activities.R
import com.calvifen.marmiton.shared.logic.recipe.RecipeSummaryEntity
import app.binding.HomeWeekItemBinding
import java.time.LocalDate
import app.ui.getShortDayName

class LinearDaysLayout(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {

    private var selectedDate: LocalDate? = null
    /**
     * Receives the chosen day's recipes (an empty list when the map has none for it) and that
     * day's zero-based index among the sorted dates.
     */
    var onDateSelectedListener: ((List<RecipeSummaryEntity>, Int) -> Unit)? = null
    var weekRecipes: Map<LocalDate, List<RecipeSummaryEntity>> = emptyMap()
        set(value) {
            field = value
            removeAllViews()
            value.toSortedMap(DateComparator).forEach { (date, _) ->
                val itemView = DayView(context)
                itemView.date = date
                itemView.onDateClickListener = { setDateSelected(it) }
                // The view is added before its params are read because addView supplies
                // LinearLayout.LayoutParams; width 0 with weight 1 then splits the row equally
                // between the days.
                addView(itemView)
                itemView.layoutParams =
                    (itemView.layoutParams as? LayoutParams)?.apply {
                        width = 0
                        weight = 1f
                    }
            }
            // Select today when it is part of the week, otherwise the latest day
            val date = value.keys.find { it == LocalDate.now() } ?: value.keys.maxOrNull() ?: return
            setDateSelected(date)
        }

    init {
        orientation = HORIZONTAL
    }


    private fun setDateSelected(date: LocalDate) {
        selectedDate = date
        onDateSelectedListener?.invoke(
            weekRecipes[date] ?: emptyList(),
            weekRecipes.keys.sorted().indexOf(date)
        )
        // Only the cell whose date matches is marked active; every other cell is reset to
        // inactive.
        for (i in 0 until childCount) {
            val itemView = getChildAt(i) as? DayView
            itemView?.active = itemView?.date == date
        }
    }

    inner class DayView : ConstraintLayout {
        constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

        private val binding: HomeWeekItemBinding =
            HomeWeekItemBinding.inflate(LayoutInflater.from(context), this)

        var date: LocalDate? = null
            set(value) {
                field = value
                binding.tvDayOfWeek.text = value?.dayOfWeek?.getShortDayName(context)
                binding.tvNumberOfDay.text = value?.dayOfMonth.toString()
            }

        var onDateClickListener: ((LocalDate) -> Unit)? = null

        var active = false
            set(value) {
                field = value
                if (value) {
                    binding.vSelected.visibility = View.VISIBLE
                    binding.tvDayOfWeek.setTextColor(getColor(context, R.color.white))
                    binding.tvNumberOfDay.setTextColor(getColor(context, R.color.white))
                } else {
                    binding.vSelected.visibility = View.INVISIBLE
                    binding.tvDayOfWeek.setTextColor(getColor(context, R.color.defaultTextColor))
                    binding.tvNumberOfDay.setTextColor(getColor(context, R.color.defaultTextColor))
                }
            }

        init {
            // The property initializer sets the backing field without running the setter, so this
            // call applies the inactive styling.
            active = false
            binding.root.setOnClickListener {
                // Clicks on a cell with no date are ignored.
                date?.let { onDateClickListener?.invoke(it) }
            }
        }
    }

    private object DateComparator : (LocalDate, LocalDate) -> Int {
        override fun invoke(p1: LocalDate, p2: LocalDate): Int {
            return p1.compareTo(p2)
        }

    }
}
