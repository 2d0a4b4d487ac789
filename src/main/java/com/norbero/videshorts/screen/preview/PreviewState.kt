/*
 * Three preview states: error, loading, or ready with its file.
 */
package com.norbero.videshorts.screen.preview

import java.io.File

sealed class PreviewState {

    object Error : PreviewState()

    object Loading : PreviewState()

    data class Ready(val file: File) : PreviewState()

}
