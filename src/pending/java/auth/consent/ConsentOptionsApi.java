package auth.consent;

import api.SignInApi;

/**
 * Marker interface that declares nothing beyond ApiOptionsBase.
 */
public interface ConsentOptionsApi extends SignInApi.ApiOptionsBase {}
