/*
 * Loads all menu items from the menu content URI, ordered by _id, and keeps the list current by
 * observing that URI for changes through the base loader.
 */
package com.seldetra.loader;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.seldetra.R;
import com.seldetra.domain.ItemMenu;
import com.seldetra.provider.Provider;
import com.seldetra.utils.Utils;

import java.util.List;

/**
 * Loading menu from database
 *
 */
public class MenuLoader extends BaseDataLoader<List<ItemMenu>> {
    public static final int CODE=R.id.code_menu_loader;

    @Override
    protected boolean isDataNulOrEmpty(@Nullable List<ItemMenu> data) {
        // A null or empty list makes each start force a new query rather than only reusing the
        // cached result.
        return Utils.isNullOrEmpty(data);
    }

    @Nullable
    @Override
    protected Uri[] getUrisForObserver() {
        return new Uri[] {Provider.CONTENT_MENU};
    }

    @Override
    protected List<ItemMenu> obtainData() throws Exception {
        return Utils.fromCursorList(ItemMenu.class, Provider.CONTENT_MENU, null, null, null,"_id");
    }
}
