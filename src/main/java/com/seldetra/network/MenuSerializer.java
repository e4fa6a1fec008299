/*
 * Gson deserializer that builds a ResponseMenu from a JSON object. It copies the menu image
 * string, then turns each element of the menu array into an ItemMenu with link, action, active
 * flag and English and Italian titles. Only active items are added, in their original order. A
 * missing or empty array yields a menu holding just the image value.
 */
package com.seldetra.network;

import com.seldetra.Constants;
import com.seldetra.domain.ItemMenu;
import com.seldetra.domain.response.ResponseMenu;
import com.seldetra.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class MenuSerializer implements JsonDeserializer<ResponseMenu> {
    @Override
    public ResponseMenu deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jsonObject = Utils.getJsonObject(json);
        final ResponseMenu response = new ResponseMenu();
        response.setImgMenu(Utils.getString(jsonObject, Constants.IMG_MENU));
        final JsonArray menu = Utils.getJsonArray(jsonObject, Constants.MENU);
        if (menu != null && menu.size() > 0) {
            for (int i = 0; i < menu.size(); i++) {
                // Each array element must be a JSON object; getAsJsonObject throws for anything
                // else.
                final JsonObject lnkMenu = menu.get(i).getAsJsonObject();
                final ItemMenu item = new ItemMenu();
                item.setLink(Utils.getString(lnkMenu, Constants.MENU_LINK_PARAM));
                item.setAction(Utils.getString(lnkMenu, "action"));
                // A missing active field reads as 0, and the item counts as active only when the
                // value equals the configured constant.
                item.setActive(Utils.getInteger(lnkMenu, Constants.MENU_ACTIVE_PARAM, 0) == Constants.VALUE_TO_BE_SHOWN_IN_ACTIVE_PARAM);
                // JsonObject.get returns null when the title object is absent, so an item without
                // titles throws a NullPointerException, not a JsonParseException.
                item.setTitleEn(Utils.getString(lnkMenu.get(Constants.MENU_TITLE_OBJECT).getAsJsonObject(), Constants.EN_PARAM));
                item.setTitleIt(Utils.getString(lnkMenu.get(Constants.MENU_TITLE_OBJECT).getAsJsonObject(), "IT"));

                // Inactive items are fully parsed but then dropped.
                if (item.isActive()) {
                    response.addItem(item);
                }
            }
        }
        return response;
    }
}
