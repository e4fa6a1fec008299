/*
 * Gson fills the symposium list from the SYMPO JSON field, and getSympoArray returns it as a
 * Symposium array built by Utils.toArray.
 */
package com.seldetra.domain.response;

import com.seldetra.domain.Symposium;
import com.seldetra.utils.Utils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseSympoList
{
	@SerializedName("SYMPO")
	private List<Symposium> mSympoList;

	public List<Symposium> getSympoList()
	{
		return mSympoList;
	}

	public Symposium[] getSympoArray()
	{
		return Utils.toArray(mSympoList, Symposium.class);
	}
}
