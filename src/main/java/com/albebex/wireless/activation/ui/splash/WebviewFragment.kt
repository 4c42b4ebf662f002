/*
 * Loads a URL given in the navigation arguments into a WebView: onViewCreated stores the argument
 * in SplashViewModel, then loads whatever urlToLoad the view model holds.
 */
package com.albebex.wireless.activation.ui.splash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.albebex.wireless.activation.databinding.FragmentWebviewBinding
import com.albebex.wireless.activation.ui.base.BaseFragment

/**
 * Shows the terms or privacy page that SplashFragment's links pass as urlToLoad.
 */
class WebviewFragment : BaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; binding throws between those points,
     * because the fragment can outlive its view.
     */
    private var _binding: FragmentWebviewBinding? = null
    private val binding get() = _binding!!
    private val args: WebviewFragmentArgs by navArgs()
    private val splashViewModel: SplashViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentWebviewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // viewModels() scopes this view model to this fragment, so it is separate from any
        // SplashViewModel that other screens hold.
        splashViewModel.updateUrlToLoad(args.urlToLoad)
        // Links inside the page stay in this view rather than opening a browser.
        binding.webView.webViewClient = WebViewClient()
        binding.webView.loadUrl(splashViewModel.urlToLoad)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun getScreenName(): String {
        return "WebviewScreen"
    }
}
