package com.seldetra.network;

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
    private static final ConcurrentHashMap<Class, Object> sServices = new ConcurrentHashMap<>();

    public static <S> S createService(final Class<S> serviceClass) {
        if (!sServices.containsKey(serviceClass)) {
            sServices.putIfAbsent(serviceClass, AppContext.getRetrofit().create(serviceClass));
        }
        return (S) sServices.get(serviceClass);
    }

    public interface Common {
        @GET
        Call<ResponseBody> downloadFile(@Url String url);

        @FormUrlEncoded
        @POST("index.php?controller=api&getAppUser=1")
        Call<ResponseUser> login(@Field("username") String login, @Field("password") String password);

        @GET("index.php?controller=api&getSimpoDate=1")
        Call<ResponseSympoList> getSimpoList(@Query("dataman") String manifesto);

        @GET("index.php?controller=api&getSimpo=1")
        Call<ResponseDate> getDates();

        @GET("index.php?controller=api&getDoc=1")
        Call<ResponseDocuments> getDocuments();

        @GET("index.php?controller=api&getPres=1")
        Call<ResponsePresentation> getPresentationList(@Query("sympoId") int sympoId);

        @GET("index.php?controller=api&getMessages=1")
        Call<ResponseMessages> getMessages(@Query("lastid") int lastId);

        @GET("index.php?controller=api&getMenu=1")
        Call<ResponseMenu> getMenu();

        @GET("index.php?controller=api&getVotingApi=1")
        Call<ResponseVota> getVota(@Query("sympoId") int sympoId);

        @GET("index.php?controller=api&getSpeakerSearch=1")
        Call<SearchResult[]> getSearchResults();
        @GET
        Call<SearchResult[]> getSearchResultsTest(@Url String url);

        @GET("index.php?controller=api&setQa=1")
        Call<ServerResponse> sendQuestion(@Query("sympoId") int sympoId, @Query("message") String message);

        @GET("index.php?controller=api&setRating=1")
        Call<ServerResponse> setRating(@Query("presid") int pres, @Query("rating") int rate);

        @GET("index.php?controller=api&setRatingComment=1")
        Call<ServerResponse> setComment(@Query("presid") int pres, @Query("comment") String comment);

        @GET("index.php?controller=api&setVoting=1")
        Call<ServerResponse> sendVota(@Query("sympoId") int sympoId, @Query("roomId") int roomId, @Query("answerId") int answerId, @Query("vote") String votingId);
    }
}
