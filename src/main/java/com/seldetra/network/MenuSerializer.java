package com.seldetra.network;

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
        response.setImgMenu(Utils.getString(jsonObject, "IMGMENU"));
        final JsonArray menu = Utils.getJsonArray(jsonObject, "MENU");
        if (menu != null && menu.size() > 0) {
            for (int i = 0; i < menu.size(); i++) {
                final JsonObject lnkMenu = menu.get(i).getAsJsonObject();
                final ItemMenu item = new ItemMenu();
                item.setLink(Utils.getString(lnkMenu, "link"));
                item.setAction(Utils.getString(lnkMenu, "action"));
                item.setActive(Utils.getInteger(lnkMenu, "active", 0) == 1);
                item.setTitleEn(Utils.getString(lnkMenu.get("title").getAsJsonObject(), "EN"));
                item.setTitleIt(Utils.getString(lnkMenu.get("title").getAsJsonObject(), "IT"));

                if (item.isActive()) {
                    response.addItem(item);
                }
            }
        }
        return response;
    }
}
