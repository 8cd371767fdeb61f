package beacon2

import app.beacon.BeaconEvent
import org.altbeacon.beacon.Beacon
import java.util.Date

object BeaconEventFactory {
    fun toBeaconEvent(altBeacon: Beacon): BeaconEvent {
        val beaconEvent = BeaconEvent()
        val now = Date().time

        beaconEvent.bestRssi = altBeacon.Q()
        // A single detection starts with enter, exit and best-rssi dates all equal to now. Merging
        // later moves the exit and best-rssi dates.
        beaconEvent.enterDate = now // defined when we first see a beacon
        beaconEvent.exitDate = now
        beaconEvent.bestRssiDate = now // best rssi

        beaconEvent.macAddress = altBeacon.bluetoothAddress
        beaconEvent.uuid = altBeacon.id1.toString()
        beaconEvent.major = altBeacon.w().n()
        beaconEvent.minor = altBeacon.y().n()
        beaconEvent.txPower = altBeacon.S()

        val detectedEvent = BeaconEvent.DetectedEvent(altBeacon.h(), now, altBeacon.Q())

        beaconEvent.detectedEvents.add(detectedEvent)

        return beaconEvent
    }
}
