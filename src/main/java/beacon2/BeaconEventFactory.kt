package beacon2

import app.beacon.BeaconEvent
import org.altbeacon.beacon.Beacon
import java.util.Date

object BeaconEventFactory {
    fun toBeaconEvent(altBeacon: Beacon): BeaconEvent {
        val beaconEvent = BeaconEvent()
        val now = Date().time

        beaconEvent.bestRssi = altBeacon.rssi
        // A single detection starts with enter, exit and best-rssi dates all equal to now. Merging
        // later moves the exit and best-rssi dates.
        beaconEvent.enterDate = now // defined when we first see a beacon
        beaconEvent.exitDate = now
        beaconEvent.bestRssiDate = now // best rssi

        beaconEvent.macAddress = altBeacon.bluetoothAddress
        beaconEvent.uuid = altBeacon.id1.toString()
        beaconEvent.major = altBeacon.id2.toInt()
        beaconEvent.minor = altBeacon.id3.toInt()
        beaconEvent.txPower = altBeacon.txPower

        val detectedEvent = BeaconEvent.DetectedEvent(altBeacon.distance, now, altBeacon.rssi)

        beaconEvent.detectedEvents.add(detectedEvent)

        return beaconEvent
    }
}
