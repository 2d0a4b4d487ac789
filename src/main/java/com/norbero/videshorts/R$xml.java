package com.norbero.videshorts;

/**
 * XML resource id, type 0x15. It is a raw compiled XML file, opened at runtime, for example with
 * Resources.getXml. It can also be passed to a preference loader that accepts an XML resource id.
 */
public abstract class R$xml {
  // aapt resource value: 0x7f150002
  public static int settings = 0x7f150002;
}
