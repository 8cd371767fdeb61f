/*
 * Builds ApiEventsFactory instances from six providers, one per constructor argument. get queries
 * every provider on each call and passes the results, in constructor order, to newInstance, which
 * constructs a fresh ApiEventsFactory. Whether the dependencies themselves are shared depends on
 * each provider. create is a static shortcut for the constructor, and newInstance lets callers
 * pass ready dependencies without providers.
 */
package io.didomi.sdk.apiEvents;

import ge.b_2;

import io.didomi.sdk.ContextHelper;

import configuration.ConfigurationRepository;

import xi.a_2;

import consent.ConsentRepository;

import users.OrganizationUserRepository;

import users.UserRepository;

import country.CountryHelper;

public final class ApiEventsFactory_Factory implements b_2<ApiEventsFactory> {
  private final a_2<ConfigurationRepository> configurationRepositoryProvider;

  private final a_2<ConsentRepository> consentRepositoryProvider;

  private final a_2<OrganizationUserRepository> organizationUserRepositoryProvider;

  private final a_2<UserRepository> userRepositoryProvider;

  private final a_2<ContextHelper> contextHelperProvider;

  private final a_2<CountryHelper> countryHelperProvider;

  /**
   * The providers are only stored, not called, so no dependency is obtained until get runs.
   */
  public ApiEventsFactory_Factory(
      a_2<ConfigurationRepository> configurationRepositoryProvider,
      a_2<ConsentRepository> consentRepositoryProvider,
      a_2<OrganizationUserRepository> organizationUserRepositoryProvider,
      a_2<UserRepository> userRepositoryProvider,
      a_2<ContextHelper> contextHelperProvider,
      a_2<CountryHelper> countryHelperProvider) {
    this.configurationRepositoryProvider = configurationRepositoryProvider;
    this.consentRepositoryProvider = consentRepositoryProvider;
    this.organizationUserRepositoryProvider = organizationUserRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.contextHelperProvider = contextHelperProvider;
    this.countryHelperProvider = countryHelperProvider;
  }

  @Override
  public ApiEventsFactory get() {
    // Each call yields a new ApiEventsFactory, and the providers are queried left to right. All
    // six argument types differ, so an argument in the wrong position fails to compile.
    return newInstance(configurationRepositoryProvider.get(), consentRepositoryProvider.get(), organizationUserRepositoryProvider.get(), userRepositoryProvider.get(), contextHelperProvider.get(), countryHelperProvider.get());
  }

  public static ApiEventsFactory_Factory create(
      a_2<ConfigurationRepository> configurationRepositoryProvider,
      a_2<ConsentRepository> consentRepositoryProvider,
      a_2<OrganizationUserRepository> organizationUserRepositoryProvider,
      a_2<UserRepository> userRepositoryProvider,
      a_2<ContextHelper> contextHelperProvider,
      a_2<CountryHelper> countryHelperProvider) {
    return new ApiEventsFactory_Factory(configurationRepositoryProvider, consentRepositoryProvider, organizationUserRepositoryProvider, userRepositoryProvider, contextHelperProvider, countryHelperProvider);
  }

  public static ApiEventsFactory newInstance(ConfigurationRepository configurationRepository,
      ConsentRepository consentRepository, OrganizationUserRepository organizationUserRepository,
      UserRepository userRepository, ContextHelper contextHelper, CountryHelper countryHelper) {
    return new ApiEventsFactory(configurationRepository, consentRepository, organizationUserRepository, userRepository, contextHelper, countryHelper);
  }
}
