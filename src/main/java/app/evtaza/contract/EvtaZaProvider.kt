/*
 * Declares the read-only values a provider exposes, two of them nullable.
 */
package app.evtaza.contract

import bidding.AdPrice

interface EvtaZaProvider {
    val code: Int
    val key: String
    val extras: HashMap<String, Any>?
    val request: AdPrice?
    val manager: AdFormat
    val facade: EngineFactory
}
