package auth.signin.parcel;

import android.net.Uri;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInAccountCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(android.os.Parcel parcel) {
    int version = 0;
    java.lang.String id = null;
    java.lang.String idToken = null;
    java.lang.String email = null;
    java.lang.String displayName = null;
    android.net.Uri photoUrl = null;
    java.lang.String serverAuthCode = null;
    long expirationTimeSecs = 0L;
    java.lang.String obfuscatedIdentifier = null;
    java.util.ArrayList grantedScopes = null;
    java.lang.String givenName = null;
    java.lang.String familyName = null;
    int end = SafeParcelReader.validateObjectHeader(parcel);
    while (parcel.dataPosition() < end) {
      int header = parcel.readInt();
      switch ((char) header) {
        case '\u0001':
          version = SafeParcelReader.readInt(parcel, header);
          break;
        case '\u0002':
          id = SafeParcelReader.createString(parcel, header);
          break;
        case '\u0003':
          idToken = SafeParcelReader.createString(parcel, header);
          break;
        case '\u0004':
          email = SafeParcelReader.createString(parcel, header);
          break;
        case '\u0005':
          displayName = SafeParcelReader.createString(parcel, header);
          break;
        case '\u0006':
          photoUrl = SafeParcelReader.createParcelable(parcel, header, Uri.CREATOR);
          break;
        case '\u0007':
          serverAuthCode = SafeParcelReader.createString(parcel, header);
          break;
        case '\b':
          expirationTimeSecs = SafeParcelReader.readLong(parcel, header);
          break;
        case '\t':
          obfuscatedIdentifier = SafeParcelReader.createString(parcel, header);
          break;
        case '\n':
          grantedScopes = SafeParcelReader.createTypedList(parcel, header, Scope.CREATOR);
          break;
        case '\u000b':
          givenName = SafeParcelReader.createString(parcel, header);
          break;
        case '\f':
          familyName = SafeParcelReader.createString(parcel, header);
          break;
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
          break;
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new GoogleSignInAccount(version, id, idToken, email, displayName, photoUrl, serverAuthCode, expirationTimeSecs, obfuscatedIdentifier, grantedScopes, givenName, familyName);
  }

  @Override
  public final Object[] newArray(int i) {
    return new GoogleSignInAccount[i];
  }
}
