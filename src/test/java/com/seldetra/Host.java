package com.seldetra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.collection.SimpleArrayMap;
import androidx.core.app.JobIntentService;
import androidx.core.content.FileProvider;

import com.octo.android.robospice.UncachedSpiceService;
import com.seldetra.fragment.BaseFragment;
import com.seldetra.network.Api;
import com.seldetra.provider.DatabaseHelper;
import com.seldetra.system.App;
import com.seldetra.system.AppContext;
import com.seldetra.system.AppSettings;
import com.seldetra.utils.Utils;
import com.seldetra.utils.thread_manager.manager.BaseThreadPoolManager;
import com.seldetra.utils.thread_manager.manager.DbThreadPoolManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubs.server.ConferenceApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, shared by the start and the tests: the conference API stand-in on a loopback port
 * with the app pointed at it, ActivityMain launched from the manifest's launcher entry, the main
 * looper run until the app's background work has settled, and the texts the screen shows.
 */
public final class Host {

    private static ConferenceApiServer sServer;

    private Host() {
    }

    /** Starts the stand-in once and points the app at it through the seldetra.api.url setting. */
    public static synchronized ConferenceApiServer server() {
        if (sServer == null) {
            try {
                sServer = ConferenceApiServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("seldetra.api.url", sServer.url());
        }
        return sServer;
    }

    public static ActivityController<? extends Activity> launch() {
        return launch(null);
    }

    /** Launches the manifest's launcher activity, with the given extra action when not null. */
    public static ActivityController<? extends Activity> launch(String action) {
        server();
        Context context = RuntimeEnvironment.getApplication();
        bindSpiceService(context);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (action != null) {
            intent.putExtra("EXTRA_ACTION", action);
        }
        try {
            Class<? extends Activity> launcher =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
            settle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Points the app at another base URL: it builds its Retrofit services once per process from seldetra.api.url. */
    public static void pointAppAt(String url) {
        server();
        System.setProperty("seldetra.api.url", url);
        try {
            clearStatic(AppContext.class, "sRetrofit");
            Field services = Api.class.getDeclaredField("sServices");
            services.setAccessible(true);
            ((Map<?, ?>) services.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drops what the app's process keeps in static fields, as the end of its process would. */
    public static void endProcess() {
        try {
            awaitBackgroundWork();
            DatabaseHelper.getInstance(null).close();
            clearStatic(DatabaseHelper.class, "sInstance");
            clearStatic(AppSettings.class, "sInstance");
            Field showed = App.class.getDeclaredField("SHOWED");
            showed.setAccessible(true);
            ((Set<?>) showed.get(null)).clear();
            Field asked = BaseFragment.class.getDeclaredField("PERMISSIONS_ASKED_BEFORE");
            asked.setAccessible(true);
            ((SimpleArrayMap<?, ?>) asked.get(null)).clear();
            // FileProvider keeps the folders it resolved, which are this process's (this test's) own.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            // JobIntentService keeps each service's enqueuer, with this process's JobScheduler.
            Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            enqueuers.setAccessible(true);
            ((Map<?, ?>) enqueuers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // A test that pointed the app elsewhere leaves the next one at the stand-in.
        if (sServer != null) {
            pointAppAt(sServer.url());
        }
    }

    /**
     * Waits, without running the main looper, until no request is on its way and the app's database
     * threads are idle: a write still running when the database helper is dropped would hold its lock.
     */
    private static void awaitBackgroundWork() throws ReflectiveOperationException {
        Field executor = BaseThreadPoolManager.class.getDeclaredField("mExecutorService");
        executor.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor.get(DbThreadPoolManager.getInstance());
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 10 && System.currentTimeMillis() < end) {
            boolean idle = AppContext.getHttpClient().dispatcher().runningCallsCount() == 0
                    && pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            try {
                Utils.EXECUTOR_SINGLE.submit(() -> { }).get();
                Thread.sleep(20);
            } catch (InterruptedException | ExecutionException e) {
                throw new IllegalStateException(e);
            }
            quiet = idle ? quiet + 1 : 0;
        }
    }

    private static void clearStatic(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Android binds a started service's binder; Robolectric hands on the one it is given. */
    private static void bindSpiceService(Context context) {
        Intent intent = new Intent(context, UncachedSpiceService.class);
        UncachedSpiceService service = Robolectric.buildService(UncachedSpiceService.class, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                intent.getComponent(), service.onBind(intent));
    }

    /**
     * Runs the main looper, its clock moving 50 ms a step, until nothing has reached it for a while
     * and no request is on its way (network, worker and loader threads post back to it).
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (quiet < 15 && System.currentTimeMillis() < end) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle()
                    && AppContext.getHttpClient().dispatcher().runningCallsCount() == 0;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The texts the screen shows, top to bottom; an empty field shows its hint. */
    public static List<String> visibleTexts(Activity activity) {
        List<TextView> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        List<String> texts = new ArrayList<>();
        views.sort(Comparator.comparingInt(Host::top));
        for (TextView view : views) {
            CharSequence text = view.getText();
            if (text.length() == 0 && view instanceof EditText && view.getHint() != null) {
                text = view.getHint();
            }
            if (text.length() > 0) {
                texts.add(text.toString());
            }
        }
        return texts;
    }

    /** Settles until the condition holds: the app's threads may answer after a quiet spell. */
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) {
            settle();
        }
        assertTrue("still waiting", condition.getAsBoolean());
    }

    /** The shown text view, below the given view, whose text is the given one; null when none. */
    public static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A tap on a view reaches the first view up its parents that handles clicks, as a finger's would. */
    public static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /** Types the user's name and password into the login screen and presses login. */
    public static void login(Activity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
        settle();
    }

    private static int top(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    private static void collect(View view, List<TextView> into) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            into.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), into);
            }
        }
    }
}
