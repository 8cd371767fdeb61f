/*
 * Builds ApiEventsRepository instances from five providers, among them an ApiEventsFactory and a
 * coroutine dispatcher. get asks each provider for a value on every call and hands the values to
 * newInstance, which calls the repository constructor. create wraps the constructor, and
 * newInstance can be used directly with ready dependencies.
 */
package io.didomi.sdk.apiEvents;

import ge.b_2;

import io.didomi.sdk.ContextHelper;

import io.didomi.sdk.remote.HttpRequestHelper;

import kotlinx.coroutines.CoroutineDispatcher;

import xi.a_2;

import connectivity.ConnectivityHelper;

public final class ApiEventsRepository_Factory implements b_2<ApiEventsRepository> {
  private final a_2<ApiEventsFactory> apiEventsFactoryProvider;

  private final a_2<ConnectivityHelper> connectivityHelperProvider;

  private final a_2<ContextHelper> contextHelperProvider;

  private final a_2<HttpRequestHelper> httpRequestHelperProvider;

  private final a_2<CoroutineDispatcher> coroutineDispatcherProvider;

  /**
   * The providers are only stored; nothing is obtained from them until get runs.
   */
  public ApiEventsRepository_Factory(a_2<ApiEventsFactory> apiEventsFactoryProvider,
      a_2<ConnectivityHelper> connectivityHelperProvider,
      a_2<ContextHelper> contextHelperProvider,
      a_2<HttpRequestHelper> httpRequestHelperProvider,
      a_2<CoroutineDispatcher> coroutineDispatcherProvider) {
    this.apiEventsFactoryProvider = apiEventsFactoryProvider;
    this.connectivityHelperProvider = connectivityHelperProvider;
    this.contextHelperProvider = contextHelperProvider;
    this.httpRequestHelperProvider = httpRequestHelperProvider;
    this.coroutineDispatcherProvider = coroutineDispatcherProvider;
  }

  @Override
  public ApiEventsRepository get() {
    // Each call yields a new repository. Whether it shares its ApiEventsFactory with other
    // repositories depends on apiEventsFactoryProvider; ApiEventsFactory_Factory.get, for example,
    // builds a new factory on every call.
    return newInstance(apiEventsFactoryProvider.get(), connectivityHelperProvider.get(), contextHelperProvider.get(), httpRequestHelperProvider.get(), coroutineDispatcherProvider.get());
  }

  public static ApiEventsRepository_Factory create(
      a_2<ApiEventsFactory> apiEventsFactoryProvider,
      a_2<ConnectivityHelper> connectivityHelperProvider,
      a_2<ContextHelper> contextHelperProvider,
      a_2<HttpRequestHelper> httpRequestHelperProvider,
      a_2<CoroutineDispatcher> coroutineDispatcherProvider) {
    return new ApiEventsRepository_Factory(apiEventsFactoryProvider, connectivityHelperProvider, contextHelperProvider, httpRequestHelperProvider, coroutineDispatcherProvider);
  }

  public static ApiEventsRepository newInstance(ApiEventsFactory apiEventsFactory,
      ConnectivityHelper connectivityHelper, ContextHelper contextHelper,
      HttpRequestHelper httpRequestHelper, CoroutineDispatcher coroutineDispatcher) {
    return new ApiEventsRepository(apiEventsFactory, connectivityHelper, contextHelper, httpRequestHelper, coroutineDispatcher);
  }
}
