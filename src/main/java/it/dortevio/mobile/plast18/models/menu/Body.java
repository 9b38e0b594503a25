/*
 * Gson model holding the list of menus. It starts empty, so getMenus returns a list even when the
 * key is absent.
 */
package it.dortevio.mobile.plast18.models.menu;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Body {

    @Expose
    private List<Menu> menus = new ArrayList<>();

    public List<Menu> getMenus() {
        return menus;
    }
}
