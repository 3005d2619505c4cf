/*
 * Marker type for API options that carry settings; it adds no members to HasOptions.
 */
package auth.consent;

import com.google.android.gms.common.api.Api;

public interface ConsentOptionsApi extends Api.ApiOptions.HasOptions {}
