/*
 * Names two encoder choices, X264 and MEDIACODEC, and the constants carry no data.
 */
package com.norbero.videshorts.montage;

public enum VideoEncoder {
   X264,
   MEDIACODEC;
}
