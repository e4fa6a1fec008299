/*
 * Gson deserializer that turns a response whose "data" array mixes typed items into one
 * ResponseVota. deserialize walks the array and sends each item, by its "type" string, to
 * processAnswer, processQuestion or processVota. It appends each result to the matching list on
 * the ResponseVota. After every item is read, it picks one symposium id and writes it onto every
 * answer, because answer attributes carry no symposium id of their own.
 */
package com.seldetra.network;

import androidx.annotation.NonNull;

import com.seldetra.domain.Answer;
import com.seldetra.domain.Question;
import com.seldetra.domain.Vota;
import com.seldetra.domain.response.ResponseVota;
import com.seldetra.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class VotaSerializer implements JsonDeserializer<ResponseVota> {
    @Override
    public ResponseVota deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {

        JsonObject jsonObject = Utils.getJsonObject(json);

        ResponseVota vota = new ResponseVota();

        // A missing or empty data array goes straight to the symposium-id step with no items
        // appended.
        JsonArray data = Utils.getJsonArray(jsonObject, "data");
        if (data != null){
            if (data.size() > 0){
                for (int i=0; i<data.size(); i++){
                    // getAsJsonObject throws if an element is not a JSON object, and the exception
                    // leaves deserialize.
                    JsonObject obj = data.get(i).getAsJsonObject();
                    String type_obj = Utils.getString(obj, "type");
                    // Type strings are matched exactly; any other value, such as "answer" in the
                    // singular, matches no case and the item is dropped.
                    switch (type_obj) {
                        case "answers":
                            vota.appendAnswer(processAnswer(obj));
                            break;
                        case "question":
                            vota.appendQuestion(processQuestion(obj));
                            break;
                        case "vote":
                            vota.appendVota(processVota(obj));
                            break;
                    }
                }
            }
        }

        // The id comes from the first vote if there is one, else from the first answer, else it
        // stays 0. For example, data holding a vote with symposiumID 12 and two answers ends with
        // both answers set to 12.
        int idSimposium = 0;
        if (!vota.getVotes().isEmpty()){
            idSimposium = vota.getVotes().get(0).getSymposiumId();
        }
        else if (!vota.getAnswers().isEmpty()){
            // With no votes, every answer takes the first answer's current id, since processAnswer
            // never sets one.
            idSimposium = vota.getAnswers().get(0).getIdSimposium();
        }
        for (Answer answer : vota.getAnswers()){
            answer.setIdSimposium(idSimposium);
        }

        return vota;
    }

    /**
     * Returns null, not an empty Vota, when the item has no "attributes" object, and that null is
     * what deserialize appends.
     */
    private Vota processVota(@NonNull JsonObject object) {

        Vota vota = new Vota();
        JsonObject attributes = Utils.getJsonObject(object, "attributes");
        if (attributes != null) {
            vota.setSymposiumId(Utils.getInteger(attributes, "symposiumID"));
            vota.setSymName(Utils.getString(attributes, "symName"));
            vota.setDate(Utils.getString(attributes, "symposiumDate"));
            vota.setStartTime(Utils.getString(attributes, "symposiumStartTime"));
            vota.setEndTime(Utils.getString(attributes, "symposiumEndTime"));
            vota.setRoomId(Utils.getInteger(attributes, "roomid"));
            vota.setRoomDescr(Utils.getString(attributes, "roomDescr"));
            vota.setVoting(Utils.getString(attributes, "voting"));
            vota.setVotingStatus(Utils.getString(attributes, "votingStatus"));
            vota.setQa(Utils.getString(attributes, "qa"));
            vota.setQaStatus(Utils.getString(attributes, "qaStatus"));
        } else {
            return null;
        }
        return vota;
    }

    /**
     * Unlike processVota, a missing "attributes" object still yields a new Answer with its default
     * field values.
     */
    private Answer processAnswer(@NonNull JsonObject object) {

        Answer answer = new Answer();
        JsonObject attributes = Utils.getJsonObject(object, "attributes");
        if (attributes != null){
            answer.setIdRisposta(Utils.getInteger(attributes, "idrisposta"));
            answer.setLabel(Utils.getString(attributes, "label"));
            answer.setRisposta(Utils.getString(attributes, "risposta"));
        }

        return answer;
    }

    /**
     * Like processAnswer, returns a default Question rather than null when "attributes" is absent.
     */
    private Question processQuestion(@NonNull JsonObject object) {

        Question question = new Question();
        JsonObject attributes = Utils.getJsonObject(object, "attributes");
        if (attributes != null){
            question.setIdSimposio(Utils.getInteger(attributes, "idsimposio"));
            question.setIdDomanda(Utils.getInteger(attributes, "iddomanda"));
            question.setLblDomanda(Utils.getString(attributes, "lbldomanda"));
            question.setDomanda(Utils.getString(attributes, "domanda"));
            question.setStato(Utils.getString(attributes, "stato"));
        }

        return question;
    }

}
