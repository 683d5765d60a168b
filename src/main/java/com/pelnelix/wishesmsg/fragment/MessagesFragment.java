/*
 * Shows the wish messages of one Post in a RecyclerView, with a bottom banner ad and an
 * interstitial ad offered when the user goes back. The Post comes from the arguments bundle
 * written by newInstance, or from saved state after recreation. onCreateView restores it, builds
 * the Presenter, sets up the list and toolbar, then either redisplays saved messages or asks for
 * page 1. Results return through loadDataSuccess and onError, which post their adapter and dialog
 * work to the current activity's UI thread. wishMessages is what onSaveInstanceState stores, and
 * isConnectedToNetwork clears it before a reload.
 */
package com.pelnelix.wishesmsg.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnelix.wishesmsg.R;
import com.pelnelix.wishesmsg.WishMessageApplication;
import com.pelnelix.wishesmsg.adapter.MessageListAdapter;
import com.pelnelix.wishesmsg.model.Post;
import com.pelnelix.wishesmsg.model.VGException;
import com.pelnelix.wishesmsg.model.WishMessage;
import com.pelnelix.wishesmsg.presenter.Presenter;
import com.pelnelix.wishesmsg.repository.BaseRepository;
import com.pelnelix.wishesmsg.repository.WMContract;
import com.pelnelix.wishesmsg.repository.WMRepository;
import com.pelnelix.wishesmsg.utils.Constant;
import com.pelnelix.wishesmsg.utils.CustomLinearLayoutManager;
import com.pelnelix.wishesmsg.utils.NetworkStateListener;
import com.pelnelix.wishesmsg.utils.VerticalSpaceItemDecorationForAd;
import com.pelnelix.wishesmsg.utils.WMProgressDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

public class MessagesFragment extends Fragment implements WMContract.BaseView, NetworkStateListener {


    /**
     * Inflated layout kept so loadBannerAd can find the ad views after onCreateView has built it.
     */
    private View root;
    private Presenter presenter;
    private MessageListAdapter adapter;
    private Post post;
    private WMProgressDialog dialog;
    /**
     * Holds only the first message batch received, since each add is guarded by an isEmpty check;
     * this is the list saved and later restored.
     */
    private ArrayList<WishMessage> wishMessages;
    /**
     * Created in onCreate and shown from both back paths only if it has finished loading by then.
     */
    private InterstitialAd interstitialAd;

    /**
     * The Post is stored under its class name, the same key getData reads when there is no saved
     * state.
     */
    public static MessagesFragment newInstance(Post post) {
        MessagesFragment fragment = new MessagesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(Post.class.getName(),post);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView so getData's fallback and the isEmpty check there never see
        // null.
        wishMessages = new ArrayList<>();
        // Starts the interstitial load early, using the application's current activity, which must
        // exist at this point.
        loadAd();
    }

    private void initMVP(){
        BaseRepository repository = WMRepository.getRepository();
        presenter = new Presenter(repository,this);
    }

