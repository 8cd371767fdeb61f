/*
 * The adapter turns one JSON value into an e.a_2 by trying the right adapter first and then the
 * left one. Each attempt's outcome is itself kept as an e.a_2. A throwable for which e.c_2.a is
 * false is rethrown at once. If both attempts fail, both error messages are joined in one
 * IllegalArgumentException. Writing picks the adapter by the result's subclass.
 */
package app.moshi.adapters

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

/**
 * Json adapter for an either value.
 * Right adapter is tried first, Left adapter is used in case of failure with Right adapter
 */
class EitherAdapter<L, R>(
    private val leftAdapter: JsonAdapter<L>,
    private val rightAdapter: JsonAdapter<R>
): JsonAdapter<e.a_2<L, R>>() {

    override fun fromJson(reader: JsonReader): e.a_2<L, R>? {
        // The value is read fully into memory once, because the reader cannot be rewound and the
        // left attempt must see the same input.
        return when(val rawValue = reader.readJsonValue()) {
            else -> {
                // Non-fatal failures are kept as a Left holding the error
                val rightResult = try {
                    e.a_2.a.b(rightAdapter.fromJsonValue(rawValue))
                } catch (error: Throwable) {
                    // Errors that e.c_2.a rejects are not kept and leave the adapter as thrown.
                    // The others become a b_2-side outcome.
                    if (!e.c_2.a(error)) throw error
                    e.a_2.a.a(error)
                }
                when(rightResult) {
                    is e.a_2.c_2 -> {
                        // A successful right parse that yielded null is rejected rather than
                        // wrapped.
                        e.a_2.a.b(rightResult.d() ?: throw IllegalArgumentException("Right value is null"))
                    }
                    is e.a_2.b_2 -> {
                        val leftResult = try {
                            // The left attempt runs only after the right one failed, on the same
                            // stored value.
                            e.a_2.a.b(leftAdapter.fromJsonValue(rawValue))
                        } catch (error: Throwable) {
                            if (!e.c_2.a(error)) throw error
                            e.a_2.a.a(error)
                        }
                        when(leftResult) {
                            is e.a_2.c_2 -> {
                                e.a_2.a.a(leftResult.d() ?: throw IllegalArgumentException("Left value is null"))
                            }

                            is e.a_2.b_2 -> {
                                val rightError = rightResult.d()
                                val leftError = leftResult.d()
                                // For example, input that neither adapter accepts yields a message
                                // naming the right error first and then the left one.
                                throw IllegalArgumentException("""
                                            |Unable to parse either: 
                                            |Right - ${rightError.localizedMessage}, 
                                            |Left - ${leftError.localizedMessage}
                                            """.trimMargin())
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A c_2 is written with rightAdapter and a b_2 with leftAdapter. Anything else, including
     * null, is written as JSON null.
     */
    override fun toJson(writer: JsonWriter, result: e.a_2<L, R>?) {
        when(result) {
            is e.a_2.c_2 -> {
                rightAdapter.toJson(writer, result.d())
            }

            is e.a_2.b_2 -> {
                leftAdapter.toJson(writer, result.d())
            }

            else -> writer.nullValue()
        }
    }

}
