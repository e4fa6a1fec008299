package com.seldetra.system;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.seldetra.constants.ConstantsApi;
import com.seldetra.domain.response.ResponseMenu;
import com.seldetra.domain.response.ResponseUser;
import com.seldetra.domain.response.ResponseVota;
import com.seldetra.network.LoggingInterceptor;
import com.seldetra.network.MenuSerializer;
import com.seldetra.network.UserSerializer;
import com.seldetra.network.VotaSerializer;
import com.seldetra.utils.Log;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Application-wide access to the context and to the shared Gson, OkHttp and Retrofit instances,
 * which are built on first use. App calls init before anything else runs.
 */
public final class AppContext {

    /**
     * System property that overrides the API base url, for example to point at a local server.
     */
    private static final String PROPERTY_API_URL = "seldetra.api.url";

    private static volatile Context sContext;
    private static volatile Gson sGson;
    private static volatile OkHttpClient sHttpClient;
    private static volatile Retrofit sRetrofit;

    private AppContext() {
    }

    /**
     * Keeps the application context; during Application.attachBaseContext that is not available
     * yet, so the given context itself is kept.
     */
    public static void init(@NonNull Context context) {
        final Context applicationContext = context.getApplicationContext();
        sContext = applicationContext != null ? applicationContext : context;
    }

    @NonNull
    public static Context getApplicationContext() {
        return sContext;
    }

    @NonNull
    public static ContentResolver getContentResolver() {
        return sContext.getContentResolver();
    }

    @NonNull
    public static String getString(@StringRes int resId) {
        return sContext.getString(resId);
    }

    public static int getDisplayWidth() {
        return sContext.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Folder for downloaded documents: the app's external Documents folder, or its internal files
     * folder when external storage is not available. Created if missing.
     */
    @NonNull
    public static File getDocumentsDir() {
        File dir = sContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (dir == null) {
            dir = new File(sContext.getFilesDir(), "documents");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            Log.LOG.toLog("Cannot create " + dir);
        }
        return dir;
    }

    //region Network

    @NonNull
    public static Gson getGson() {
        if (sGson == null) {
            synchronized (AppContext.class) {
                if (sGson == null) {
                    sGson = new GsonBuilder()
                            .registerTypeAdapter(ResponseMenu.class, new MenuSerializer())
                            .registerTypeAdapter(ResponseUser.class, new UserSerializer())
                            .registerTypeAdapter(ResponseVota.class, new VotaSerializer())
                            .create();
                }
            }
        }
        return sGson;
    }

    @NonNull
    public static OkHttpClient getHttpClient() {
        if (sHttpClient == null) {
            synchronized (AppContext.class) {
                if (sHttpClient == null) {
                    sHttpClient = new OkHttpClient.Builder()
                            .addInterceptor(new LoggingInterceptor())
                            .connectTimeout(ConstantsApi.DEFAULT_CONNECT_TIMEOUT, ConstantsApi.DEFAULT_TIMEOUT_UNIT)
                            .readTimeout(ConstantsApi.DEFAULT_READ_TIMEOUT, ConstantsApi.DEFAULT_TIMEOUT_UNIT)
                            .writeTimeout(ConstantsApi.DEFAULT_WRITE_TIMEOUT, ConstantsApi.DEFAULT_TIMEOUT_UNIT)
                            .build();
                }
            }
        }
        return sHttpClient;
    }

    /**
     * Base url from the seldetra.api.url system property, else ConstantsApi.Url.API_URL.
     * enqueue() callbacks are posted to the main looper, as they touch views.
     */
    @NonNull
    public static Retrofit getRetrofit() {
        if (sRetrofit == null) {
            synchronized (AppContext.class) {
                if (sRetrofit == null) {
                    String baseUrl = System.getProperty(PROPERTY_API_URL, ConstantsApi.Url.API_URL);
                    if (!baseUrl.endsWith("/")) {
                        baseUrl += "/";
                    }
                    final Handler mainHandler = new Handler(Looper.getMainLooper());
                    sRetrofit = new Retrofit.Builder()
                            .baseUrl(baseUrl)
                            .client(getHttpClient())
                            .addConverterFactory(GsonConverterFactory.create(getGson()))
                            .callbackExecutor(mainHandler::post)
                            .build();
                }
            }
        }
        return sRetrofit;
    }

    @Nullable
    @SuppressWarnings("deprecation")
    private static NetworkInfo getActiveNetworkInfo() {
        final ConnectivityManager manager = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected() {
        final NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @SuppressWarnings("deprecation")
    public static boolean isConnectedToWifi() {
        final NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Network requests are worth trying whenever some network is connected.
     */
    public static boolean canDoNetworkOperation() {
        return isNetworkConnected();
    }

    //endregion
}
