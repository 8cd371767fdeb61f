/*
 * A picker for adult and child counts, each kept in a property whose setter clamps the value to
 * its range, shows a toast when it had to clamp, and writes the result into its EditText. Plus and
 * minus buttons step the properties, and text watchers parse typed digits back into them. Any
 * focus change rewrites the field from the stored count. Writes from a setter re-enter its text
 * watcher, which ends the loop by ignoring text that already equals the stored count.
 */
package com.calvifen.marmiton.androidApp.component

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import binding.HomeInfoPickerBinding
import com.calvifen.marmiton.activities.R

class HomeInfoPicker(context: Context, attributeSet: AttributeSet?) :
    ConstraintLayout(context, attributeSet) {

    private val binding: HomeInfoPickerBinding

    /**
     * Adults range over 1..15. For example, 16 shows the maximum-adult toast and stores and
     * displays 15, and 0 shows the minimum toast and stores 1. The initializer sets the field
     * without running the setter, so the EditText starts with the layout's own text.
     */
    var adultCount: Int = 1
        set(value) {
            when {
                value in 1..15 -> {
                    field = value
                    binding.etAdult.setText(value.toString())
                }
                value < 1 -> {
                    Toast.makeText(
                        context,
                        context.getString(R.string.profile_home_info_minimum),
                        Toast.LENGTH_LONG,
                    )
                        .show()
                    field = 1
                    binding.etAdult.setText("1")
                }
                value > 15 -> {
                    Toast.makeText(
                        context,
                        context.getString(R.string.profile_home_info_maximum_adult),
                        Toast.LENGTH_LONG,
                    ).show()
                    field = 15
                    binding.etAdult.setText("15")
                }
            }
        }

    /**
     * Children range over 0..15, clamped the same way, with the minimum toast below 0 and the
     * maximum-children toast above 15.
     */
    var childrenCount: Int = 0
        set(value) {
            when {
                value in 0..15 -> {
                    field = value
                    binding.etChildren.setText(value.toString())
                }
                value < 0 -> {
                    Toast.makeText(
                        context,
                        context.getString(R.string.profile_home_info_minimum),
                        Toast.LENGTH_LONG,
                    )
                        .show()
                    field = 0
                    binding.etChildren.setText("0")
                }
                value > 15 -> {
                    Toast.makeText(
                        context,
                        context.getString(R.string.profile_home_info_maximum_children),
                        Toast.LENGTH_LONG,
                    ).show()
                    field = 15
                    binding.etChildren.setText("15")
                }
            }
        }

    init {
        binding = HomeInfoPickerBinding.inflate(LayoutInflater.from(context), this)

        binding.btnAdultPlus.setOnClickListener(::onAdultIncrement)
        binding.btnAdultMinus.setOnClickListener(::onAdultDecrement)
        binding.btnChildrenPlus.setOnClickListener(::onChildrenIncrement)
        binding.btnChildrenMinus.setOnClickListener(::onChildrenDecrement)

        binding.etAdult.setOnFocusChangeListener(::onAdultFocusChanged)
        binding.etChildren.setOnFocusChangeListener(::onChildrenFocusChanged)

        binding.etAdult.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                try {
                    // An empty field is left alone so the user can clear it while typing. The
                    // equality check lets the setter's own setText end the recursion: typing 20
                    // stores 15 and writes "15", and the second pass sees "15" equal to 15 and
                    // stops.
                    if (editable != null && editable.isNotEmpty() && editable.toString() != adultCount.toString())
                    {
                        adultCount = editable.toString().toInt()
                    }
                } catch (e: Exception) {
                    // Text that does not parse as an Int, such as a number past Int.MAX_VALUE,
                    // resets adults to 1.
                    adultCount = 1
                }
            }

            override fun beforeTextChanged(
                sequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun onTextChanged(
                sequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }
        })
        binding.etChildren.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                try {
                    if (editable != null && editable.isNotEmpty() && editable.toString() != childrenCount.toString())
                    {
                        childrenCount = editable.toString().toInt()
                    }
                } catch (e: Exception) {
                    // Unparsable children text resets the count to 0, its lower bound.
                    childrenCount = 0
                }
            }

            override fun beforeTextChanged(
                sequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun onTextChanged(
                sequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

        })
    }

    private fun onAdultIncrement(view: View) {
        // Goes through the setter, so a tap at 15 produces 16, shows the maximum toast and stays
        // at 15.
        adultCount++
    }

    private fun onAdultDecrement(view: View) {
        adultCount--
    }

    private fun onChildrenIncrement(view: View) {
        childrenCount++
    }

    private fun onChildrenDecrement(view: View) {
        // At 0 this gives -1, which the setter turns back into 0 with the minimum toast.
        childrenCount--
    }

    private fun onAdultFocusChanged(view: View, hasFocus: Boolean) {
        // Runs on both gaining and losing focus. It restores the stored count into a field left
        // empty, since empty text never reaches the setter.
        binding.etAdult.setText(adultCount.toString())
    }

    private fun onChildrenFocusChanged(view: View, hasFocus: Boolean) {
        binding.etChildren.setText(childrenCount.toString())
    }

    companion object {

    }
}
