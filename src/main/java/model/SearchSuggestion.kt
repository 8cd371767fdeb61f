package model

/** A suggestion for a typed search: here a place predicted for the typed address. */
sealed class SearchSuggestion {
    sealed class Place : SearchSuggestion() {
        data class PlacePrediction(val query: String, val placeId: String, val label: String) : Place()
    }
}
