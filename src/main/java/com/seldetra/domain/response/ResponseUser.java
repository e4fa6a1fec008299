package com.seldetra.domain.response;

import androidx.annotation.Nullable;

import com.seldetra.domain.User;

/**
 * Built by UserSerializer from the login answer; the user stays null when APPUSER is absent or
 * empty.
 */
public class ResponseUser
{
	private User mUser;

	@Nullable
	public User getUser()
	{
		return mUser;
	}

	public void setUser(@Nullable User user)
	{
		mUser = user;
	}
}
