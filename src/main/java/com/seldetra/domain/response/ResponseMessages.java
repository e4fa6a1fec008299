/*
 * Gson fills the message list from the MESSAGES JSON field, and getMessagesArray hands the same
 * data out as a Message array built by Utils.toArray.
 */
package com.seldetra.domain.response;

import com.seldetra.domain.Message;
import com.seldetra.utils.Utils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseMessages
{
	@SerializedName("MESSAGES")
	private List<Message> mMessages;

	public List<Message> getMessages()
	{
		return mMessages;
	}

	public Message[] getMessagesArray()
	{
		return Utils.toArray(mMessages, Message.class);
	}
}
