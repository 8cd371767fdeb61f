/*
 * Holds beacon scan state for the UI as two LiveData values, a count and a collection of Beacon
 * objects, each created lazily on first access.
 */
package app.beacon2

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import org.altbeacon.beacon.Beacon

class BeaconViewModel : ViewModel() {

    private val countSupplier = { MutableLiveData<Int>() }
    private val beaconsSupplier = { MutableLiveData<Collection<Beacon>>() }

    private val countLiveData: MutableLiveData<Int> by lazy(countSupplier)
    private val beaconsLiveData: MutableLiveData<Collection<Beacon>> by lazy(beaconsSupplier)

    /**
     * Returns the mutable holder itself, so callers can both observe and set values through it.
     */
    fun getCount() = countLiveData
    fun getBeacons() = beaconsLiveData
}
