/*
 * Collector that forwards each emitted value to a producer channel and suspends whenever the send
 * suspends.
 */
package app.flow;

import adflow.AdFlowCollector;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import channel.ProducerChannel;

/**
 * Collector that sends every emitted value to a channel.
 */
public final class ChannelCollector<T> implements AdFlowCollector<T> {
  private final ProducerChannel<T> channel;

  public ChannelCollector(ProducerChannel<? super T> channel) {
    // The unchecked cast lets a channel typed for a supertype accept values of T.
    this.channel = (ProducerChannel<T>) channel;
  }

  @Override
  public Object emit(T value, Continuation<? super Unit> continuation) {
    Object result = channel.send(value, continuation);
    // Passes the suspension marker through so the caller suspends; any other result from send is
    // replaced by Unit.
    return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
  }
}
