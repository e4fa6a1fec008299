/*
 * Part of the stand-in for the conference's API server (not the real server): the conference read
 * from the JSON data file (stubs/server/data/conference.json) and the answers of every call of the
 * app's Api.Common, computed from that data and the request. ConferenceApiServer does the HTTP.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Gson fills the Data tree from the file, and the constructor's check() then throws
 * IllegalStateException unless every section is present, each symposium has a known room and a
 * yyyy-MM-dd date, each presentation has a known symposium and speaker, and each vote has a known
 * symposium. The answer builders rely on that pass when they dereference room(), speaker() and
 * symposium() without null tests. Look-ups scan their list in file order and return the first
 * match or null. Each get* answer is a fresh JsonObject, mostly one list wrapped under the key the
 * app reads. Each set* check returns null to accept, or else a reason string.
 */
final class ConferenceData {

    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

    // ---- the data file, read by Gson; field names are the file's keys ----

    static final class Data {
        Info conference;
        List<User> users;
        List<Room> rooms;
        List<Speaker> speakers;
        List<Symposium> symposia;
        List<Presentation> presentations;
        List<Vote> votes;
        List<Document> documents;
        List<Message> messages;
        Menu menu;
    }

    static final class Info {
        String name;
        int ratingMin;
        int ratingMax;
    }

    static final class User {
        int userId;
        String username;
        String password;
        int appGroup;
        String name;
        String surname;
        String email;
    }

    static final class Room {
        int id;
        String name;
    }

    static final class Speaker {
        int id;
        String name;
        String surname;
    }

    static final class Symposium {
        int id;
        String name;
        String date;
        String start;
        String end;
        int roomId;
        String moderator;
        String color;
        boolean voting;
        boolean qa;
    }

    static final class Presentation {
        int id;
        int symposiumId;
        String title;
        String start;
        String end;
        int speakerId;
    }

    static final class Vote {
        int symposiumId;
        int questionId;
        String questionLabel;
        String question;
        String state;
        List<Answer> answers;
    }

    static final class Answer {
        int id;
        String label;
        String text;
    }

    static final class Document {
        int id;
        String file;
        String description;
        String type;
        String date;
        String uploaded;
        boolean visible;
    }

    static final class Message {
        int id;
        String date;
        int userId;
        int appGroup;
        String titleIt;
        String titleEn;
        String textIt;
        String textEn;
    }

    static final class Menu {
        String image;
        List<MenuItem> items;
    }

    static final class MenuItem {
        String titleEn;
        String titleIt;
        String action;
        String link;
        boolean active;
    }

    final Data data;

    private ConferenceData(Data data) {
        this.data = data;
        check();
    }

