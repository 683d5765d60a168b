/*
 * Shows one web page, named by a BaseModel in the fragment arguments, inside a WebView with its
 * own toolbar and back button. newInstance stores the model, and onCreateView reads it back before
 * it builds the toolbar and loads the page, so the model must be present before the view is
 * created. Links tapped in the page are not followed in the WebView but handed to an outside app.
 * A progress dialog is shown while a page starts loading.
 */
package com.pelnelix.wishesmsg.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.pelnelix.wishesmsg.R;
import com.pelnelix.wishesmsg.WishMessageApplication;
import com.pelnelix.wishesmsg.model.BaseModel;
import com.pelnelix.wishesmsg.utils.Constant;
import com.pelnelix.wishesmsg.utils.NetworkStateListener;
import com.pelnelix.wishesmsg.utils.WMProgressDialog;

public class GenericWebViewFragment extends Fragment implements NetworkStateListener
{
    /**
     * The activity that is current at onCreate, taken from the application rather than from
     * getActivity(). The toolbar and back-stack calls go to it.
     */
    private AppCompatActivity activity;
    private WebView genericWebView;
    private BaseModel baseModel;
    private WMProgressDialog dialog;

    public static GenericWebViewFragment newInstance(BaseModel item){
        GenericWebViewFragment fragment = new GenericWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BaseModel.class.getName(),item);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.activity = (AppCompatActivity) WishMessageApplication.getCurrentActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.generic_webview_fragment, container, false);
        // Must run before initViewAndData, which reads the title and URL from baseModel and so
        // needs a model to have been passed.
        getIntentData();
        initViewAndData(rootView);
        return rootView;
    }

    private void getIntentData()
    {
        if (getArguments() != null) {
            baseModel = (BaseModel) getArguments().getSerializable(BaseModel.class.getName());
        }
    }

    private void initViewAndData(View rootView)
    {
        Toolbar toolBar = rootView.findViewById(R.id.toolbar);
        TextView toolbarTitle = toolBar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(baseModel.getTitle());
        // The activity's own action bar is hidden before this fragment's toolbar becomes the
        // support action bar.
        activity.getSupportActionBar().hide();
        activity.setSupportActionBar(toolBar);
        rootView.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Pops this fragment off the back stack, then shows whatever support action bar
                // the activity now holds.
                activity.getSupportFragmentManager().popBackStack();
                activity.getSupportActionBar().show();
            }
        });

        loadWebView(rootView);
    }

    private void loadWebView(View rootView)
    {
        genericWebView = rootView.findViewById(R.id.generic_webview);
        genericWebView.getSettings().setDefaultFontSize(Constant.DEFAULT_FONT_SIZE);
        // Both shouldOverrideUrlLoading overloads send each link to an ACTION_VIEW intent and
        // return true, so the WebView itself never follows it. The loadUrl calls in this class do
        // not pass through them.
        genericWebView.setWebViewClient(new WebViewClient(){
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                view.getContext().startActivity(intent);
                return true;
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                // A dialog still showing from an earlier start is dismissed and shown again;
                // otherwise a new one is made, so only one is ever held.
                if(dialog != null &&  dialog.isShowing())
                {
                    dialog.dismiss();
                }
                else {
                    dialog = WMProgressDialog.generate();
                }
                dialog.showDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                if(dialog != null &&  dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }

            @Override
            public void onLoadResource(WebView view, String url)
            {
                if(dialog != null &&  dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if(dialog != null &&  dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }
        });

        // When offline nothing loads and the popup gets this fragment as its NetworkStateListener,
        // which loads the page once the connection is back.
        if(WishMessageApplication.isInternetAvailable()) {
            genericWebView.loadUrl(baseModel.getUrl());
        } else {
            WishMessageApplication.showNoInternetPopUp(this);
        }
    }

    private String getHtmlData(String bodyHTML)
    {
        String head = "<head><style>img{max-width: 100%; height: auto;}</style></head>";
        return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void isConnectedToNetwork(final boolean isConnected)
    {
        // Reloads the same URL once the connection is back; a lost connection does nothing.
        if (isConnected) {
            genericWebView.loadUrl(baseModel.getUrl());
        }
    }
}
