package time.serialization

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.Instant
import java.time.LocalDate

class TimeSerializersTest {

    @Test
    fun javaDatesShareTheKotlinxFormatAndInstantsLoseSubMillisecondPrecision() {
        val instant = Instant.parse("2024-03-05T10:15:30.123456789Z")
        val encoded = Json.encodeToString(InstantSerializer, instant)
        assertEquals("\"2024-03-05T10:15:30.123Z\"", encoded)
        assertEquals(Instant.parse("2024-03-05T10:15:30.123Z"), Json.decodeFromString(InstantSerializer, encoded))

        val date = LocalDate.of(2024, 2, 29)
        assertEquals("\"2024-02-29\"", Json.encodeToString(LocalDateSerializer, date))
        assertEquals(date, Json.decodeFromString(LocalDateSerializer, "\"2024-02-29\""))
    }
}