    /**
     * Saved state takes priority over arguments, and arguments are not read at all when state
     * exists. A missing key keeps the field's current value, and a failed cast is swallowed,
     * leaving fields as they were.
     */
    private void getData(Bundle savedInstanceState){
        if(savedInstanceState != null ){
            try{
                post = savedInstanceState.getSerializable("post_post") != null ? (Post)savedInstanceState.getSerializable("post_post") : post;
                wishMessages = savedInstanceState.getSerializable("wish_message_list") != null ? (ArrayList<WishMessage>)savedInstanceState.getSerializable("wish_message_list") : wishMessages;
            }catch (Exception e){

            }

        }else if( getArguments() != null){
            post = (Post) getArguments().getSerializable(Post.class.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.messages_fragment, container, false);

        // getData must run first because initViewAndData reads post's title, and initMVP must
        // precede any request because requestForMessageList calls the presenter.
        getData(savedInstanceState);
        initMVP();
        initViewAndData(root);

        // Restored messages are shown without touching the network; an empty list triggers a fetch
        // of page 1.
        if(!wishMessages.isEmpty()) adapter.addItems(wishMessages);
        else{
            requestForMessageList(1);
        }
        loadBannerAd();
        return root;
    }

    /**
     * Called from onResume because it needs getView(); the root must be focusable and focused to
     * receive hardware key events.
     */
    private void handleBackPress(){
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Only the back key's ACTION_UP is consumed; the matching ACTION_DOWN returns
                // false and passes through.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {

                    if (WishMessageApplication.shouldShowAd() && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }

                    ((AppCompatActivity)getAppContext()).getSupportFragmentManager().popBackStack();
                    // popBackStack is queued rather than run at once, so this count still includes
                    // the entry being popped; a count of 1 means the base screen is about to show
                    // and gets its action bar back.
                    if(((AppCompatActivity)getAppContext()).getSupportFragmentManager().getBackStackEntryCount()==1){
                        ((AppCompatActivity)getAppContext()).getSupportActionBar().show();
                    }
                    return true;
                }
                return false;
            }
        } );

    }

    /**
     * The container stays hidden until an ad actually loads, and is hidden again on failure,
     * close, or leaving the app.
     */
    private void loadBannerAd() {
        final AdView adView = root.findViewById(R.id.adView);
        final View adContainer = root.findViewById(R.id.ad_view_container);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
                adContainer.setVisibility(View.GONE);

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                adContainer.setVisibility(View.GONE);

            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                adContainer.setVisibility(View.GONE);

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }
        });

        adView.loadAd(adRequest);
    }

    /**
     * Initializes MobileAds with the app id and begins loading one interstitial per fragment
     * creation.
     */
    private void loadAd(){
        Activity app = WishMessageApplication.getCurrentActivity();
        MobileAds.initialize(app,  app.getResources().getString(R.string.admob_app_id));
        interstitialAd = new InterstitialAd(WishMessageApplication.getCurrentActivity());
        interstitialAd.setAdUnitId(app.getResources().getString(R.string.interstitial_ad_id));
        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.loadAd(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Any showing dialog is dismissed and dropped first, so each call starts with a fresh one. A
     * null post does nothing; a positive id fetches that page from the server; any other id uses
     * the Post's own embedded list.
     */
    private void requestForMessageList(int page){
        if(dialog!= null && dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
        }
        if(post != null ){

            if (  post.getId() > 0 ){
                // With no connection, only the popup is shown and no request or dialog is made.
                if(WishMessageApplication.isInternetAvailable()) {
                    if(dialog == null ) dialog = WMProgressDialog.generate();
                    dialog.showDialog();
                    presenter.requestForMessageList(post.getId(),page);
                }else{
                    WishMessageApplication.showNoInternetPopUp(this);
                }
            }else{

                // Posts without a positive id carry their own message list
                if(wishMessages.isEmpty()) wishMessages.addAll(post.getMessageList());
                // The embedded list goes to the adapter on every call, even when wishMessages was
                // already filled.
                adapter.addItems(post.getMessageList());
            }
        }
    }

    /**
     * Builds an empty adapter, then hides the activity's action bar and installs this layout's
     * toolbar in its place. post must be non-null here because its title is read directly.
     */
    private void initViewAndData(View view){
        adapter = new MessageListAdapter();
        final RecyclerView recyclerView = view.findViewById(R.id.messages_recycleView);

        // pxFromDp converts 100 dp into pixels for the current activity's screen density.
        final int bottomPadding = (int) Constant.pxFromDp(getAppContext(), 100);
        Log.d("Messages","bottomPadding:"+bottomPadding);
        final CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getAppContext(), RecyclerView.VERTICAL, false);

        recyclerView.addItemDecoration(new VerticalSpaceItemDecorationForAd(1, (int) Constant.pxFromDp(getAppContext(), 10), bottomPadding));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        ((AppCompatActivity) getAppContext()).getSupportActionBar().hide();
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        ((TextView)view.findViewById(R.id.toolbar_title)).setText(post.getTitle());

        ( (AppCompatActivity) getAppContext()).setSupportActionBar(toolbar);


        // Mirrors the hardware back handling in handleBackPress: interstitial if allowed and
        // loaded, pop, then restore the action bar.
        view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WishMessageApplication.shouldShowAd() && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }

                ((AppCompatActivity)getAppContext()).getSupportFragmentManager().popBackStack();
                if(((AppCompatActivity)getAppContext()).getSupportFragmentManager().getBackStackEntryCount()==1){
                    ((AppCompatActivity)getAppContext()).getSupportActionBar().show();
                }
            }
        });





    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, not only when the view is first created.
        if(!WishMessageApplication.isInternetAvailable()) WishMessageApplication.showNoInternetPopUp(this);
        // The key listener is reattached on each resume.
        handleBackPress();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismisses any open dialog and releases the presenter when the fragment leaves its
        // activity.
        if(dialog!=null && dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
        }
        presenter.dispose();

    }

    /**
     * Keys match those read back in getData.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("post_post", post);
        outState.putSerializable("wish_message_list", wishMessages);
    }

    @Override
    public void loadDataSuccess(int pType, Object object) {
        // Only result type 3 is handled here, as a list of WishMessage; other types are ignored.
        if(pType == 3){
            final ArrayList<WishMessage> list = (ArrayList<WishMessage>) object;
            // Filled off the UI thread before posting, so saved state gets the first batch even if
            // the posted update has not run yet.
            if(wishMessages.isEmpty()) wishMessages.addAll(list);
            // Adapter and dialog are touched only on the UI thread of the current activity; without
            // one the result is dropped, as in onError.
            if(getAppContext() == null) return;
            getAppContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(MessagesFragment.class.getName(), "WishMessageList");
                    if(dialog!=null && dialog.isShowing()){
                        dialog.dismissDialog();
                    }
                    adapter.addItems(list);
                }
            });
        }
    }

    /**
     * Errors only dismiss the progress dialog; nothing is shown to the user.
     */
    @Override
    public void onError(VGException e) {
        if(getAppContext() == null) return;
        getAppContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(dialog!=null && dialog.isShowing()){
                    dialog.dismissDialog();
                }
            }
        });

    }

    /**
     * Returns the application's current activity rather than this fragment's host, so it can be
     * null or a different activity.
     */
    @Override
    public Activity getAppContext() {
        return WishMessageApplication.getCurrentActivity();
    }

    /**
     * On reconnect, both the displayed items and the saved list are cleared before page 1 is
     * requested again.
     */
    @Override
    public void isConnectedToNetwork(boolean connected) {
        if(connected){
            if(adapter!=null) adapter.clearItems();
            wishMessages.clear();
            requestForMessageList(1);
        }
    }
}
