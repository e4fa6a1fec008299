/*
 * Hosts the main screen: a left sliding menu of ItemMenu rows beside a fragment container, with
 * the chosen row deciding which fragment is shown. The rows shown come from a MenuLoader through
 * the loader callbacks. A WorkerHandler on a background looper fetches the menu from the API,
 * stores the header image URL in shared preferences and replaces the stored menu rows. It then
 * hands the chosen item and its index to UiHandler, which sets mMenuPosition and calls
 * openMenuItem on the activity. openMenuItem shows login while no user exists, and otherwise
 * routes the item's action string to a fragment or web view. onObjectsReceived turns request codes
 * sent by fragments into fragment changes.
 */
package com.seldetra;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.seldetra.activity.BaseWorkerActivity;
import com.seldetra.constants.Const;
import com.seldetra.domain.ItemMenu;
import com.seldetra.domain.SearchResult;
import com.seldetra.domain.Symposium;
import com.seldetra.domain.response.ResponseMenu;
import com.seldetra.fragment.BaseFragment;
import com.seldetra.fragment.DocumentsFragment;
import com.seldetra.fragment.FragmentLogin;
import com.seldetra.fragment.FragmentLogout;
import com.seldetra.fragment.MessagesFragment;
import com.seldetra.fragment.MyAgendaFragment;
import com.seldetra.fragment.PresentationFragment;
import com.seldetra.fragment.QaFragment;
import com.seldetra.fragment.ScientificProgramFragment;
import com.seldetra.fragment.SearchResultsFragment;
import com.seldetra.fragment.VotaFragment;
import com.seldetra.fragment.WebFragment;
import com.seldetra.fragment.WebFragmentMap;
import com.seldetra.interfaces.OnBackPressListener;
import com.seldetra.loader.MenuLoader;
import com.seldetra.network.Api;
import com.seldetra.provider.Provider;
import com.seldetra.system.AppContext;
import com.seldetra.system.AppSettings;
import com.seldetra.utils.DomainHelper;
import com.seldetra.utils.UiUtils;
import com.seldetra.utils.Utils;
import com.seldetra.views.ViewMenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class ActivityMain extends BaseWorkerActivity implements LoaderManager.LoaderCallbacks<List<ItemMenu>> {

    /**
     * Backing list for the menu adapter. It is cleared and refilled in onLoadFinished and cleared
     * in onLoaderReset, and its order defines the positions stored in mMenuPosition.
     */
    final List<ItemMenu> mMenu = new ArrayList<>();
    /**
     * Row height in pixels. It starts at Const.DP_48 and is recomputed in onLoadFinished so that
     * all rows share the screen height.
     */
    int mItemHeight;
    private static final String STATE_MENU_POSITION = "menu_position";
    /**
     * Index of the selected menu row. It is saved across recreation, set by row clicks, and set by
     * UiHandler whenever the worker reports a non-negative position.
     */
    int mMenuPosition;
    private RecyclerView mMenuRecyclerView;
    private ImageView mImage;
    private RecyclerView.Adapter adapter;
    /**
     * Read in onLoadFinished for the menu header image URL under MEMORY_IMG_MENU.
     */
    private SharedPreferences memory;

    private SlidingMenu slidingMenu;
    /**
     * Messages sent through this handler run the menu fetch on the worker looper, away from the
     * main thread.
     */
    private WorkerHandler mWorkerHandler;

    public ActivityMain() {
        mItemHeight = Const.DP_48;
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.container;
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_MENU_POSITION, mMenuPosition);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Italian locale is applied before super.onCreate and setContentView, so resources
        // resolved afterwards use it.
        Locale locale = new Locale("it");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.setLocale(locale);
        getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());
        super.onCreate(savedInstanceState);
        // Created before anything calls loadMenu. The UiHandler holds this activity, so worker
        // results come back to it.
        mWorkerHandler = new WorkerHandler(getWorkerLooper(), new UiHandler(this));
        setContentView(R.layout.activity_main);
        // WorkerHandler writes the menu image into the same file.
        memory = getApplicationContext().getSharedPreferences(Constants.APP_DB, Context.MODE_PRIVATE);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        getWindow().setNavigationBarColor(ContextCompat.getColor(getApplicationContext(), R.color.background_main));
        getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.background_main));
        // Restores the selected row after recreation; 0 is passed as the fallback position.
        mMenuPosition = Utils.getInteger(savedInstanceState, STATE_MENU_POSITION, 0);
        // Starts the menu loader, or reconnects to it after a configuration change. Its list
        // arrives in onLoadFinished, which reopens the row at mMenuPosition.
        LoaderManager.getInstance(this).initLoader(R.id.code_menu_loader, null, this);
        // configure the SlidingMenu
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.setFadeEnabled(true);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setBehindWidth(Utils.convertDpToPixel(250));
        slidingMenu.setShadowWidth(Const.DP_8);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        final View v = View.inflate(this, R.layout.menu, null);
        mImage = v.findViewById(R.id.image);
        mMenuRecyclerView = v.findViewById(R.id.nav_menu);
        slidingMenu.setMenu(v);
        settingMenu(mMenuRecyclerView);
        toolbar.setNavigationOnClickListener(button -> slidingMenu.toggle());
        // Without a user the login fragment is shown at once. The worker's loadMenu below also
        // returns early in that case, because it checks the user too.
        if (AppSettings.getInstance().getUser() == null)
            openMenuItem(null);
        // The launching intent's EXTRA_ACTION, if any, lets the worker pick the menu item with
        // that action instead of the first one.
        mWorkerHandler.loadMenu(Utils.getString(getIntent(), Const.EXTRA_ACTION));
    }

    private void settingMenu(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        adapter = new RecyclerView.Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Rows take their size from mItemHeight when created. onLoadFinished clears the
                // recycled pool so rows sized for an older height are not reused.
                return new ViewHolder(UiUtils.applyRecyclerViewParams(new ViewMenuItem(parent.getContext()), mItemHeight));
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
                // The activated state marks the selected row and mirrors the flags set in
                // openMenuItem.
                holder.itemView.setActivated(mMenu.get(position).isActive());
                ((ViewMenuItem) holder.itemView).setText(mMenu.get(position).getTitleEn());
                holder.itemView.setOnClickListener(view -> {
                    // hide the sliding menu when a menu item is clicked
                    mMenuPosition = position;
                    callMenu(null);
                    // and then add the fragment (and replace the old one) corresponding to the clicked item
                    ItemMenu m = position < mMenu.size() ? mMenu.get(position) : null;
                    openMenuItem(m);
                });
            }

            @Override
            public int getItemCount() {
                return mMenu.size();
            }
        };
        recyclerView.setAdapter(adapter);
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Opens the screen for a menu item. With no user it shows the login fragment and leaves menu
     * state untouched. Otherwise it clears every active flag, marks the given item and switches on
     * its action: fixed actions start their fragments, while "map" and any unknown action open the
     * item's link. A link that is empty or not a valid URL opens nothing. If the container already
     * holds the matching web fragment type, that fragment just loads the new URL; otherwise a
     * fresh one is started. With a null item, only the flags are cleared.
     */
    final void openMenuItem(@Nullable ItemMenu itemMenu) {
        String action = "";
        if (AppSettings.getInstance().getUser() == null) {
            startFragmentSimple(FragmentLogin.newInstance(), false);
        } else {
            if (!Utils.isNullOrEmpty(mMenu)) {
                for (ItemMenu m : mMenu) {
                    m.setActive(false);
                }
            }

            if (itemMenu != null) {
                itemMenu.setActive(true);
                action = itemMenu.getAction();
                switch (action) {
                    case "logout":
                        startFragmentSimple(FragmentLogout.newInstance());
                        break;
                    case "messages":
                        startFragmentSimple(MessagesFragment.newInstance());
                        break;
                    case "documents":
                        startFragmentSimple(DocumentsFragment.newInstance());
                        break;
                    case "agenda":
                        startFragmentSimple(MyAgendaFragment.newInstance());
                        break;
                    case "sciprog":
                        startFragmentSimple(ScientificProgramFragment.newInstance());
                        break;
                    case "map":
                    default:
                        String link = itemMenu.getLink();
                        if (!TextUtils.isEmpty(link) && URLUtil.isValidUrl(link)) {
                            if (AppSettings.getInstance().getUser() != null) {
                                link += (link.contains("?") ? "&" : "?") + "id_user_app=" + AppSettings.getInstance().getUser().getUserId();
                            }
                            if (TextUtils.equals("map", action)) {

                                // "map" links get WebFragmentMap and every other link gets
                                // WebFragment, so switching between the two kinds always creates a
                                // new fragment.
                                BaseFragment currentFrg = getFragmentFromContainer();
                                if (currentFrg instanceof WebFragmentMap) {
                                    ((WebFragmentMap) currentFrg).openUrl(link);
                                } else {
                                    popBackStackAll();
                                    startFragmentSimple(WebFragmentMap.newInstance(link), false);
                                }
                            } else {
                                BaseFragment currentFrg = getFragmentFromContainer();
                                if (currentFrg instanceof WebFragment) {
                                    ((WebFragment) currentFrg).openUrl(link);
                                } else {
                                    popBackStackAll();
                                    startFragmentSimple(WebFragment.newInstance(link), false);
                                }
                            }

                        }
                }
            }
            // Redraws the rows so their activated state matches the flags just changed.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Use this method to hide/show the menu
     */
    public void callMenu(View view) {
        slidingMenu.toggle();
    }

    /**
     * Back is consumed in this order: an open menu closes first, then the current fragment may
     * handle it (a true return stops here), then the back stack pops, and only on an empty stack
     * does the activity's default run.
     */
    @Override
    public void onBackPressed() {
        //if the menu is opened close the menu
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            BaseFragment fragment = getFragmentFromContainer();
            if (fragment instanceof OnBackPressListener && ((OnBackPressListener) fragment).onBackPressed()) {
                return;
            }
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else {
                super.onBackPressed();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();


    }

    @NonNull
    @Override
    public Loader<List<ItemMenu>> onCreateLoader(int id, Bundle args) {
        return new MenuLoader();
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<ItemMenu>> loader, List<ItemMenu> data) {
        mMenu.clear();

        // Loads the header image from the URL the worker saved, using an empty string when none is
        // saved; on failure the image shows a transparent colour.
        Glide.with(this)
                .load(memory.getString(Constants.MEMORY_IMG_MENU, ""))
                .error(R.color.transparent)
                .into(mImage);


        // With a null or empty list, mMenu stays empty and mItemHeight keeps its previous value.
        if (!Utils.isNullOrEmpty(data)) {
            // Splits the display height, minus the status bar and 140dp, evenly between the rows.
            // For example, with a 1920px display, a 72px status bar and 140dp equal to 420px,
            // seven items give (1920 − 72 − 420) / 7 = 204px per row.
            mItemHeight = (int) ((UiUtils.getDisplaySize(this).y - (float) UiUtils.getStatusBarHeight(this) -
                    Utils.convertDpToPixel(140)) / data.size());
            mMenuRecyclerView.getRecycledViewPool().clear();
            mMenu.addAll(data);
        }

        // load the previous selected item
        if (mMenuPosition >= 0 && mMenuPosition < mMenu.size()) {
            for (ItemMenu m : mMenu) {
                m.setActive(false);
            }
            mMenu.get(mMenuPosition).setActive(true);
            openMenuItem(mMenu.get(mMenuPosition));
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Handles request codes sent by fragments. For a sent question it goes back first and shows
     * the thank-you dialog only when the first object is true, with false as the default. The
     * three symposium codes push their fragment only when a Symposium is present. After login it
     * reruns the menu fetch with no action, so the first item gets picked. Unknown codes go to the
     * base activity.
     */
    @Override
    public void onObjectsReceived(int requestCode, Object... objects) {
        switch (requestCode) {
            case R.id.code_send_quesion:
                onBackPressed();
                if (Utils.getFromArray(objects, 0, false)) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.thank_you)
                            .setMessage(R.string.Your_question_was_sent)
                            .setPositiveButton(R.string.close, null)
                            .create()
                            .show();
                }
                break;
            case R.id.code_start_vota:
                Symposium s = Utils.getFromArray(objects, 0);
                if (s != null) {
                    startFragmentSimple(VotaFragment.newInstance(s), true);
                }
                break;
            case R.id.code_start_qa:
                Symposium s1 = Utils.getFromArray(objects, 0);
                if (s1 != null) {
                    startFragmentSimple(QaFragment.newInstance(s1), true);

                }
                break;
            case R.id.code_symposium_clicked:
                Symposium s2 = Utils.getFromArray(objects, 0);
                if (s2 != null) {
                    startFragmentSimple(PresentationFragment.newInstance(s2), true);
                }
                break;
            case R.id.code_popbackstack:
                onBackPressed();
                break;
            case R.id.code_logged_in:
                mWorkerHandler.loadMenu(null);
                break;
            case R.id.code_search:
                SearchResult searchResult = Utils.getFromArray(objects, 0);
                if (searchResult != null) {
                    showMessage(searchResult.toString());
                    startFragmentSimple(SearchResultsFragment.newInstance(searchResult));
                }
                break;
            default:
                super.onObjectsReceived(requestCode, objects);
        }

    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<ItemMenu>> loader) {
        // Drops the loader's items so the list holds none of the reset loader's data.
        mMenu.clear();
    }

    /**
     * Runs menu fetches on the looper it was built with. loadMenu posts a message carrying the
     * optional action, and onHandleMessage performs the blocking request and reports back through
     * the UiHandler.
     */
    private static final class WorkerHandler extends com.seldetra.utils.worker.WorkerHandler<UiHandler> {
        private static final int WHAT_LOAD_MENU = 0;


        WorkerHandler(@NonNull Looper looper, @NonNull UiHandler uiHandler) {
            super(looper, uiHandler);
        }

        void loadMenu(@Nullable String action) {
            sendMessage(obtainMessage(WHAT_LOAD_MENU, action));
        }

        @Override
        protected void onHandleMessage(Message msg, @NonNull UiHandler uiHandler) throws Exception {
            switch (msg.what) {
                case WHAT_LOAD_MENU:

                    // Returns without posting to the UI, so no item is reopened while logged out.
                    if (AppSettings.getInstance().getUser() == null)
                        return;
                    String action = (String) msg.obj;
                    ItemMenu menuItem = null;
                    int position = -1;
                    // The blocking execute() call runs on the worker looper, not the main thread.
                    Response<ResponseMenu> response = Api.createService(Api.Common.class).getMenu().execute();
                    if (response != null) {

                        final ResponseMenu body = response.body();
                        if (body != null) {

                            SharedPreferences settings = AppContext.getApplicationContext().getSharedPreferences(Constants.APP_DB, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            // The image URL is saved from any non-null body, even one whose menu
                            // list is empty.
                            editor.putString(Constants.MEMORY_IMG_MENU, body.getImgMenu());
                            editor.apply();

                            // The stored menu rows are replaced only when the response has items,
                            // so an empty list keeps the previous rows.
                            if (!Utils.isNullOrEmpty(body.getMenus())) {
                                DomainHelper.delete(Provider.CONTENT_MENU);
                                DomainHelper.insert(Provider.CONTENT_MENU, body.getMenus());
                            }
                            // Matches the action without regard to case, so "MAP" matches "map",
                            // and the first match wins. With no match, the first menu entry is
                            // used instead.
                            if (!TextUtils.isEmpty(action)) {
                                for (ItemMenu item : body.getMenus()) {
                                    if (action.equalsIgnoreCase(item.getAction())) {
                                        menuItem = item;
                                        break;
                                    }
                                }
                            }
                            if (menuItem == null && !body.getMenus().isEmpty()) {
                                menuItem = body.getMenus().get(0);

                            }
                            // Gives -1 when menuItem is still null.
                            position = body.getMenus().indexOf(menuItem);
                        }
                    }

                    // Also sent when the response or its body is null, with a null item and -1.
                    // The UI side then keeps its position and only clears the active flags.
                    uiHandler.openMenuItem(menuItem, position);
                    break;
            }
        }

    }

    /**
     * Carries worker results back to the activity it was built with and runs openMenuItem there.
     */
    private static final class UiHandler extends com.seldetra.utils.worker.UiHandler<ActivityMain> {
        private static final int WHAT_OPEN_MENU_ITEM = 0;


        UiHandler(@NonNull ActivityMain activity) {
            super(activity);
        }


        void openMenuItem(@Nullable ItemMenu menuItem, int position) {
            // The position travels in arg1 and the item in obj.
            sendMessage(obtainMessage(WHAT_OPEN_MENU_ITEM, position, 0, menuItem));
        }

        @Override
        protected void onHandleMessage(Message msg, @NonNull ActivityMain activity) {
            switch (msg.what) {
                case WHAT_OPEN_MENU_ITEM:
                    // A negative position means no item was found, so the current selection index
                    // is kept.
                    if (msg.arg1 >= 0) activity.mMenuPosition = msg.arg1;
                    activity.openMenuItem(Utils.cast(msg.obj));
                    break;
            }
        }
    }
}
