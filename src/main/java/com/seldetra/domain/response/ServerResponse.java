package com.seldetra.domain.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of setQa, setRating, setRatingComment and setVoting: {"STATUS":"OK"} on success.
 */
public class ServerResponse
{
	@SerializedName("STATUS")
	private String mStatus;

	/**
	 * Compared ignoring case; a missing STATUS counts as not ok.
	 */
	public boolean isOk()
	{
		return "ok".equalsIgnoreCase(mStatus);
	}
}
