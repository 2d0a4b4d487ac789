/*
 * Shows a waiting overlay that follows the preview state held by the host activity's
 * PreviewViewModel. The view is inflated first, then collection starts once it exists, so each
 * state update sets the overlay, spinner and message together.
 */
package com.norbero.videshorts.screen.preview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.norbero.videshorts.R
import com.norbero.videshorts.databinding.FragmentLoadingBinding
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import androidx.fragment.app.Fragment

@AndroidEntryPoint(Fragment::class)
class LoadingFragment : Hilt_LoadingFragment()
{
    private lateinit var binding: FragmentLoadingBinding

    /**
     * Scoped to the activity, so this fragment reads the same state as the activity's other views.
     */
    private val viewModel: PreviewViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        binding = FragmentLoadingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        // Collection ends when the fragment's view is destroyed, so the binding is not touched
        // afterwards.
        viewLifecycleOwner.lifecycleScope.launch()
        {
            viewModel.state.collect()
            {
                // Ready hides the whole overlay; Error keeps it visible but hides the spinner
                // below.
                binding.root.visibility = if (it is PreviewState.Ready) View.GONE else View.VISIBLE
                binding.pbWait.visibility = if (it is PreviewState.Loading) View.VISIBLE else View.GONE
                binding.tvWait.text = when (it)
                {
                    is PreviewState.Loading -> getString(R.string.preview_loading)
                    is PreviewState.Error   -> getString(R.string.preview_error)
                    is PreviewState.Ready   -> ""
                }
            }
        }
    }
}
