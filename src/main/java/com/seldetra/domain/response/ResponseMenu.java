/*
 * Holds one menu image string and an ordered item list. The list starts empty and grows through
 * addItem, which drops nulls, and getMenus returns the live list.
 */
package com.seldetra.domain.response;

import androidx.annotation.Nullable;

import com.seldetra.domain.ItemMenu;

import java.util.ArrayList;
import java.util.List;

public class ResponseMenu
{
	private String mImgMenu;

	private final List<ItemMenu> mMenus;

	public ResponseMenu()
	{
		mMenus = new ArrayList<>();
	}

	public String getImgMenu()
	{
		return mImgMenu;
	}

	public void setImgMenu(String img)
	{
		mImgMenu = img;
	}

	public List<ItemMenu> getMenus()
	{
		return mMenus;
	}

	public void addItem(@Nullable ItemMenu item)
	{
		if (item != null)
			mMenus.add(item);
	}
}
