/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.norbero.videshorts.service

abstract class DownloadsExternalSyntheticApiModelOutline0 {
}
