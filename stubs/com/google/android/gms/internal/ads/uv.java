// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the arguments of an ad's JavaScript action.
package com.google.android.gms.internal.ads;

import java.util.HashMap;

public class uv extends HashMap<String, String> {
}
