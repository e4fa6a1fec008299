/*
 * Gson deserializer that builds a ResponseUser from a JSON object holding its users in the APPUSER
 * array. Only the first element is mapped to a User, and any others are ignored. A missing or
 * empty array leaves the user unset.
 */
package com.seldetra.network;

import com.seldetra.domain.User;
import com.seldetra.domain.response.ResponseUser;
import com.seldetra.system.AppContext;
import com.seldetra.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class UserSerializer implements JsonDeserializer<ResponseUser> {
    @Override
    public ResponseUser deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jsonObject = Utils.getJsonObject(json);
        final ResponseUser response = new ResponseUser();
        final JsonArray appUsers = Utils.getJsonArray(jsonObject, "APPUSER");
        if (appUsers != null && appUsers.size() > 0) {
            // Maps the User with the app's shared Gson instance instead of the supplied context,
            // so User parsing follows that instance's registered adapters.
            response.setUser(AppContext.getGson().fromJson(appUsers.get(0), User.class));
        }
        return response;
    }
}
