package se.drarezo.pager.ui.htmlview;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import se.drarezo.pager.R;

/**
 * A fragment displaying a URL or HTML content in a web view.
 */
public class HtmlViewFragment extends Fragment {
    /**
     * Tag under which callers can add and look up this fragment.
     */
    public static final String TAG = "HtmlViewFragment";

    // the fragment initialization parameters
    private static final String ARG_HOME_URL = "homeUrl";
    private static final String ARG_HTML_CONTENT = "htmlContent";

    private String homeUrl;
    private String htmlContent;

    /**
     * Host activity callback; it is set in onAttach and cleared in onDetach, so it is null outside
     * that window.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Created in onCreateView, so it is null until the view exists; goBack checks for that.
     */
    private WebViewManager webViewManager;

    public HtmlViewFragment() {
        // required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param homeUrl URL to load to process in view
     * @param htmlContent HTML data to load into the view
     * @return A new instance of fragment HtmlViewFragment.
     */
    public static HtmlViewFragment newInstance(String homeUrl, String htmlContent) {
        // Arguments go through the Bundle so they survive the fragment being recreated by the
        // system.
        HtmlViewFragment fragment = new HtmlViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_HOME_URL, homeUrl);
        args.putString(ARG_HTML_CONTENT, htmlContent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            homeUrl = getArguments().getString(ARG_HOME_URL);
            htmlContent = getArguments().getString(ARG_HTML_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // inflate the fragment layout
        View view = inflater.inflate(R.layout.fragment_html_view, container, false);

        // A new manager is built each time the view is created and is tied to that view.
        webViewManager = new WebViewManager(getContext(), view);

        // connect the view state callback
        webViewManager.setViewStateCallback(new WebViewManager.IViewStateCallback() {
            @Override
            public void close() {
                // The callbacks can fire after the fragment has detached, when the listener is
                // null; the event is then dropped.
                if (mListener != null) {
                    mListener.onGoToHomeFragment();
                }
            }

            @Override
            public void setPrecedence(int priority, int timeout) {
                if (mListener != null) {
                    mListener.onInhibitPopup(priority, timeout);
                }
            }
        });

        // load the page data
        if (homeUrl != null) {
            // A URL takes precedence over HTML content; if both are null the view stays empty.
            webViewManager.loadUrl(this.homeUrl);
        } else if (htmlContent != null) {
            webViewManager.loadData(this.htmlContent);
        }

        return view;
    }

    @Override
    public void onPause () {
        super.onPause();
        // These forward pause and resume to the manager, which must already exist because
        // onCreateView runs before them.
        webViewManager.onPause();
    }

    @Override
    public void onResume () {
        super.onResume();
        webViewManager.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; attaching to any other context fails fast with an
        // exception.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Destroys the web view along with the fragment.
     */
    @Override
    public void onDestroy() {
        // The web view is torn down before the fragment's own destroy.
        if (webViewManager != null) {
            webViewManager.onDestroy();
        }
        super.onDestroy();
    }

    public boolean goBack() {
        if (webViewManager == null) {
            // Returns false when no view has been created yet, so the caller handles the back key
            // itself.
            return false;
        }
        return webViewManager.goBack();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onGoToHomeFragment();
        public void onInhibitPopup(int priority, int timeout);
    }
}
