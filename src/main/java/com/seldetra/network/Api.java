/*
 * Declares the HTTP endpoints the app calls through Retrofit and caches one service proxy per
 * interface class. createService builds a proxy from the Retrofit instance held by AppContext the
 * first time a class is requested, then returns the cached one. Common's methods each return a
 * Retrofit Call that the caller still has to execute or enqueue. Most paths come from
 * ConstantsApi, while the two @Url methods take the whole address at call time.
 */
package com.seldetra.network;

import com.seldetra.constants.ConstantsApi;
import com.seldetra.domain.SearchResult;
import com.seldetra.domain.response.ResponseDate;
import com.seldetra.domain.response.ResponseDocuments;
import com.seldetra.domain.response.ResponseMenu;
import com.seldetra.domain.response.ResponseMessages;
import com.seldetra.domain.response.ResponsePresentation;
import com.seldetra.domain.response.ResponseSympoList;
import com.seldetra.domain.response.ResponseUser;
import com.seldetra.domain.response.ResponseVota;
import com.seldetra.domain.response.ServerResponse;
import com.seldetra.system.AppContext;

import java.util.concurrent.ConcurrentHashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public final class Api {
    /**
     * Keyed by service interface and shared by all threads, so every caller of one interface gets
     * the same proxy.
     */
    private static final ConcurrentHashMap<Class, Object> sServices = new ConcurrentHashMap<>();

    public static <S> S createService(final Class<S> serviceClass) {
        // Two threads can both pass this check and build a proxy, but putIfAbsent keeps only the
        // first and get returns that stored one to both.
        if (!sServices.containsKey(serviceClass)) {
            sServices.putIfAbsent(serviceClass, AppContext.getRetrofit().create(serviceClass));
        }
        // The unchecked cast holds because the value under serviceClass was created from that same
        // class.
        return (S) sServices.get(serviceClass);
    }

    public interface Common {
        @GET
        Call<ResponseBody> downloadFile(@Url String url);

        /**
         * Sends the credentials as the form fields username and password in a URL-encoded POST
         * body.
         */
        @FormUrlEncoded
        @POST(ConstantsApi.Url.LOGIN)
        Call<ResponseUser> login(@Field("username") String login, @Field("password") String password);

        @GET(ConstantsApi.Url.SYMPOSIUM_LIST)
        Call<ResponseSympoList> getSimpoList(@Query("dataman") String date);

        @GET(ConstantsApi.Url.DATE)
        Call<ResponseDate> getDates();

        @GET(ConstantsApi.Url.GET_DOCUMENTS)
        Call<ResponseDocuments> getDocuments();

        @GET(ConstantsApi.Url.PRESENTATION_LIST)
        Call<ResponsePresentation> getPresentationList(@Query("sympoId") int sympoId);

        @GET(ConstantsApi.Url.MESSAGES)
        Call<ResponseMessages> getMessages(@Query("lastid") int lastId);

        @GET(ConstantsApi.Url.MENU)
        Call<ResponseMenu> getMenu();

        @GET(ConstantsApi.Url.GET_VOTA)
        Call<ResponseVota> getVota(@Query("sympoId") int sympoId);

        @GET(ConstantsApi.Url.SEARCH)
        Call<SearchResult[]> getSearchResults();
        @GET
        Call<SearchResult[]> getSearchResultsTest(@Url String url);

        /**
         * The question text travels as a query parameter of a GET, so Retrofit URL-encodes it into
         * the address.
         */
        @GET(ConstantsApi.Url.SEND_QUESTION)
        Call<ServerResponse> sendQuestion(@Query("sympoId") int sympoId, @Query("message") String message);

        @GET(ConstantsApi.Url.SET_RATING)
        Call<ServerResponse> setRating(@Query("presid") int pres, @Query("rating") int rate);

        @GET(ConstantsApi.Url.SET_COMMENT)
        Call<ServerResponse> setComment(@Query("presid") int pres, @Query("comment") String comment);

        @GET(ConstantsApi.Url.SEND_VOTA)
        Call<ServerResponse> sendVota(@Query("sympoId") int sympoId, @Query("roomId") int roomId, @Query("answerId") int answerId, @Query("vote") String vote);
    }
}