    static ConferenceData read(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            Data data = new Gson().fromJson(reader, Data.class);
            if (data == null) {
                throw new IOException("empty data file " + file);
            }
            return new ConferenceData(data);
        }
    }

    /** Fails early on a data file whose references do not resolve. */
    private void check() {
        if (data.conference == null || data.users == null || data.rooms == null || data.speakers == null
                || data.symposia == null || data.presentations == null || data.votes == null
                || data.documents == null || data.messages == null || data.menu == null
                || data.menu.items == null) {
            throw new IllegalStateException("conference data: a section is missing");
        }
        for (Symposium s : data.symposia) {
            require(room(s.roomId) != null, "symposium " + s.id + ": unknown room " + s.roomId);
            require(s.date != null && DATE.matcher(s.date).matches(), "symposium " + s.id + ": date is not yyyy-MM-dd");
        }
        for (Presentation p : data.presentations) {
            require(symposium(p.symposiumId) != null, "presentation " + p.id + ": unknown symposium " + p.symposiumId);
            require(speaker(p.speakerId) != null, "presentation " + p.id + ": unknown speaker " + p.speakerId);
        }
        for (Vote v : data.votes) {
            require(symposium(v.symposiumId) != null, "vote " + v.questionId + ": unknown symposium " + v.symposiumId);
        }
    }

    private static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException("conference data: " + message);
        }
    }

    // ---- look-ups ----

    User user(String username, String password) {
        return first(data.users, u -> u.username.equals(username) && u.password.equals(password));
    }

    Room room(int id) {
        return first(data.rooms, r -> r.id == id);
    }

    Speaker speaker(int id) {
        return first(data.speakers, s -> s.id == id);
    }

    Symposium symposium(int id) {
        return first(data.symposia, s -> s.id == id);
    }

    Presentation presentation(int id) {
        return first(data.presentations, p -> p.id == id);
    }

    private static <T> T first(List<T> list, Predicate<T> test) {
        for (T t : list) {
            if (test.test(t)) return t;
        }
        return null;
    }

    List<Vote> votesOf(int symposiumId) {
        List<Vote> list = new ArrayList<>();
        for (Vote v : data.votes) {
            if (v.symposiumId == symposiumId) list.add(v);
        }
        return list;
    }

    /** The answer with this id among the symposium's questions, or null. */
    Answer answer(int symposiumId, int answerId) {
        for (Vote v : votesOf(symposiumId)) {
            if (v.answers == null) continue;
            for (Answer a : v.answers) {
                if (a.id == answerId) return a;
            }
        }
        return null;
    }

    // ---- answers, in the shapes the app parses ----

    /** getAppUser: APPUSER holds the matching user, or nothing. Keys: see userJson. */
    JsonObject appUser(String username, String password) {
        JsonArray users = new JsonArray();
        User u = username == null || password == null ? null : user(username, password);
        if (u != null) {
            users.add(userJson(u));
        }
        return wrap("APPUSER", users);
    }

    static JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        // The numbers the messages' id_user_app and app_group columns match.
        o.addProperty("id_user_app", u.userId);
        o.addProperty("app_group", u.appGroup);
        o.addProperty("username", u.username);
        o.addProperty("name", u.name);
        o.addProperty("surname", u.surname);
        o.addProperty("email", u.email);
        return o;
    }

    /** getSimpo: the distinct symposium dates, ascending. */
    JsonObject dates() {
        Set<String> dates = new TreeSet<>();
        for (Symposium s : data.symposia) {
            dates.add(s.date);
        }
        JsonArray list = new JsonArray();
        for (String d : dates) {
            JsonObject o = new JsonObject();
            o.addProperty("symposiumDate", d);
            list.add(o);
        }
        return wrap("DATE_SYMPO", list);
    }

    /** getSimpoDate: the symposia of one date, by start time. */
    JsonObject symposiaOf(String date) {
        List<Symposium> list = new ArrayList<>();
        for (Symposium s : data.symposia) {
            if (s.date.equals(date)) list.add(s);
        }
        list.sort(Comparator.comparing((Symposium s) -> s.start).thenComparingInt(s -> s.id));
        JsonArray array = new JsonArray();
        for (Symposium s : list) {
            array.add(symposiumJson(s));
        }
        return wrap("SYMPO", array);
    }

    private JsonObject symposiumJson(Symposium s) {
        JsonObject o = new JsonObject();
        o.addProperty("symposiumID", s.id);
        o.addProperty("symName", s.name);
        o.addProperty("symposiumDate", s.date);
        o.addProperty("symposiumStartTime", s.start);
        o.addProperty("symposiumEndTime", s.end);
        o.addProperty("roomName", room(s.roomId).name);
        o.addProperty("voting", flag(s.voting));
        o.addProperty("votingStatus", status(s.voting));
        o.addProperty("qa", flag(s.qa));
        o.addProperty("qaStatus", status(s.qa));
        o.addProperty("symNote", s.moderator);
        o.addProperty("symColor", s.color);
        return o;
    }

    private static String flag(boolean on) {
        return on ? "1" : "0";
    }

    private static String status(boolean on) {
        return on ? "open" : "closed";
    }

    /** getPres: the presentations of one symposium, by start time, with the symposium's fields. */
    JsonObject presentationsOf(int symposiumId) {
        JsonArray array = new JsonArray();
        Symposium s = symposium(symposiumId);
        if (s != null) {
            List<Presentation> list = new ArrayList<>();
            for (Presentation p : data.presentations) {
                if (p.symposiumId == symposiumId) list.add(p);
            }
            list.sort(Comparator.comparing((Presentation p) -> p.start).thenComparingInt(p -> p.id));
            for (Presentation p : list) {
                Speaker sp = speaker(p.speakerId);
                JsonObject o = new JsonObject();
                o.addProperty("presentationId", p.id);
                o.addProperty("symposiumID", s.id);
                o.addProperty("symName", s.name);
                o.addProperty("symposiumDate", s.date);
                o.addProperty("symposiumStartTime", s.start);
                o.addProperty("symposiumEndTime", s.end);
                o.addProperty("roomName", room(s.roomId).name);
                o.addProperty("presTitle", p.title);
                o.addProperty("presStartTime", p.start);
                o.addProperty("presEndTime", p.end);
                o.addProperty("speakerName", sp.name);
                o.addProperty("speakerSurname", sp.surname);
                array.add(o);
            }
        }
        return wrap("PRES", array);
    }

    /** getDoc: the visible documents; each path is the stand-in's own URL of the file. */
    JsonObject documents(String base) {
        JsonArray array = new JsonArray();
        for (Document d : data.documents) {
            if (!d.visible) continue;
            JsonObject o = new JsonObject();
            o.addProperty("documet_id", d.id);
            o.addProperty("document_path_name", base + "files/" + d.file);
            o.addProperty("document_description", d.description);
            o.addProperty("document_type", d.type);
            o.addProperty("document_date", d.date);
            o.addProperty("document_date_upload", d.uploaded);
            o.addProperty("document_visible", 1);
            array.add(o);
        }
        return wrap("DOCUMENTS", array);
    }

    /** True when name is the file of a visible document. */
    boolean isDocumentFile(String name) {
        return first(data.documents, d -> d.visible && d.file.equals(name)) != null;
    }

    /**
     * getMessages: every message with an id above lastId, by id. id_user_app and app_group say who
     * a message is for (0 = everyone); the app filters them for its user.
     */
    JsonObject messagesAfter(int lastId) {
        List<Message> list = new ArrayList<>();
        for (Message m : data.messages) {
            if (m.id > lastId) list.add(m);
        }
        list.sort(Comparator.comparingInt(m -> m.id));
        JsonArray array = new JsonArray();
        for (Message m : list) {
            JsonObject o = new JsonObject();
            o.addProperty("messageID", m.id);
            o.addProperty("messagedate", m.date);
            o.addProperty("id_user_app", m.userId);
            o.addProperty("app_group", m.appGroup);
            o.addProperty("message_title_it", m.titleIt);
            o.addProperty("message_title_en", m.titleEn);
            o.addProperty("message_it", m.textIt);
            o.addProperty("message_en", m.textEn);
            array.add(o);
        }
        return wrap("MESSAGES", array);
    }

    /** getMenu: the menu image and items; relative links are made absolute on the stand-in. */
    JsonObject menu(String base) {
        JsonArray array = new JsonArray();
        for (MenuItem item : data.menu.items) {
            JsonObject title = new JsonObject();
            title.addProperty("EN", item.titleEn);
            title.addProperty("IT", item.titleIt);
            JsonObject o = new JsonObject();
            o.add("title", title);
            o.addProperty("link", absolute(base, item.link));
            o.addProperty("action", item.action);
            o.addProperty("active", item.active ? 1 : 0);
            array.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("IMGMENU", absolute(base, data.menu.image));
        o.add("MENU", array);
        return o;
    }

    private static String absolute(String base, String link) {
        if (link == null || link.isEmpty() || link.startsWith("http://") || link.startsWith("https://")) {
            return link == null ? "" : link;
        }
        return base + (link.startsWith("/") ? link.substring(1) : link);
    }

    /**
     * getVotingApi: for a symposium with voting on, one "vote" entry (the symposium and its room),
     * then each question and its "answers" entries; otherwise no entries.
     */
    JsonObject voting(int symposiumId) {
        JsonArray array = new JsonArray();
        Symposium s = symposium(symposiumId);
        if (s != null && s.voting) {
            Room room = room(s.roomId);
            JsonObject vote = new JsonObject();
            vote.addProperty("symposiumID", s.id);
            vote.addProperty("symName", s.name);
            vote.addProperty("symposiumDate", s.date);
            vote.addProperty("symposiumStartTime", s.start);
            vote.addProperty("symposiumEndTime", s.end);
            vote.addProperty("roomid", room.id);
            vote.addProperty("roomDescr", room.name);
            vote.addProperty("voting", flag(s.voting));
            vote.addProperty("votingStatus", status(s.voting));
            vote.addProperty("qa", flag(s.qa));
            vote.addProperty("qaStatus", status(s.qa));
            array.add(entry("vote", vote));
            for (Vote v : votesOf(s.id)) {
                JsonObject q = new JsonObject();
                q.addProperty("idsimposio", s.id);
                q.addProperty("iddomanda", v.questionId);
                q.addProperty("lbldomanda", v.questionLabel);
                q.addProperty("domanda", v.question);
                q.addProperty("stato", v.state);
                array.add(entry("question", q));
                if (v.answers == null) continue;
                for (Answer a : v.answers) {
                    JsonObject ans = new JsonObject();
                    ans.addProperty("idrisposta", a.id);
                    ans.addProperty("label", a.label);
                    ans.addProperty("risposta", a.text);
                    array.add(entry("answers", ans));
                }
            }
        }
        return wrap("data", array);
    }

    private static JsonObject entry(String type, JsonObject attributes) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.add("attributes", attributes);
        return o;
    }

    /** getSpeakerSearch: one entry per presentation and speaker, by surname, name, date, time. */
    JsonArray speakerSearch() {
        List<Presentation> list = new ArrayList<>(data.presentations);
        list.sort(Comparator.comparing((Presentation p) -> speaker(p.speakerId).surname)
                .thenComparing(p -> speaker(p.speakerId).name)
                .thenComparing(p -> symposium(p.symposiumId).date)
                .thenComparing(p -> p.start)
                .thenComparingInt(p -> p.id));
        JsonArray array = new JsonArray();
        for (Presentation p : list) {
            Speaker sp = speaker(p.speakerId);
            Symposium s = symposium(p.symposiumId);
            Room room = room(s.roomId);
            JsonObject o = new JsonObject();
            o.addProperty("speakerId", sp.id);
            o.addProperty("speakerName", sp.name);
            o.addProperty("speakerSurname", sp.surname);
            o.addProperty("roomId", room.id);
            o.addProperty("roomDescr", room.name);
            o.addProperty("presData", s.date);
            o.addProperty("presStartTime", p.start);
            o.addProperty("presEndTime", p.end);
            o.addProperty("presTitle", p.title);
            o.addProperty("presentationId", p.id);
            o.addProperty("symposiumID", s.id);
            array.add(o);
        }
        return array;
    }

    // ---- checks of the set* calls: null when accepted, else the reason ----

    String checkQuestion(Integer symposiumId, String message) {
        if (symposiumId == null) return "sympoId must be a number";
        Symposium s = symposium(symposiumId);
        if (s == null) return "unknown symposium " + symposiumId;
        if (!s.qa) return "Q&A is off for symposium " + symposiumId;
        if (isBlank(message)) return "the question is empty";
        return null;
    }

    String checkRating(Integer presentationId, Integer rating) {
        if (presentationId == null) return "presid must be a number";
        if (presentation(presentationId) == null) return "unknown presentation " + presentationId;
        if (rating == null) return "rating must be a number";
        if (rating < data.conference.ratingMin || rating > data.conference.ratingMax) {
            return "rating must be from " + data.conference.ratingMin + " to " + data.conference.ratingMax;
        }
        return null;
    }

    String checkComment(Integer presentationId, String comment) {
        if (presentationId == null) return "presid must be a number";
        if (presentation(presentationId) == null) return "unknown presentation " + presentationId;
        if (isBlank(comment)) return "the comment is empty";
        return null;
    }

    String checkVote(Integer symposiumId, Integer roomId, Integer answerId, String vote) {
        if (symposiumId == null) return "sympoId must be a number";
        Symposium s = symposium(symposiumId);
        if (s == null) return "unknown symposium " + symposiumId;
        if (!s.voting) return "voting is off for symposium " + symposiumId;
        if (roomId == null || roomId != s.roomId) return "symposium " + symposiumId + " is not in room " + roomId;
        if (answerId == null) return "answerId must be a number";
        Answer a = answer(symposiumId, answerId);
        if (a == null) return "unknown answer " + answerId + " for symposium " + symposiumId;
        if (!a.label.equals(vote)) return "vote does not match the label of answer " + answerId;
        return null;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Names of the pages and files the stand-in may serve: plain names only. */
    static boolean isPlainName(String name) {
        return name != null && name.matches("[A-Za-z0-9][A-Za-z0-9._-]*") && !name.contains("..");
    }

    /** An answer object holding one list under the key the app parses. */
    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }
}
