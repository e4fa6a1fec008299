/*
 * Collects shared character and string constants: punctuation, content URI prefixes, SQLite
 * keywords and operators for building queries by concatenation, HTML entities, MIME types and
 * OAuth 2.0 parameter names. Most SQL keywords are padded with spaces so fragments can be joined
 * directly.
 */
package com.seldetra.constants;

public interface Str {
    // SYMBOLS
    char COLON_C = ':';
    char COMMA_C = ',';
    String LESS = "<";
    String MORE = ">";
    String EQUALS = "=";
    char EQUALS_C = '=';
    String MINUS = "-";
    String PLUS = "+";
    char NEW_LINE_C = '\n';
    char QUOTE_C = '"';
    char TAB_C = '\t';
    char SPACE_C = ' ';
    char DOT_C = '.';
    char SEMICOLON_C = ';';
    char SLASH_C = '/';
    char BRACE_O_C = '(';
    char BRACE_C_C = ')';
    char FIGURE_BRACE_OPEN_C = '{';
    char FIGURE_BRACE_CLOSE_C = '}';
    char PERCENTS_C = '%';

    String FILE_PREFIX = "file://";

    // CONTENT PROVIDERS
    String CONTENT_GOOGLE_PHOTOS = "content://com.google.android.apps.photos.content";
    String CONTENT_MEDIA = "content://media";

    // STRINGS
    String SPACE = " ";
    String FALSE = "false";
    String EMPTY = "";
    String NULL = "null";
    String TRUE = "true";
    String AMP = "&";
    String SIGN_QUESTION = "?";
    String ALL = "all";



    // TAGS
    String LOCATION = "Location ";
    String LATITUDE = "latitude : ";
    String LONGITUDE = "longitude : ";

    // SQL COMMANDS
    String SQLITE_OR = " || ";
    /**
     * Padding lets keywords join without extra spacing: SELECT + MULTIPLY + FROM + "t" gives "
     * SELECT * FROM t".
     */
    String SELECT = " SELECT ";
    String SET = " SET ";
    String FROM = " FROM ";
    String ORDER_BY = " ORDER BY ";
    String GROUP_BY = " GROUP BY ";
    String WHERE = " WHERE ";
    String IN = " IN ";
    String IS = " IS ";
    String ISNULL = " ISNULL ";
    String MATCH = " MATCH ";
    String GLOB = " GLOB ";
    String LIKE = " LIKE ";
    String ASC = " ASC ";
    String DESC = " DESC ";
    String AND = " AND ";
    String OR = " OR ";
    String UNION = " UNION ";
    String INNER_JOIN = " INNER JOIN ";
    String INTERSECT = " INTERSECT ";
    String LEFT_JOIN = " LEFT JOIN ";
    String LIMIT = " LIMIT ";
    String NOT = " NOT ";
    String PRIMARY_KEY = " PRIMARY KEY ";
    String NOTINDEXED = " notindexed ";
    /**
     * Unlike most keywords here, this and VALUES carry only a trailing space, and the comparison
     * operators below carry none, so the caller supplies spacing around them.
     */
    String INSERT_INTO = "INSERT INTO ";
    String VALUES = "VALUES ";
    String MORE_EQUALS = ">=";
    String LESS_EQUALS = "<=";
    String NOT_EQUALS = "<>";
    String EQUALS_SPACES = " = ";
    String NOTNULL = " NOTNULL ";
    String UPDATE = " UPDATE ";
    /**
     * The quote sits between spaces, so this is not a bare SQL apostrophe.
     */
    String APOSTROPHE = " ' ";
    String DEFIS = " - ";
    /**
     * Regex character class matching any single character that is not an ASCII letter, digit,
     * underscore or in the two escaped Unicode ranges.
     */
    String NON_LIT = "[^a-zA-Z\u0430-\u044f\u0410-\u042f0-9_]";
    String FTS3 = "fts3";
    String FTS4 = "fts4";
    String SNIPPET_OPEN_TAG = "<mark>";
    String SNIPPET_CLOSE_TAG = "</mark>";
    String ON = " ON ";
    String AS = " AS ";
    String THEN = " THEN ";
    String ELSE = " ELSE ";
    String END = " END ";
    String CASE = " CASE ";
    String WHEN = " WHEN ";
    String IS_NOT_NULL = " IS NOT NULL ";
    /**
     * Opens a trim call without closing it, so the caller appends the argument and the closing
     * bracket.
     */
    String TRIM = " trim(";
    String USING = " USING ";
    String CREATE_TABLE_IF_NOT_EXISTS = " CREATE TABLE IF NOT EXISTS ";
    String CREATE_VIRTUAL_TABLE = " CREATE VIRTUAL TABLE ";
    String CREATE_VIRTUAL_TABLE_IF_NOT_EXISTS = " CREATE VIRTUAL TABLE IF NOT EXISTS ";
    /**
     * HTML entity names for curly quotes and a dash, not the characters themselves.
     */
    String LDQUO = "&ldquo;";
    String RDQUO = "&rdquo;";
    String MDASH = "&mdash;";
    String NEW_LINE = "\n";
    String MULTIPLY = "*";
    String DELETE = " DELETE ";
    String SHARP = "#";
    String PATH_SEPARATOR = " / ";
    /**
     * Same value as SHARP.
     */
    String GRID = "#";

    // STRINGS.NUMS
    String ONE = "1";
    String ZERO = "0";

    // FILES
    String MIME_TYPE_JPEG = "image/jpeg";
    String MIME_TYPE_JSON = "application/json";
    String MIME_TYPE_PNG = "image/png";
    String MIME_TYPE_IMAGE = "image/*";

    // ENCODING
    String UTF_8 = "utf-8";

    /**
     * Parameter names and grant type values used in OAuth 2.0 token and authorization requests.
     */
    interface OAuth {
        // GENERIC PARAMETERS
        String CLIENT_ID = "client_id";
        String CLIENT_SECRET = "client_secret";
        String GRANT_TYPE = "grant_type";
        String RESPONSE_TYPE = "response_type";
        String REDIRECT_URI = "redirect_uri";
        String REFRESH_TOKEN = "refresh_token";
        String CODE = "code";
        String SCOPE = "scope";

        // GRANT TYPES
        String CLIENT_CREDENTIALS = "client_credentials";
        String AUTHORIZATION_CODE = "authorization_code";
    }
}
