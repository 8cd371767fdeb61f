/*
 * Fills the report dialog's list: position 0 is a header row, and positions 1 to 5 each show one
 * reason with a radio button. Selection is kept in checkedMap rather than in the views. Each tap
 * goes through updateSelection, which resets the map, enables the send button and rebinds every
 * row. The "other" row also shows a text field whose contents getSelectedReport appends as
 * details, and the owner must set the dialog field for any button toggling to take effect.
 */
package adreport

import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import resources.R

class ReportReasonAdapter(private val context: Context) : BaseAdapter() {

    private val reasons = arrayListOf(context.getString(R.string.transparencyreport_reason_layout_issue),
        context.getString(R.string.transparencyreport_reason_missing_ad),
        context.getString(R.string.transparencyreport_reason_undesirable_ad),
        context.getString(R.string.transparencyreport_reason_malicious_ad),
        context.getString(R.string.transparencyreport_reason_other))
    /**
     * Maps each reason string to whether it is selected; every entry starts false, so nothing is
     * selected until the user taps a row.
     */
    private val checkedMap by lazy { hashMapOf(*(reasons.toTypedArray().map {Pair(it, false)}).toTypedArray()) }
    private val radioButtons = ArrayList<RadioButton>()
    private var details = ""
    var dialog: AlertDialog? = null

    private fun updateSelection(selectedReason: String) {
        // Clearing every entry first keeps at most one reason selected.
        reasons.forEach { checkedMap[it] = false }
        checkedMap[selectedReason] = true
        dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = true
        // Rebinding unchecks the other radio buttons and shows or hides the details field.
        notifyDataSetChanged()
    }

    fun getSelectedReport(): String {
        // With nothing selected, find returns null and the method falls through to an empty
        // string.
        reasons.find { checkedMap[it]!! }
            ?.let {
                // Numbering is 1-based over reasons, so the missing-ad reason at index 1 gives "2
                // - " followed by its text, and "other" at index 4 gives "5 - " plus its text and
                // the quoted details.
                val ret = "${reasons.indexOf(it) + 1} - $it"
                return if (it == context.getString(R.string.transparencyreport_reason_other))
                    "$ret - \"$details\""
                else
                    ret
            }
        return ""
    }

    /**
     * One extra row for the header at position 0.
     */
    override fun getCount(): Int = reasons.size + 1

    override fun getItem(position: Int): Any = ""

    override fun getItemId(position: Int): Long = 0

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.transparencyreport_item, parent, false)

        if (position == 0) {
            view.run {
                findViewById<RadioButton>(R.id.radioButton).visibility = View.GONE
                findViewById<EditText>(R.id.detailsEditText).visibility = View.GONE
                findViewById<TextView>(R.id.descriptionTextView).setText(R.string.transparencyreport_header)
            }
        } else {
            // Shifted by one past the header, so row 3 shows reasons[2].
            val reason = reasons[position - 1]
            view.run {
                // The old listener is removed before isChecked is set; otherwise a recycled view's
                // listener would fire for the reason it showed before.
                findViewById<RadioButton>(R.id.radioButton).setOnCheckedChangeListener(null)
                findViewById<RadioButton>(R.id.radioButton).visibility = View.VISIBLE
                findViewById<RadioButton>(R.id.radioButton).isChecked = checkedMap[reason]!!
                findViewById<RadioButton>(R.id.radioButton).setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        updateSelection(reason)
                    }
                }
                radioButtons.add(findViewById(R.id.radioButton))


                if (reason == this@ReportReasonAdapter.context.getString(R.string.transparencyreport_reason_other)) {
                    if (checkedMap[reason]!!) {
                        // While "other" is selected, send stays disabled until some details are
                        // typed, overriding the enable done in updateSelection.
                        dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = details.isNotEmpty()
                        findViewById<EditText>(R.id.detailsEditText).run {
                            visibility = View.VISIBLE
                            addTextChangedListener(object : TextWatcher {
                                override fun afterTextChanged(s: Editable?) {
                                    details = s?.toString() ?: ""
                                }

                                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                                    // Enables send as soon as the field has text and disables it
                                    // again when the field is cleared.
                                    dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = !s.isNullOrEmpty()
                                }
                            })
                            setOnFocusChangeListener { _, hasFocus ->
                                if (hasFocus) {
                                    // Clearing these window flags lets the field take focus and
                                    // keyboard input, and the soft keyboard is then forced
                                    // visible.
                                    dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                                    dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
                                    dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                                }
                            }
                        }
                    } else
                        findViewById<EditText>(R.id.detailsEditText).visibility = View.GONE
                } else
                    findViewById<EditText>(R.id.detailsEditText).visibility = View.GONE

                findViewById<TextView>(R.id.descriptionTextView).setText(reason)
            }
        }

        return view
    }
}
