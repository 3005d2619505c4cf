package auth.signin.parcel;

import android.accounts.Account;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;
import com.google.android.gms.common.api.Scope;

import java.util.HashMap;
import java.util.List;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInOptionsCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(android.os.Parcel parcel) {
    int version = 0;
    java.util.ArrayList api_scopes_api = null;
    android.accounts.Account account = null;
    boolean id_token = false;
    boolean server_auth = false;
    boolean force_code = false;

    java.lang.String server_client_id = null;
    java.lang.String host_domain = null;
    java.util.List extensions = null;
    java.lang.String log = null;
    int end = SafeParcelReader.validateObjectHeader(parcel);

    while (parcel.dataPosition() < end) {
      int header = parcel.readInt();
      switch ((char) header) {
        case '\u0001':
          version = SafeParcelReader.readInt(parcel, header);
          break;
        case '\u0002':
          api_scopes_api = SafeParcelReader.createTypedList(parcel, header, Scope.CREATOR);
          break;
        case '\u0003':
          account = SafeParcelReader.createParcelable(parcel, header, Account.CREATOR);
          break;
        case '\u0004':
          id_token = SafeParcelReader.readBoolean(parcel, header);
          break;
        case '\u0005':
          server_auth = SafeParcelReader.readBoolean(parcel, header);
          break;
        case '\u0006':
          force_code = SafeParcelReader.readBoolean(parcel, header);
          break;
        case '\u0007':
          server_client_id  = SafeParcelReader.createString(parcel, header);
          break;
        case '\b':
          host_domain = SafeParcelReader.createString(parcel, header);
          break;
        case '\t':
          extensions = SafeParcelReader.createTypedList(parcel, header, GoogleSignInOptionsExtensionParcelable.CREATOR);
          break;
        case '\n':
          log = SafeParcelReader.createString(parcel, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
          break;
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    Object ignored = GoogleSignInOptions.l;
    // Extensions are keyed by their type
    HashMap<Integer, GoogleSignInOptionsExtensionParcelable> map = new HashMap<>();
    if (extensions != null) {
      for (GoogleSignInOptionsExtensionParcelable parcelable : (List<GoogleSignInOptionsExtensionParcelable>) extensions) {
        map.put(parcelable.b, parcelable);
      }
    }
    return new GoogleSignInOptions(version, api_scopes_api, account, id_token, server_auth, force_code, server_client_id, host_domain, map, log);
  }

  @Override
  public final Object[] newArray(int i) {
    return new GoogleSignInOptions[i];
  }
}
