/*
 * Shows the posts of one Category in a paginated RecyclerView that loads further pages as the user
 * scrolls, with a banner ad, a back button and a search button. The Category comes from arguments
 * or saved state, and received posts accumulate in postListMap, which is saved and fed back to the
 * adapter on restore instead of refetching. A positive category id fetches paged category posts,
 * and id 0 fetches the popular list once. Presenter results arrive in loadDataSuccess and are
 * applied on the current activity's UI thread. A restored network connection clears everything and
 * restarts from page 1.
 */
package com.pelnelix.wishesmsg.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.pelnelix.wishesmsg.SearchActivity;
import com.pelnelix.wishesmsg.WishMessageApplication;
import com.pelnelix.wishesmsg.adapter.PostListAdapter;
import com.pelnelix.wishesmsg.model.Category;
import com.pelnelix.wishesmsg.model.Post;
import com.pelnelix.wishesmsg.model.VGException;
import com.pelnelix.wishesmsg.presenter.Presenter;
import com.pelnelix.wishesmsg.repository.BaseRepository;
import com.pelnelix.wishesmsg.repository.WMContract;
import com.pelnelix.wishesmsg.repository.WMRepository;
import com.pelnelix.wishesmsg.utils.Constant;
import com.pelnelix.wishesmsg.utils.CustomLinearLayoutManager;
import com.pelnelix.wishesmsg.utils.EndlessRecyclerListener;
import com.pelnelix.wishesmsg.utils.NetworkStateListener;
import com.pelnelix.wishesmsg.utils.VerticalSpaceItemDecorationForAd;
import com.pelnelix.wishesmsg.utils.WMProgressDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PostsFragment extends Fragment implements WMContract.BaseView, NetworkStateListener {


    private View root;
    private Presenter presenter;
    private PostListAdapter adapter;
    private Category category;
    private WMProgressDialog dialog;
    private EndlessRecyclerListener endlessRecyclerListener;
    /**
     * Posts keyed by id in arrival order; a repeated id replaces the stored post but keeps its
     * original position, since LinkedHashMap keeps insertion order on reinsertion.
     */
    private LinkedHashMap<Long,Post> postListMap;

    public static PostsFragment newInstance(Category category) {
        PostsFragment fragment = new PostsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(Category.class.getName(),category);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView so the restore fallback and the size check have a map.
        postListMap = new LinkedHashMap<>();
        setHasOptionsMenu(true);
    }

    private void initMVP(){
        BaseRepository repository = WMRepository.getRepository();
        presenter = new Presenter(repository,this);
    }

    /**
     * Saved state wins over arguments, and arguments are skipped when state exists; missing keys
     * or failed casts leave fields unchanged.
     */
    private void getData(Bundle savedInstanceState){
        if(savedInstanceState != null ){
            try{
                category = savedInstanceState.getSerializable("post_category") != null ? (Category)savedInstanceState.getSerializable("post_category") : category;
                postListMap =  savedInstanceState.getSerializable("post_by_category") != null ? (LinkedHashMap<Long,Post>)savedInstanceState.getSerializable("post_by_category") : postListMap;
            }catch (Exception e){

            }

        }else if( getArguments() != null){
            category = (Category) getArguments().getSerializable(Category.class.getName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.posts_fragment, container, false);
        // getData must precede initViewAndData, which reads category's title, and initMVP must
        // precede the first request.
        getData(savedInstanceState);
        initMVP();
        initViewAndData(root);

        // Restored posts are shown in the map's insertion order without a network call.
        if( postListMap != null && postListMap.size()  > 0 ) adapter.addItems(new ArrayList<>(postListMap.values()));
        else{
            requestForPostList(1);
        }
        loadBannerAd();

        return root;
    }

    /**
     * The container becomes visible only once an ad loads and is hidden on failure, close, or
     * leaving the app.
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

    private void requestForPostList(int page){

        // No request is made while the activity's back stack holds more than one entry, which also
        // covers scroll-triggered pages.
        if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>1) return;

        // Any showing dialog is dropped so a new one is created for this request.
        if(dialog!= null && dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
        }
        // A positive id requests a category page and id 0 the popular list, which has no later
        // pages. A null category or a negative id requests nothing.
        if(category != null && category.getId() > 0 ){
            if(WishMessageApplication.isInternetAvailable()) {
                if(dialog == null ) dialog =WMProgressDialog.generate();
                dialog.showDialog();
                presenter.requestForPostList(category.getId(),page);
            }else{
                WishMessageApplication.showNoInternetPopUp(this);
            }
        }else if( category != null && category.getId() == 0 && page == 1 ){

            // Category id 0 loads the popular list
            if(WishMessageApplication.isInternetAvailable()) {
                if(dialog == null ) dialog =WMProgressDialog.generate();
                dialog.showDialog();
                presenter.requestForPopularList();
            }else{
                WishMessageApplication.showNoInternetPopUp(this);
            }
        }
    }

    /**
     * Wires the adapter, spacing decoration, layout manager and paging listener, then the title,
     * back and search buttons; category must be non-null for the title.
     */
    private void initViewAndData(View view){
        adapter = new PostListAdapter();
        final RecyclerView recyclerView = view.findViewById(R.id.posts_recycleView);

        final int bottomPadding = (int) Constant.pxFromDp(getAppContext(), 100);
        Log.d("Post","bottomPadding:"+bottomPadding);

        final CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getAppContext(), RecyclerView.VERTICAL, false);

        recyclerView.addItemDecoration(new VerticalSpaceItemDecorationForAd(1, (int) Constant.pxFromDp(getAppContext(), 10), bottomPadding));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // onLoadMore requests page + 1, so listener page 1 asks for page 2; page 0 is ignored. For
        // category 0, any page above 1 requests nothing.
        endlessRecyclerListener = new EndlessRecyclerListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                Log.d(PostsFragment.class.getName(), "Page::" + page);
                if (page > 0) requestForPostList(page + 1);
            }
        };
        recyclerView.addOnScrollListener(endlessRecyclerListener);

        // The toolbar replaces the activity's action bar only when the back stack holds exactly
        // one entry.
        if(((AppCompatActivity)getAppContext()).getSupportFragmentManager().getBackStackEntryCount()==1) {

            Toolbar toolbar = view.findViewById(R.id.toolbar);

            ((AppCompatActivity) getAppContext()).getSupportActionBar().hide();
            ((AppCompatActivity) getAppContext()).setSupportActionBar(toolbar);
        }

        ((TextView)view.findViewById(R.id.toolbar_title)).setText(category.getTitle());
        // Unlike the messages screen, going back here shows no interstitial.
        view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((AppCompatActivity)getAppContext()).getSupportFragmentManager().popBackStack();
                // popBackStack runs later, so this count still includes the popped entry; 1 means
                // the base screen returns and its action bar is shown.
                if(((AppCompatActivity)getAppContext()).getSupportFragmentManager().getBackStackEntryCount()==1){
                    ((AppCompatActivity)getAppContext()).getSupportActionBar().show();
                }
            }
        });

        view.findViewById(R.id.searchIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started from the application's current activity, not necessarily this fragment's
                // host.
                Activity activity = WishMessageApplication.getCurrentActivity();
                Intent intent = new Intent(activity, SearchActivity.class);
                activity.startActivity(intent);
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the connection is checked on resume; there is no back key listener here.
        if(!WishMessageApplication.isInternetAvailable()) WishMessageApplication.showNoInternetPopUp(this);

    }

    /**
     * Only logs the hint before passing it to the superclass.
     */
    @Override
    public void setUserVisibleHint(boolean menuVisible) {
        Log.d(PostsFragment.class.getName(),"menuVisible:"+menuVisible);
        super.setUserVisibleHint(menuVisible);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dismisses any open dialog and releases the presenter when the fragment leaves its
        // activity.
        if(dialog!=null && dialog.isShowing()){
            dialog.dismissDialog();
            dialog = null;
        }
        presenter.dispose();

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read back in getData.
        outState.putSerializable("post_category", category);
        outState.putSerializable("post_by_category", postListMap);
    }

    @Override
    public void loadDataSuccess(int pType, Object object) {
        // Result types 2 and 6 are both treated as a list of Post.
        if(pType == 2 || pType == 6 ){
            final ArrayList<Post> list = (ArrayList<Post>) object;
            // The map is updated off the UI thread before posting, so saved state includes these
            // posts even if the posted update has not run yet.
            for (Post post:list) {
                postListMap.put(post.getId(),post);
            }
            getAppContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(PostsFragment.class.getName(), "PostList");
                    if(dialog!=null && dialog.isShowing()){
                        dialog.dismissDialog();
                    }
                    // The whole received list is appended, so pages keep adding to what is already
                    // shown.
                    adapter.addItems(list);
                }
            });
        }
    }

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

    @Override
    public Activity getAppContext() {
        return WishMessageApplication.getCurrentActivity();
    }

    @Override
    public void isConnectedToNetwork(boolean connected) {
        if(connected){
            if(adapter!=null) adapter.clearItems();
            postListMap.clear();
            // Resetting the listener restarts its page count, so the next scroll load asks for
            // page 2 again after page 1 is reloaded.
            if(endlessRecyclerListener!=null)endlessRecyclerListener.resetState();
            requestForPostList(1);
        }
    }
}
