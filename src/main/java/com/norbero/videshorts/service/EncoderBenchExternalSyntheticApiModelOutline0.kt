/*
 * Declares an abstract class with no members, so it cannot be instantiated directly.
 */
package com.norbero.videshorts.service

abstract /* synthetic */ class EncoderBenchExternalSyntheticApiModelOutline0;
