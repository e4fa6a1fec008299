/*
 * Builds one ResponseVota for a symposium from three queries, answers, votes and questions, each
 * filtered by the symposium id, and reloads when any of the three content URIs changes.
 */
package com.seldetra.loader;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.seldetra.R;
import com.seldetra.domain.Answer;
import com.seldetra.domain.Question;
import com.seldetra.domain.Vota;
import com.seldetra.domain.response.ResponseVota;
import com.seldetra.provider.Provider;
import com.seldetra.utils.Utils;

import java.util.List;

public class VotaLoader extends BaseDataLoader<ResponseVota> {

    public static final int CODE = R.id.code_loader_answers;

    /**
     * Bound as the only selection argument in all three queries, though each table names its
     * symposium column differently: idsimposium, symposiumID and idsimposio.
     */
    private final int mSymposiumId;

    public VotaLoader(int symposiumId){
        mSymposiumId = symposiumId;
    }

    @Nullable
    @Override
    protected Uri[] getUrisForObserver() {
        // All three tables are observed: VotaFragment stores them apart, and a load that came
        // between the answers and the votes is followed by one with both.
        return new Uri[]{Provider.CONTENT_ANSWER, Provider.CONTENT_VOTA, Provider.CONTENT_QUESTION};
    }

    @Override
    protected ResponseVota obtainData() {
        // A new container on each load, so nothing from an earlier load is carried into this
        // result.
        ResponseVota responseVota = new ResponseVota();

        // answers
        List<Answer> answers = Utils.fromCursorList(Answer.class, Provider.CONTENT_ANSWER, null, "idsimposium = ?", new String[]{String.valueOf(mSymposiumId)}, "label");
        responseVota.appendAnswers(answers);
        // voti
        List<Vota> votas = Utils.fromCursorList(Vota.class, Provider.CONTENT_VOTA, null, "symposiumID = ?", new String[]{String.valueOf(mSymposiumId)}, "symposiumDate");
        responseVota.appendVotes(votas);

        List<Question> questions = Utils.fromCursorList(Question.class, Provider.CONTENT_QUESTION, null, "idsimposio = ?", new String[]{String.valueOf(mSymposiumId)}, "idsimposio");
        responseVota.appendQuestions(questions);

        return responseVota;
    }

    @Override
    protected boolean isDataNulOrEmpty(@Nullable ResponseVota data) {
        // Only null counts as missing, so a response with no rows is kept and not requeried on
        // restart; a content change or a null result triggers a new load.
        return data == null;
    }
}
