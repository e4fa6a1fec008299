/*
 * Shared constants: database name and version, shared-preferences keys, menu JSON field names and
 * flags, the menu endpoint and the FileProvider authority.
 */
package com.seldetra;

public interface Constants {

    String API = "API";

    String DATABASE_NAME = "seldetra";
    int DATABASE_VERSION = 2;
    String EMPTY = "";
    String IMG_MENU = "IMGMENU";
    String MENU = "MENU";

    String KEY_ID = "id";
    String KEY_TITLE = "title";
    String MENU_TITLE_OBJECT = "title";
    String KEY_LINK = "link";
    String MENU_LINK_PARAM = "link";
    String MENU_ACTIVE_PARAM = "active";
    int VALUE_TO_BE_SHOWN_IN_ACTIVE_PARAM = 1;
    String EN_PARAM = "EN";

    int TYPE_IMAGE = 0;
    int TYPE_ITEM = 1;
    String TABLE_MENU = "menu";
    String ERROR = "error";
    /**
     * Name of the shared preferences file. ActivityMain reads the menu image URL under
     * MEMORY_IMG_MENU from it, and its worker writes it.
     */
    String APP_DB = "seldetra";
    String MEMORY_IMG_MENU = "img_menu";
    String URL_GET_MENU =  "https://congress.example/index.php?controller=api&getMenu=1";
    /**
     * The authority of the manifest's FileProvider, which hands downloaded documents to a viewer.
     */
    String FILE_PROVIDER_AUTHORITY = "com.seldetra.fileprovider";
}
