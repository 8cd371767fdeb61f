package app.ui

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Hands a new fragment its arguments bundle before it is added, so it survives re-creation with it.
 */
class FragmentBuilder<T : Fragment> private constructor(private val fragment: T) {

    private val arguments = Bundle()

    fun build(): T = fragment.apply { arguments = this@FragmentBuilder.arguments }

    companion object {
        fun <T : Fragment> of(fragment: T): FragmentBuilder<T> = FragmentBuilder(fragment)
    }
}
