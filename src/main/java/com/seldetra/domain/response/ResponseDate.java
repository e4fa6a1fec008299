/*
 * Gson fills the date list from the DATE_SYMPO JSON field of a response.
 */
package com.seldetra.domain.response;

import com.seldetra.domain.Date;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseDate
{
	@SerializedName("DATE_SYMPO")
	private List<Date> mDates;

	public List<Date> getDates()
	{
		return mDates;
	}
}
