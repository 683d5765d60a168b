/*
 * Runs a search screen. Typed text of three or more characters waits out a one-second debounce in
 * a Handler and then goes to a Presenter. Results come back through loadDataSuccess and are
 * appended to both searchList and the adapter. An empty query shows the recently opened posts
 * instead; these are kept as a Stack persisted under "recent_search" through ObjectSaveHelper.
 * Tapping a post moves it to the top of that stack and opens a MessagesFragment on the back stack,
 * and a back-stack listener hides the toolbar and ad container while a fragment is shown. onCreate
 * must run getData, initDataStructure, initMVP and initView in that order, because initSearchView
 * may call doSearch, which touches progressBar, adapter and searchList.
 */
package com.pelnelix.wishesmsg;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnelix.wishesmsg.adapter.ItemSelectionListener;
import com.pelnelix.wishesmsg.adapter.SearchListAdapter;
import com.pelnelix.wishesmsg.fragment.MessagesFragment;
import com.pelnelix.wishesmsg.model.Post;
import com.pelnelix.wishesmsg.model.VGException;
import com.pelnelix.wishesmsg.presenter.Presenter;
import com.pelnelix.wishesmsg.repository.WMContract;
import com.pelnelix.wishesmsg.repository.WMRepository;
import com.pelnelix.wishesmsg.utils.Constant;
import com.pelnelix.wishesmsg.utils.CustomLinearLayoutManager;
import com.pelnelix.wishesmsg.utils.InternetAwareActivity;
import com.pelnelix.wishesmsg.utils.NetworkStateListener;
import com.pelnelix.wishesmsg.utils.ObjectSaveHelper;
import com.pelnelix.wishesmsg.utils.VerticalSpaceItemDecorationForAd;

import java.util.ArrayList;
import java.util.Stack;

