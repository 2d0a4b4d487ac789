/*
 * Pairs arrays of attribute IDs with int index fields, where each index names a slot in the array
 * whose name prefixes it; every array here lists its IDs in ascending order.
 */
package androidx.core;

public abstract class R$styleable {
    /**
     * Slot 3 of ColorStateListItem is 2130968628, the same value as R$attr.alpha, and
     * ColorStateListItem_lStar = 4 reaches 2130969177, which matches R$attr.lStar.
     */
    public static int ColorStateListItem_alpha = 3;
    public static int[] Capability = {2130969466, 2130969542};
    public static int ColorStateListItem_android_color = 0;
    public static int ColorStateListItem_android_alpha = 1;
    public static int ColorStateListItem_android_lStar = 2;
    public static int ColorStateListItem_lStar = 4;
    public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968628, 2130969177};
    /**
     * The FontFamily_ indices 0 to 7 cover all eight entries; for example,
     * FontFamily_fontProviderQuery = 6 selects 2130969061.
     */
    public static int[] FontFamily = {2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062};
    public static int FontFamily_fontProviderAuthority = 0;
    public static int FontFamilyFont_android_font = 0;
    public static int FontFamily_fontProviderCerts = 1;
    public static int FontFamilyFont_android_fontWeight = 1;
    public static int FontFamily_fontProviderFallbackQuery = 2;
    public static int FontFamilyFont_android_fontStyle = 2;
    public static int FontFamily_fontProviderFetchStrategy = 3;
    public static int FontFamilyFont_android_ttcIndex = 3;
    public static int FontFamily_fontProviderFetchTimeout = 4;
    public static int FontFamilyFont_android_fontVariationSettings = 4;
    public static int FontFamily_fontProviderPackage = 5;
    public static int FontFamilyFont_font = 5;
    public static int FontFamily_fontProviderQuery = 6;
    public static int FontFamilyFont_fontStyle = 6;
    public static int FontFamily_fontProviderSystemFontFamily = 7;
    public static int FontFamilyFont_fontVariationSettings = 7;
    public static int FontFamilyFont_fontWeight = 8;
    public static int FontFamilyFont_ttcIndex = 9;
    /**
     * The FontFamilyFont_ indices run from 0 to 9, one for each entry of this ten-element array.
     */
    public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969053, 2130969063, 2130969064, 2130969065, 2130969804};
    public static int FontFamilyProviderFallback_fontProviderQuery = 0;
    /**
     * One ID can sit at different slots in different arrays: 2130969061 is slot 6 of FontFamily
     * but slot 0 here, so an index only fits its own array.
     */
    public static int[] FontFamilyProviderFallback = {2130969061, 2130969062, 2130969064};
    public static int FontFamilyProviderFallback_fontProviderSystemFontFamily = 1;
    public static int FontFamilyProviderFallback_fontVariationSettings = 2;
    public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static int[] GradientColorItem = {16843173, 16844052};
}
