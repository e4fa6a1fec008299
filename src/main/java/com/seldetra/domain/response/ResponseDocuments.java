/*
 * Gson fills the document list from the DOCUMENTS JSON field, and leaves it null when that key is
 * absent.
 */
package com.seldetra.domain.response;

import com.seldetra.domain.Document;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseDocuments
{
	@SerializedName("DOCUMENTS")
	private List<Document> mDocuments;

	public List<Document> getDocuments()
	{
		return mDocuments;
	}
}
