/*
 * Options object with no state. equals is true for any two instances and hashCode is a constant,
 * so INSTANCE and any new instance are interchangeable as API options.
 */
package auth.consent;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.Api;

import java.util.Arrays;
import java.util.Objects;

public final class ConsentSettings implements Api.ApiOptions.Optional {
  @RecentlyNonNull
  public static final ConsentSettings INSTANCE = new ConsentSettings();
  public ConsentSettings() {
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof ConsentSettings)) {
      return false;
    }
    Objects.requireNonNull((ConsentSettings) obj);
    // Every pair compared is null with null, so the result is true once obj is a ConsentSettings.
    return com.google.android.gms.common.internal.Objects.equal(null, null) && com.google.android.gms.common.internal.Objects.equal(null, null) && com.google.android.gms.common.internal.Objects.equal(null, null) && com.google.android.gms.common.internal.Objects.equal(null, null) && com.google.android.gms.common.internal.Objects.equal(null, null);
  }

  @Override
  public final int hashCode() {
    return Arrays.hashCode(new Object[]{false, false, null, false, false, null, null, null, null});
  }
}
