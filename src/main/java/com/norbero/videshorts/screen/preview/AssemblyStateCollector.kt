package com.norbero.videshorts.screen.preview

import androidx.work.WorkInfo
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

/**
 * Routes assembly work transitions into [PreviewState]: a finished job becomes [PreviewState.Ready]
 * with the output file, a cancelled job cancels, and a failed job throws.
 */
internal class AssemblyStateCollector(
    private val viewModel: PreviewViewModel,
) : FlowCollector<WorkInfo?> {

    override suspend fun emit(info: WorkInfo?) {
        // A null info and the non-terminal states are ignored; only the three terminal states act.
        when (info?.state) {
            WorkInfo.State.SUCCEEDED -> {
                val name = info.outputData.getString("filename")
                // Throws IllegalStateException if the worker succeeded without setting "filename".
                checkNotNull(name)
                viewModel._state.value = PreviewState.Ready(File(viewModel.planStore.sessionDir(viewModel.dirname), name))
            }
            // Kotlin's coroutine CancellationException aliases this JVM class, so collectors see
            // cancellation rather than a failure.
            WorkInfo.State.CANCELLED -> throw CancellationException()
            WorkInfo.State.FAILED -> throw RuntimeException("assembly failed")
            else -> {}
        }
    }
}
