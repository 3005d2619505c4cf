/*
 * Exposes one shared client builder, typed for ApiCredentials and ConsentSettings and created when
 * the class loads; the static block also constructs profile and email Scope objects.
 */
package auth.consent;

import com.google.android.gms.common.api.Scope;

import api.SignInApi;
import client.ApiCredentials;

public final class SignInScopes {
  public static final SignInApi.ApiClientBuilder<ApiCredentials, ConsentSettings> clientBuilder = new ConsentClientBuilder();
  public SignInScopes() {
  }

  static {
    new Scope(1, "profile");
    new Scope(1, "email");
  }
}
