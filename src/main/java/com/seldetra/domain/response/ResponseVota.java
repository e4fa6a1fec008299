/*
 * Accumulates votes, questions and answers into three separate lists that start empty and are
 * filled only by the append methods. Those methods skip a null item or a null collection without
 * any error. The getters return the live lists, so changes made through them show up in this
 * object.
 */
package com.seldetra.domain.response;

import androidx.annotation.Nullable;

import com.seldetra.domain.Answer;
import com.seldetra.domain.Question;
import com.seldetra.domain.Vota;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ResponseVota
{
	private final List<Vota> mVotes;

	private final List<Question> mQuestions;

	private final List<Answer> mAnswers;

	public ResponseVota()
	{
		mVotes = new ArrayList<>();
		mQuestions = new ArrayList<>();
		mAnswers = new ArrayList<>();
	}

	public void appendVota(@Nullable Vota vota)
	{
		if (vota != null)
			mVotes.add(vota);
	}

	public void appendQuestion(@Nullable Question question)
	{
		if (question != null)
			mQuestions.add(question);
	}

	public void appendAnswer(@Nullable Answer answer)
	{
		if (answer != null)
			mAnswers.add(answer);
	}

	/**
	 * Adds the elements in the collection's iteration order. Null elements inside a non-null
	 * collection are not filtered out.
	 */
	public void appendVotes(@Nullable Collection<Vota> votes)
	{
		if (votes != null)
			mVotes.addAll(votes);
	}

	public void appendQuestions(@Nullable Collection<Question> questions)
	{
		if (questions != null)
			mQuestions.addAll(questions);
	}

	public void appendAnswers(@Nullable Collection<Answer> answers)
	{
		if (answers != null)
			mAnswers.addAll(answers);
	}

	public List<Vota> getVotes()
	{
		return mVotes;
	}

	public List<Question> getQuestions()
	{
		return mQuestions;
	}

	public List<Answer> getAnswers()
	{
		return mAnswers;
	}
}
