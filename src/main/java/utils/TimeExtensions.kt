package utils

import java.util.concurrent.TimeUnit

/** Recipe durations come in seconds; screens show whole minutes. */
fun Int.toMinutes(): Int = TimeUnit.SECONDS.toMinutes(toLong()).toInt()
