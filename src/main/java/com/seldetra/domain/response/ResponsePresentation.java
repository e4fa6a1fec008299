/*
 * Gson fills the presentation list from the PRES JSON field, and leaves it null when that key is
 * absent.
 */
package com.seldetra.domain.response;

import com.seldetra.domain.Presentation;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponsePresentation
{
	@SerializedName("PRES")
	private List<Presentation> mPresentationList;

	public List<Presentation> getPresentationList()
	{
		return mPresentationList;
	}
}
