/*
 * Runs the home screen: a drawer with a searchable category list, over which fragments for posts,
 * messages, favourites and web pages are added. The category list comes from saved instance state,
 * then from the object cache, then from the presenter. The presenter answers through
 * loadDataSuccess and onError, which post their UI work with runOnUiThread. allCategory is the
 * shared master list: doSearch shows a filtered copy of it through the adapter, and it is saved
 * both to instance state and to the cache. A back stack listener shows the banner ad and the
 * action bar only while no fragment is stacked.
 */
package com.pelnelix.wishesmsg;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnelix.wishesmsg.adapter.CategoryListAdapter;
import com.pelnelix.wishesmsg.firebase.PushNotificationModel;
import com.pelnelix.wishesmsg.fragment.GenericWebViewFragment;
import com.pelnelix.wishesmsg.fragment.MessagesFragment;
import com.pelnelix.wishesmsg.fragment.PostsFragment;
import com.pelnelix.wishesmsg.model.BaseModel;
import com.pelnelix.wishesmsg.model.Category;
import com.pelnelix.wishesmsg.model.Post;
import com.pelnelix.wishesmsg.model.VGException;
import com.pelnelix.wishesmsg.model.WishMessage;
import com.pelnelix.wishesmsg.presenter.Presenter;
import com.pelnelix.wishesmsg.repository.BaseRepository;
import com.pelnelix.wishesmsg.repository.WMContract;
import com.pelnelix.wishesmsg.repository.WMRepository;
import com.pelnelix.wishesmsg.utils.Constant;
import com.pelnelix.wishesmsg.utils.CustomGridLayoutManager;
import com.pelnelix.wishesmsg.utils.CustomLinearLayoutManager;
import com.pelnelix.wishesmsg.utils.InternetAwareActivity;
import com.pelnelix.wishesmsg.utils.NetworkStateListener;
import com.pelnelix.wishesmsg.utils.ObjectSaveHelper;
import com.pelnelix.wishesmsg.utils.ServerConstant;
import com.pelnelix.wishesmsg.utils.VerticalSpaceItemDecorationForAd;
import com.pelnelix.wishesmsg.utils.WMProgressDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, WMContract.BaseView, NetworkStateListener,
        InternetAwareActivity {

    /**
     * Only the back stack log uses this tag; the other log calls pass the literal "MainActivity".
     */
    private final String TAG = MainActivity.class.getSimpleName();
    private Presenter presenter;
    private CategoryListAdapter categoryListAdapter;
    /**
     * Master, unfiltered list. doSearch filters from it, loadData and loadDataSuccess replace its
     * contents, and onSaveInstanceState stores it.
     */
    private List<Category> allCategory;
    /**
     * Created lazily by requestForCategory and reused afterwards. It stays null when the list came
     * from the bundle or the cache, which is why the callbacks check it for null.
     */
    private WMProgressDialog progressDialog;
    private InterstitialAd interstitialAd;
    private SearchView localSearchView;
    /**
     * Last query typed. It starts empty, so initSearchView shows the hint and the unfiltered list.
     */
    private String searchKey = "";
    /**
     * Given in dp and converted with Constant.pxFromDp before it is handed to the item decoration,
     * next to a fixed 10 dp spacing.
     */
    private int bottomPadding = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is blanked twice, on the toolbar and on the action bar, so no app title is
        // drawn over the custom toolbar content.
        toolbar.setTitle("");
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // The toggle links the toolbar's home button to the drawer. loadDrawer builds the same
        // wiring again when the back stack empties.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        loadBannerAd();
        // Registered before getIntentData, which can add a fragment, so a launch from a
        // notification also hides the ad and the action bar.
        loadFragmentLifeCycleListener();
        // Must run before initSearchView, whose doSearch call iterates allCategory.
        initDataStructure();

        initMVP();
        // Creates categoryListAdapter, which initSearchView needs for its first doSearch call, so
        // this order has to stay.
        initRecycleView();
        initSearchView();
        // Handled before the list loads, so a fragment opened from a notification is stacked above
        // a list that fills in underneath.
        getIntentData();

        loadData(savedInstanceState);
    }

    /**
     * Picks the first source that has data: the bundle after a recreation, otherwise the cached
     * "category_list", otherwise a network request shown with the dialog. For example, after a
     * rotation the bundle holds 12 categories and no request is made; on a cold start with a cache
     * the cached rows show at once and a silent refresh runs if online.
     */
    private void loadData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The key matches the one written in onSaveInstanceState; the cast is unchecked.
            List<?> list = (List<?>) savedInstanceState.getSerializable("all_category");

            if (list != null && !list.isEmpty()) {

                if (!allCategory.isEmpty()) {
                    allCategory.clear();
                }

                allCategory.addAll((List<Category>) list);

                // The adapter is still empty at this point, because initSearchView's doSearch ran
                // while allCategory had no items, so adding without clearing gives no duplicates.
                categoryListAdapter.addItems((List<Category>) list);
            } else {
                requestForCategory();
            }

        } else {
            List<Category> list = (List<Category>) ObjectSaveHelper.getInstance().loadObject("category_list");

            if (list != null && !list.isEmpty()) {

                if (!allCategory.isEmpty()) {
                    allCategory.clear();
                }

                allCategory.addAll(list);

                categoryListAdapter.addItems(list);

                // Background refresh with no progress dialog; loadDataSuccess replaces the cached
                // rows only when the sizes differ.
                if (WishMessageApplication.isInternetAvailable()) {
                    presenter.requestForAllCategory();
                }
            } else {
                requestForCategory();
            }
        }
    }

    /**
     * A category id wins over a post id, which wins over a link. For example, catId 5 with postId
     * 9 opens only the posts of category 5. With both ids at 0 or below and an empty link, nothing
     * opens.
     */
    private void getIntentData() {

        if (getIntent().hasExtra(PushNotificationModel.class.getName())) {
            PushNotificationModel pushNotificationModel = (PushNotificationModel) getIntent().getSerializableExtra(PushNotificationModel.class.getName());

            if (pushNotificationModel.getCatId() > 0) {
                // The category is built with only an id and a title; the fragment receives no
                // other fields.
                Category category = new Category();
                category.setId(pushNotificationModel.getCatId());
                category.setTitle(pushNotificationModel.getCatName());
                startPostFragment(category);
            } else if (pushNotificationModel.getPostId() > 0) {
                Post post = new Post();
                post.setId(pushNotificationModel.getPostId());
                post.setTitle(pushNotificationModel.getPostName());
                startMessageFragment(post);
            } else if (!TextUtils.isEmpty(pushNotificationModel.getLink())) {
                startProperURLInBrowser(pushNotificationModel.getLink());
            }
        }
    }

    private void initMVP() {
        BaseRepository repository = WMRepository.getRepository();
        presenter = new Presenter(repository, this);
    }

    private void initDataStructure() {
        allCategory = new ArrayList<Category>();
    }

    /**
     * The dialog is shown before the request so that loadDataSuccess or onError can dismiss it.
     */
    private void requestForCategory() {
        if (WishMessageApplication.isInternetAvailable()) {
            if (progressDialog == null) {
                progressDialog = WMProgressDialog.generate();
            }

            progressDialog.showDialog();
            presenter.requestForAllCategory();
        } else {
            // Offline with no cached list: the popup is shown and the list stays empty until its
            // retry finds the connection back and isConnectedToNetwork requests again.
            WishMessageApplication.showNoInternetPopUp(this);
        }
    }


    private void initRecycleView() {
        RecyclerView categoryRecycleView = findViewById(R.id.categoryRecycleView);
        categoryRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Dragging the list takes focus away from the search field. localSearchView is set
                // later in onCreate, but no drag can happen before onCreate ends.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    localSearchView.clearFocus();
                }
            }
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            }
        });

        // Opens the separate SearchActivity, which is apart from the in-place filter done by
        // doSearch.
        findViewById(R.id.searchIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(intent);


            }
        });
        Log.d("MainActivity", "bottomPadding: inRecycleView" + bottomPadding);
        LinearLayoutManager linearLayoutManager;
        // Orientation is read through getAppContext, meaning the current activity held by
        // WishMessageApplication. Landscape gets a 2-column grid and a decoration told about 2
        // columns; portrait gets a single vertical column.
        if ((getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            VerticalSpaceItemDecorationForAd ad = new VerticalSpaceItemDecorationForAd(2, (int) Constant.pxFromDp(getAppContext(), 10), (int) Constant.pxFromDp(getAppContext(), bottomPadding));
            linearLayoutManager = new CustomGridLayoutManager(getAppContext(), 2);
            categoryRecycleView.addItemDecoration(ad);
        } else {
            VerticalSpaceItemDecorationForAd ad = new VerticalSpaceItemDecorationForAd(1, (int) Constant.pxFromDp(getAppContext(), 10), (int) Constant.pxFromDp(getAppContext(), bottomPadding));
            linearLayoutManager = new CustomLinearLayoutManager(getAppContext(), RecyclerView.VERTICAL, false);
            categoryRecycleView.addItemDecoration(ad);

        }
        categoryRecycleView.setLayoutManager(linearLayoutManager);
        // The adapter starts empty and is filled by doSearch or loadData.
        categoryListAdapter = new CategoryListAdapter();
        categoryRecycleView.setAdapter(categoryListAdapter);
    }

    private void initSearchView() {

        localSearchView = findViewById(R.id.categorySearchView);
        // Expanding keeps the field open without a menu action; the clearFocus that follows stops
        // it from holding focus as soon as the screen opens.
        localSearchView.onActionViewExpanded();
        localSearchView.clearFocus();

        // On a new instance searchKey is still empty, so the else branch runs: it sets the hint
        // and fills the adapter from allCategory, which is still empty then.
        if (!TextUtils.isEmpty(searchKey)) {
            localSearchView.setQuery(searchKey, false);
        } else {
            localSearchView.setQueryHint(getResources().getString(R.string.search_category));
            doSearch(searchKey);
        }

        // Filtering runs on every keystroke as well as on submit, with the same doSearch.
        localSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                doSearch(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                doSearch(newText);
                return true;
            }
        });
        // The platform close button is found by its resource name. If the lookup or the cast
        // fails, the exception is only logged and the default close behaviour stays.
        try {
            int closeButtonId = localSearchView.getContext().getResources()
                    .getIdentifier("android:id/search_close_btn", null, null);

            ImageView closeButton = localSearchView.findViewById(closeButtonId);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting an empty query fires onQueryTextChange, whose doSearch("") brings
                    // back the full list.
                    localSearchView.setQuery("", false);
                    localSearchView.clearFocus();
                }
            });
        } catch (Exception n) {
            Log.d("MainActivity", "" + n.toString());
        }
    }

    /**
     * Case-insensitive substring match over allCategory, in list order. For example, with
     * "Birthday", "Anniversary" and "New Year", the query "ar" keeps "Anniversary" and "New Year".
     * The length check holds for every non-empty query, so each non-empty query filters.
     */
    private void doSearch(String query) {
        searchKey = query;
        Log.d("MainActivity", "searchKey::" + searchKey);

        if (TextUtils.isEmpty(searchKey)) {
            // An empty query clears the adapter first and then shows everything, so rows are never
            // doubled.
            categoryListAdapter.clearData();
            categoryListAdapter.addItems(allCategory);
        } else if (searchKey.length() >= 1) {
            categoryListAdapter.clearData();

            List<Category> searchedList = new ArrayList<Category>();

            for (Category category : allCategory) {
                if (category.getTitle().toLowerCase().contains(searchKey.toLowerCase())) {
                    searchedList.add(category);
                }
            }

            categoryListAdapter.addItems(searchedList);
        }
    }

    private void loadFragmentLifeCycleListener() {
        // At a count of 0 the list is back in view: the ad container returns, home is checked and
        // the toolbar and drawer are rebuilt. Any other count hides the ad and the action bar
        // while a fragment covers the list.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Log.d(TAG, "getBackStackEntryCount:" + getSupportFragmentManager().getBackStackEntryCount());

                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    findViewById(R.id.ad_view_container).setVisibility(View.VISIBLE);
                    NavigationView navigationView = findViewById(R.id.nav_view);
                    navigationView.setCheckedItem(R.id.nav_home);
                    loadDrawer();
                } else {
                    findViewById(R.id.ad_view_container).setVisibility(View.GONE);
                    Toolbar toolbar = findViewById(R.id.toolbar);
                    // The toolbar is set again as the action bar before it is hidden, so the later
                    // show in loadDrawer acts on this same toolbar.
                    setSupportActionBar(toolbar);
                    getSupportActionBar().setTitle("");
                    getSupportActionBar().hide();
                }
            }
        });
    }

    /**
     * Rebuilds the toolbar and drawer wiring after fragments are popped. setItemIconTintList(null)
     * turns off the default icon tint, so menu icons keep their own colours.
     */
    private void loadDrawer() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        // When called from the back stack listener the count is 0, so the action bar is shown.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);
        navigationView.setCheckedItem(R.id.nav_home);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes the back press first; otherwise the default behaviour pops a
        // stacked fragment or leaves the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The ArrayList made in initDataStructure is written under the key loadData reads back.
        outState.putSerializable("all_category", (Serializable) allCategory);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Emptying the stack first means each drawer choice leaves at most one fragment above the
        // list. Home adds nothing, so it just returns to the list.
        clearBackStack();

        int id = item.getItemId();
        item.setChecked(true);

        if (id == R.id.nav_home) {

        } else if (id == R.id.nav_popular) {
            // A category with a title and no id asks the posts fragment for the popular list.
            Category category = new Category();
            category.setTitle(getResources().getString(R.string.popular_now));
            startPostFragment(category);

        } else if (id == R.id.nav_rate) {
            BaseModel baseModel = new BaseModel();
            baseModel.setTitle(getResources().getString(R.string.menu_rate));
            baseModel.setUrl(ServerConstant.getRateAppUrl());
            startGenericWebViewFragment(baseModel);
        } else if (id == R.id.nav_share) {
            shareApp();
        } else if (id == R.id.nav_fav) {
            startFavouriteList();
        } else if (id == R.id.nav_privacy) {
            BaseModel baseModel = new BaseModel();
            baseModel.setTitle(getResources().getString(R.string.menu_privacy));
            baseModel.setUrl(ServerConstant.getPrivacyPolicyUrl());
            startGenericWebViewFragment(baseModel);
        } else if (id == R.id.nav_about) {
            BaseModel baseModel = new BaseModel();
            baseModel.setTitle(getResources().getString(R.string.menu_about));
            baseModel.setUrl(ServerConstant.getAboutUsUrl());
            startGenericWebViewFragment(baseModel);
        }

        // Every item closes the drawer; returning true marks the tapped item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Pops down to and including the first entry, which removes every stacked fragment. For
     * example, with 3 entries all are popped and the listener sees 0. executePendingTransactions
     * applies the pop at once, so a fragment added right after starts on an empty stack.
     */
    public void clearBackStack() {
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();

        if (backStackCount > 0) {
            FragmentManager.BackStackEntry backEntry = getSupportFragmentManager().getBackStackEntryAt(0);
            getSupportFragmentManager().popBackStack(backEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    private void shareApp() {

        // The shared text is the store page link built from this app's package name.
        String shareBodyText = "https://play.google.com/store/apps/details?id=" + getPackageName();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.app_name)));

    }

    /**
     * Favourites are stored as a LinkedHashSet of message texts, kept in insertion order. Each
     * text becomes a WishMessage marked favourite with type 1. Reversing puts the newest first: a
     * set [a, b, c] shows as c, b, a. A missing or empty set gives a post with no message list
     * set.
     */
    private void startFavouriteList() {
        LinkedHashSet<String> favouriteSetFromLocal = (LinkedHashSet<String>) ObjectSaveHelper.getInstance().loadObject("favourites");
        Post favoritePost = new Post();
        favoritePost.setTitle(getResources().getString(R.string.favourite_msg));

        if (favouriteSetFromLocal != null && !favouriteSetFromLocal.isEmpty()) {
            Iterator<String> iterator = favouriteSetFromLocal.iterator();

            List<WishMessage> list = new ArrayList<>();

            while (iterator.hasNext()) {
                WishMessage msg = new WishMessage();
                msg.setFavourite(true);
                msg.setType(1);
                msg.setContent(iterator.next());
                list.add(msg);
            }

            Collections.reverse(list);
            favoritePost.setMessageList(list);
        }

        MessagesFragment messagesFragment = MessagesFragment.newInstance(favoritePost);

        // The transaction uses the current activity's fragment manager from
        // WishMessageApplication. The fragment is added rather than replaced, so the list stays
        // underneath, and the back stack entry lets back remove it.
        FragmentTransaction transaction = ((AppCompatActivity) WishMessageApplication.getCurrentActivity()).getSupportFragmentManager().beginTransaction();
        // The four animations are enter, exit, pop enter and pop exit; 0 leaves the pop enter
        // unanimated.
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.fade_out, 0, android.R.anim.slide_out_right);
        transaction.add(R.id.fragment_container, messagesFragment, MessagesFragment.class.getName());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public Activity getAppContext() {
        return WishMessageApplication.getCurrentActivity();
    }

    @Override
    public void loadDataSuccess(int responseID, Object responseData) {
        // Response 1 carries the category list. Equal sizes count as unchanged: 12 cached and 12
        // received leaves the list, the cache and the screen as they are, while 14 received
        // replaces all three.
        if (responseID == 1) {
            final List<Category> list = (ArrayList<Category>) responseData;

            if (allCategory.isEmpty() || allCategory.size() != list.size()) {

                if (!allCategory.isEmpty()) {
                    allCategory.clear();
                }

                allCategory.addAll(list);

                // Saving here is what lets the next cold start take the cache branch in loadData.
                ObjectSaveHelper.getInstance().saveObject("category_list", allCategory);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // no dialog exists when the list was refreshed in the background from cache
                        if (progressDialog != null) {
                            progressDialog.dismissDialog();
                        }

                        if (categoryListAdapter != null) {
                            // The fresh list replaces the rows shown, cached ones included.
                            categoryListAdapter.clearData();
                            categoryListAdapter.addItems(list);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onError(VGException exception) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismissDialog();
                }
            }
        });
    }

    private void startProperURLInBrowser(String link) {
        // The link is handed to any app that can view the parsed URI.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        startActivity(intent);
    }

    /**
     * Same transaction pattern as the favourites list, tagged with the fragment's class name.
     */
    private void startPostFragment(Category category) {
        PostsFragment postsFragment = PostsFragment.newInstance(category);

        FragmentTransaction transaction = ((AppCompatActivity) WishMessageApplication.getCurrentActivity()).getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.fade_out, 0, android.R.anim.slide_out_right);
        transaction.add(R.id.fragment_container, postsFragment, PostsFragment.class.getName());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void startMessageFragment(Post post) {
        // Opened from a notification with a post that has only an id and a title.
        MessagesFragment messagesFragment = MessagesFragment.newInstance(post);

        FragmentTransaction transaction = ((AppCompatActivity) WishMessageApplication.getCurrentActivity()).getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.fade_out, 0, android.R.anim.slide_out_right);
        transaction.add(R.id.fragment_container, messagesFragment, MessagesFragment.class.getName());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void startGenericWebViewFragment(BaseModel baseModel) {
        // Shows the rate, privacy or about URL, with the title set in onNavigationItemSelected.
        GenericWebViewFragment fragment = GenericWebViewFragment.newInstance(baseModel);

        FragmentTransaction transaction = ((AppCompatActivity) WishMessageApplication.getCurrentActivity()).getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.fade_out, 0, android.R.anim.slide_out_right);
        transaction.add(R.id.fragment_container, fragment, GenericWebViewFragment.class.getName());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void loadBannerAd() {
        AdView mAdView = findViewById(R.id.adView);
        final View adContainer = findViewById(R.id.ad_view_container);
        // The container appears only once an ad has loaded, and is hidden again when the ad fails,
        // closes or sends the user out of the app.
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                // Opening the ad leaves the container as it is.
                super.onAdOpened();
            }
        });
        mAdView.loadAd(adRequest);

    }

    /**
     * Back online after the popup's retry: an empty list is requested again. A list already shown
     * is kept, since a same-sized answer would leave the progress dialog up.
     */
    @Override
    public void isConnectedToNetwork(boolean isConnected) {
        if (isConnected && allCategory.isEmpty()) {
            requestForCategory();
        }
    }
}
