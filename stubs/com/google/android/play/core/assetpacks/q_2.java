// Stand-in for an internal class of Play Core asset packs (not served here): the asset pack service: its checks and its extractor.
package com.google.android.play.core.assetpacks;


public class q_2 {
    public final c1_2 g = new c1_2();
    public final r0_2 h = new r0_2();
}
