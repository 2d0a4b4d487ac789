/*
 * Looks up a filter expression for one of four fixed style ids through the shared INSTANCE. The
 * table is built once, when the class is first loaded.
 */
package com.norbero.videshorts.montage;

import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class VisualStyles {
    public static final VisualStyles INSTANCE;
    private static final Map<String, String> filters;

    private VisualStyles() {
    }

    static {
        INSTANCE = new VisualStyles();
        filters = MapsKt.mapOf(new Pair[]{TuplesKt.to("warm", "colorbalance=rs=0.08:gs=0.02:bs=-0.08"), TuplesKt.to("cool", "colorbalance=rs=-0.08:gs=0.0:bs=0.08"), TuplesKt.to("mono", "hue=s=0"), TuplesKt.to("vivid", "eq=saturation=1.35:contrast=1.08")});
    }

   public final String filter(String id) {
      // A null id, or any id other than warm, cool, mono or vivid, gives null; the lookup is
      // case-sensitive, so "Warm" also gives null.
      return id != null ? filters.get(id) : null;
   }
}