public class SearchActivity extends AppCompatActivity implements WMContract.BaseView, NetworkStateListener,
        InternetAwareActivity {
    /**
     * Mirrors the items currently in the adapter so they can be saved in onSaveInstanceState;
     * initView makes it non-null when nothing was restored.
     */
    @Nullable
    private ArrayList<Post> searchList;
    /**
     * The top of the stack is the most recently opened post; most uses reload it from storage
     * rather than trusting this field, since doSearch empties it by popping.
     */
    @Nullable
    private Stack<Post> recentSearch;

    /**
     * Last text passed to doSearch. loadDataSuccess also reads it to drop late results once the
     * field has been cleared; it can be null after a restore that had no saved key.
     */
    private String searchKey = "";
    private SearchView searchView;
    private ProgressBar progressBar;

    private String EXTRA_SEARCH_KEY = "search_key";
    private String EXTRA_SEARCH_LIST = "search_list";

    private SearchListAdapter adapter;
    /**
     * Value in dp, converted to pixels for the list's bottom spacing.
     */
    private int bottomPadding = 100;
    private Presenter presenter;
    /**
     * Debounce window in milliseconds: a request is sent only after the text has been unchanged
     * this long.
     */
    private final int SERVER_CALL_DELAY = 1000;
    /**
     * Created during field initialisation, so it is bound to the main thread's looper; each
     * message carries the query in obj and the page number in arg1.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String query = (String) msg.obj;
            int pageIndex = msg.arg1;

            Log.d("Search", "query:" + query);

            // doSearch hides the bar, so it is shown here only once a request is actually sent;
            // results are asked for 10 per page.
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }

            //request search results from the server
            presenter.requestForSearch(query, pageIndex, 10);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        getData(savedInstanceState);
        initDataStructure();
        initMVP();
        initView();
        loadFragmentLifeCycleListener();
    }

    /**
     * Replaces whatever stack is held with the persisted one, falling back to an empty stack when
     * nothing was stored.
     */
    private void initDataStructure() {
        if (recentSearch != null && !recentSearch.empty()) {
            recentSearch.clear();
        }

        recentSearch = (Stack<Post>) ObjectSaveHelper.getInstance().loadObject("recent_search");

        if (recentSearch == null) {
            recentSearch = new Stack<Post>();
        }
    }

    /**
     * Back online after the popup's retry: the current query is searched again.
     */
    @Override
    public void isConnectedToNetwork(boolean connected) {
        if (connected) {
            doSearch(searchKey);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning to the screen offline shows the popup again.
        if (!WishMessageApplication.isInternetAvailable()) {
            WishMessageApplication.showNoInternetPopUp(SearchActivity.this);
        }
    }

    /**
     * onSaveInstanceState writes only non-empty values, so either field may come back null here.
     */
    private void getData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            searchList = (ArrayList<Post>) savedInstanceState.getSerializable(EXTRA_SEARCH_LIST);
            searchKey = savedInstanceState.getString(EXTRA_SEARCH_KEY);
            Log.d("SearchActivity", "getData:" + searchList + " searchKey " + searchKey);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The exit animation is overridden only when the activity is really closing, not when it
        // is merely paused.
        if (isFinishing()) {
            overridePendingTransition(0, android.R.anim.slide_out_right);
        }
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.search_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // After recreation with a MessagesFragment still on the back stack, the toolbar must stay
        // hidden to match the listener's state.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();
        }

        progressBar = findViewById(R.id.searchPB);

        RecyclerView recyclerView = findViewById(R.id.search_recycleView);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new VerticalSpaceItemDecorationForAd(1,
                (int) Constant.pxFromDp(getAppContext(), 10),
                (int) Constant.pxFromDp(getAppContext(), bottomPadding)));

        adapter = new SearchListAdapter(new ItemSelectionListener() {
            @Override
            public void onItemClicked(Object object) {
                // Keeps at most 5 recent posts with no duplicate ids. Example: stack A,B,C,D,E (E
                // on top), tap C: C is removed, giving size 4, then pushed, giving A,B,D,E,C. Tap
                // a new post F on A,B,C,D,E: the bottom entry A is dropped before the push. The
                // loop breaks right after remove so iteration does not continue over the changed
                // stack.
                if (object != null && object instanceof Post) {
                    Post post = (Post) object;
                    recentSearch = (Stack<Post>) ObjectSaveHelper.getInstance().loadObject("recent_search");
                    if (recentSearch != null) {
                        Log.d("SearchActivity", "StackSize:" + recentSearch.size());
                        for (Post post1 : recentSearch) {
                            if (post1.getId() == post.getId()) {
                                recentSearch.remove(post1);
                                break;
                            }
                        }

                        if (recentSearch.size() == 5) {
                            recentSearch.remove(recentSearch.firstElement());
                        }

                        Log.d("SearchActivity", "StackSize after:" + recentSearch.size());
                    } else {
                        recentSearch = new Stack<>();
                    }
                    recentSearch.push(post);
                    ObjectSaveHelper.getInstance().saveObject("recent_search", recentSearch);
                    startMessageListFragment(post);
                }
                // Runs for every click, so the search field loses focus even when the item is not
                // a Post.
                searchView.clearFocus();
            }
        });

        recyclerView.setAdapter(adapter);

        // A restored list is shown as is, without a new server request.
        if (searchList != null && !searchList.isEmpty()) {
            adapter.addItems(searchList);
        } else {
            searchList = new ArrayList<>();
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Starting a drag takes focus away from the search field so the list can be read.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    searchView.clearFocus();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

            }
        });

        initSearchView();

        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadFragmentLifeCycleListener() {
        // Toolbar and ad container follow the back stack: visible only when no MessagesFragment is
        // stacked on top.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Log.d("Search", "getBackStackEntryCount:" + getSupportFragmentManager().getBackStackEntryCount());
                Toolbar toolbar = findViewById(R.id.search_toolbar);
                setSupportActionBar(toolbar);
                toolbar.setTitle("");
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    getSupportActionBar().show();
                    showHideAd(true);
                } else {
                    showHideAd(false);
                    getSupportActionBar().hide();
                }
            }
        });
    }

    private void initMVP() {
        presenter = new Presenter(WMRepository.getRepository(), this);
    }

    /**
     * Empty queries are ignored. When offline, the popup is shown instead, and on reconnect
     * isConnectedToNetwork reruns the search.
     */
    private synchronized void requestForSearch(String query, int pageIndex) {
        if (TextUtils.isEmpty(query)) {
            return;
        }

        if (WishMessageApplication.isInternetAvailable()) {
            Message msg = new Message();
            msg.arg1 = pageIndex;
            msg.obj = query;

            // debounce: only the latest query is sent after the delay
            handler.removeCallbacksAndMessages(null);
            // Page 1 is the only page doSearch requests.
            handler.sendMessageDelayed(msg, SERVER_CALL_DELAY);
        } else {
            WishMessageApplication.showNoInternetPopUp(this);
        }
    }

    /**
     * Adds the fragment on top of the list rather than replacing it, and puts it on the back stack
     * so Back removes it and fires the back-stack listener. The animations are: enter slides in,
     * exit fades, pop-enter has none, pop-exit slides out.
     */
    private void startMessageListFragment(Post post) {
        MessagesFragment messagesFragment = MessagesFragment.newInstance(post);
        FragmentTransaction fragmentTransaction =
                ((AppCompatActivity) WishMessageApplication.getCurrentActivity()).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(
                android.R.anim.slide_in_left,
                android.R.anim.fade_out,
                0,
                android.R.anim.slide_out_right
        );
        fragmentTransaction.add(R.id.fragment_container, messagesFragment, MessagesFragment.class.getName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void initSearchView() {
        searchView = findViewById(R.id.all_searchView);
        // Opens the search field expanded instead of as an icon.
        searchView.onActionViewExpanded();

        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            searchView.clearFocus();
        }
        // The query listener is not registered yet, so restoring the key shows the text without
        // starting a request; the restored list is kept. With no key, the recent posts are listed.
        if (!TextUtils.isEmpty(searchKey)) {
            searchView.setQuery(searchKey, false);
        } else {
            searchView.setQueryHint(getResources().getString(R.string.search_hint));
            doSearch(searchKey);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                doSearch(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                doSearch(query);
                return true;
            }
        });

        // The close button is looked up by the framework's resource id; if the lookup yields
        // nothing, the listener call throws and is caught below.
        try {
            int searchCloseId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView searchCloseIcon = searchView.findViewById(searchCloseId);
            searchCloseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting an empty query reaches onQueryTextChange, which runs doSearch("")
                    // and so brings back the recent list.
                    searchView.setQuery("", false);
                    searchView.clearFocus();
                }
            });
        } catch (Exception e) {
            // close button not found
            Log.d(SearchActivity.class.getName(), "" + e.toString());
        }
    }

    /**
     * Picks one of three cases by key length. An empty key lists recent posts, most recent first,
     * by popping the loaded stack. A key of 3 or more characters clears the list and schedules
     * page 1; for example, "bir" is sent after one quiet second. A 1–2 character key only cancels
     * a pending request and leaves the current list.
     */
    private void doSearch(String key) {
        this.searchKey = key;
        progressBar.setVisibility(View.GONE);
        if (TextUtils.isEmpty(searchKey)) {
            searchList.clear();
            adapter.clearItems();

            //load recent searches
            recentSearch = (Stack<Post>) ObjectSaveHelper.getInstance().loadObject("recent_search");
            if (recentSearch != null && !recentSearch.empty()) {
                Log.d("SearchActivity", "StackSize doSearch:" + recentSearch.size());
                while (!recentSearch.isEmpty()) {
                    Post post = recentSearch.pop();
                    adapter.addItem(post);
                    searchList.add(post);
                }
            }

        } else if (searchKey.length() >= 3) {
            adapter.clearItems();
            searchList.clear();
            requestForSearch(searchKey, 1);
        } else {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void loadDataSuccess(int requestCode, Object data) {
        // Only responses with request code 5 are handled. Adapter changes go through runOnUiThread
        // so they happen on the main thread whatever thread delivers the result.
        if (requestCode == 5) {
            final ArrayList<Post> arrayList = (ArrayList<Post>) data;
            searchList.addAll(arrayList);
            runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(searchKey)) {
                        adapter.clearItems();
                    } else {
                        adapter.addItems(arrayList);
                    }
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only non-empty values are stored, which is why getData must accept nulls.
        if (!searchList.isEmpty()) {
            outState.putSerializable(EXTRA_SEARCH_LIST, searchList);
        }

        if (!TextUtils.isEmpty(searchKey)) {
            outState.putString(EXTRA_SEARCH_KEY, searchKey);
        }
    }

    @Override
    public void onError(VGException exception) {
        runOnUiThread(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending debounced message so no request is sent after the presenter is
        // disposed.
        handler.removeCallbacksAndMessages(null);
        presenter.dispose();
    }

    @Override
    public Activity getAppContext() {
        return this;
    }

    private void showHideAd(boolean show) {
        if (show) {
            findViewById(R.id.ad_view_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ad_view_container).setVisibility(View.GONE);
        }
    }
}
