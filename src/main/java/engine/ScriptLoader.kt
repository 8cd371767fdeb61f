package engine

import app.httperrors.Setting
import app.network.NetworkErrorLogger
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import sdk.config.ConfigProvider
import tuple.Option
import tuple.asOption
import tuple.getOrElse
import java.util.concurrent.TimeUnit

/**
 * Loads script file from api
 *
 * 1. Polls the api every n seconds, n coming from the configuration. Updates the repository if the remote
 * script differs from the local version when fetched from api.
 * 2. Immediately on call sync, sources the script from the api, falling back to the cached version on error.
 */
class ScriptLoader(
  private val workspaceId: String,
  private val repository: Setting<String>,
  private val configProvider: ConfigProvider,
  private val networkErrorHandler: NetworkErrorLogger,
  private val endpoint: (String) -> Single<String>
) : ScriptSource {

  /**
   * Trimmed on load so it compares equal to the trimmed remote script in fetchRemoteScript.
   */
  private var scriptState: Option<String> = repository.get()
    .asOption()
    .map { it.trim() }

  /**
   * Replays the latest script to late subscribers, but stays empty until sync emits.
   */
  private val scriptSubject = BehaviorSubject.create<String>()

  // We expose as observable, not subject
  private val scriptStream: Observable<String> = scriptSubject

  /**
   * Fetches the script from the API, saves locally, returns script trimmed for whitespace
   */
  private fun fetchRemoteScript(): Single<String> {
    // Trimming before the comparison stops whitespace-only changes from rewriting the repository.
    return endpoint.invoke(workspaceId)
      .map { it.trim() }
      .compose(networkErrorHandler.logError { "Error retrieving script" })
      .doOnSuccess { remoteScript ->
        // If our current script state differs, update repository
        scriptState.filter { it == remoteScript }.fold({
          // Reached when there is no cached script or it differs, so storage and memory are
          // updated together.
          repository.setValue(remoteScript)
          scriptState = remoteScript.asOption()
        }, { })
      }
  }

  /**
   * Emits the cached value if it exists, otherwise empty
   */
  private fun loadCachedScript(): Maybe<String> {
    return scriptState
      .map { script -> Maybe.just(script) }
      .getOrElse { Maybe.empty() }
  }

  /**
   * This stream of configuration changes, where the nested stream is an interval which polls
   * for the api script every sdkConfig.scriptPolling() seconds. switchMap ensures we never have
   * two different polling intervals going at once.
   */
  private fun pollScriptUpdates(): Observable<String> {
    return configProvider.observeConfiguration()
      .map { sdkConfig -> sdkConfig.scriptPolling() }
      .switchMap { interval ->
        // Without a cached script, the first poll happens immediately
        val startInterval = scriptState.fold({ 0L }, { interval })
        // With a cached script, the first poll waits a full interval, because sync has just
        // fetched once.
        Observable.interval(startInterval, interval, TimeUnit.SECONDS)
          .switchMapMaybe {
            fetchRemoteScript()
              .compose(networkErrorHandler.retryTransformer())
              .toMaybe()
              .onErrorComplete() // Empty on error, retried on the next tick
          }
      }
  }

  private fun getScriptWithFallback(): Maybe<String> {
    // Used only at the start of sync, and unlike polling it does not apply retryTransformer.
    return fetchRemoteScript()
      .toMaybe()
      .onErrorResumeNext { _: Throwable -> loadCachedScript() } // On error, fallback to cache
  }

  /**
   * Runs until disposed unless the configuration stream ends; scripts reach observers only while
   * it is subscribed.
   */
  fun sync(): Completable {
    // Polling starts only after the first fetch or cache fallback ends, and repeats of the same
    // script are emitted once.
    return Observable
      .concatArray(
        getScriptWithFallback().toObservable(),
        pollScriptUpdates()
      )
      .subscribeOn(Schedulers.io())
      .distinctUntilChanged()
      .doOnNext(scriptSubject::onNext)
      .ignoreElements()
  }

  /**
   * Emits nothing until sync has been subscribed.
   */
  override fun observeScript(): Observable<String> = scriptStream

}
