// Stand-in for the app's own server, which is not to be had: its dictionary, answered from the
// language data the app ships (assets/languageData), read when a request needs it.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import localserver.LocalServer.ApiException;
import localserver.LocalServer.Binary;
import localserver.LocalServer.Request;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The dictionary: languages, language pairs, words, word pairs, their terms (the translations
 * grouped by part of speech), example sentences and word audio. Files of languageData/:
 * words_&lt;languageId&gt;.json, wordpairs_&lt;pairId&gt;.json and lists_&lt;pairId&gt;.json. A pair's
 * dictionary has the pair's id, as in the database the app ships.
 */
final class LanguageData {

    /**
     * The languages' internal codes, as the app's Language class names them.
     */
    private static final Map<Integer, String> CODES = new HashMap<Integer, String>();

    /**
     * Sentence patterns per language: for a noun, a verb (infinitive), an adjective, and any other
     * part of speech, two each; "{w}" stands for the word.
     */
    private static final Map<Integer, String[][]> PATTERNS = new HashMap<Integer, String[][]>();

    private static final String[][] PLAIN_PATTERNS = {{"{w}.", "{w}?"}};

    static {
        CODES.put(1, "rus");
        CODES.put(2, "eng-gb");
        CODES.put(3, "deu");
        CODES.put(4, "spa-la");
        CODES.put(5, "fra");
        CODES.put(6, "ita");
        CODES.put(9, "por-br");

        PATTERNS.put(1, new String[][]{
                {"Вот {w}.", "Где {w}?"},
                {"Я хочу {w}.", "Нужно {w}."},
                {"Он очень {w}.", "Он не {w}."},
                {"Я сказал: «{w}».", "Слово: «{w}»."}});
        PATTERNS.put(2, new String[][]{
                {"I see the {w}.", "Where is the {w}?"},
                {"I want to {w}.", "We need to {w}."},
                {"It is very {w}.", "It is not {w}."},
                {"I said: \"{w}\".", "The word is \"{w}\"."}});
        PATTERNS.put(3, new String[][]{
                {"Hier ist {w}.", "Wo ist {w}?"},
                {"Ich möchte {w}.", "Wir müssen {w}."},
                {"Das ist sehr {w}.", "Das ist nicht {w}."},
                {"Ich sagte: „{w}“.", "Das Wort ist „{w}“."}});
        PATTERNS.put(4, new String[][]{
                {"Aquí está {w}.", "¿Dónde está {w}?"},
                {"Quiero {w}.", "Hay que {w}."},
                {"Es muy {w}.", "No es {w}."},
                {"Dije: «{w}».", "La palabra es «{w}»."}});
        PATTERNS.put(5, new String[][]{
                {"Voici {w}.", "Où est {w} ?"},
                {"Je veux {w}.", "Il faut {w}."},
                {"C'est très {w}.", "Ce n'est pas {w}."},
                {"J'ai dit : « {w} ».", "Le mot est « {w} »."}});
        PATTERNS.put(6, new String[][]{
                {"Ecco {w}.", "Dov'è {w}?"},
                {"Voglio {w}.", "Bisogna {w}."},
                {"È molto {w}.", "Non è {w}."},
                {"Ho detto: «{w}».", "La parola è «{w}»."}});
        PATTERNS.put(9, new String[][]{
                {"Aqui está {w}.", "Onde está {w}?"},
                {"Eu quero {w}.", "É preciso {w}."},
                {"É muito {w}.", "Não é {w}."},
                {"Eu disse: \"{w}\".", "A palavra é \"{w}\"."}});
    }

    private final File mDir;
    private final Map<String, Cached> mCache = new HashMap<String, Cached>();

    LanguageData(File dir) {
        mDir = dir;
    }

    // ---- requests

    JsonObject languageList() throws ApiException {
        JsonArray languages = new JsonArray();
        for (int id : ids("words_")) {
            if (CODES.containsKey(id)) {
                JsonObject language = new JsonObject();
                language.addProperty("id", id);
                language.addProperty("uniqueCode", CODES.get(id));
                languages.add(language);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalResults", languages.size());
        data.add("languages", languages);
        return data;
    }

    JsonObject languagePairList() throws ApiException {
        JsonArray pairs = new JsonArray();
        for (int id : ids("wordpairs_")) {
            int[] languages = languagesOf(id);
            JsonObject dictionary = new JsonObject();
            dictionary.addProperty("id", id);
            dictionary.addProperty("name", CODES.get(languages[0]) + "_" + CODES.get(languages[1]));
            JsonObject pair = new JsonObject();
            pair.addProperty("id", id);
            pair.addProperty("originalLanguageId", languages[0]);
            pair.addProperty("translationLanguageId", languages[1]);
            pair.add("defaultDictionary", dictionary);
            pairs.add(pair);
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalResults", pairs.size());
        data.add("languagePairs", pairs);
        return data;
    }

    /**
     * The address of a zip with the pair's data files, and the data's version.
     */
    JsonObject getData(Request r) throws ApiException {
        int pairId = pairOfDictionary(r);
        JsonObject data = new JsonObject();
        data.addProperty("dictionaryUrl", r.baseUrl + "dictionary/languagePair/dataZip/?languagePairId=" + pairId);
        data.addProperty("dictionaryVersion", version(pairId));
        return data;
    }

    /**
     * The address of the zip holding terms.json for the pair, and the data's version.
     */
    JsonObject getAudioAndTermsData(Request r) throws ApiException {
        int pairId = pairOfDictionary(r);
        JsonObject data = new JsonObject();
        data.addProperty("url", r.baseUrl + "dictionary/languagePair/termsZip/?languagePairId=" + pairId);
        data.addProperty("version", version(pairId));
        return data;
    }

    Binary dataZip(Request r) throws ApiException {
        int pairId = r.requiredInt("languagePairId");
        int[] languages = languagesOf(pairId);
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        for (String name : new String[]{"words_" + languages[0] + ".json", "words_" + languages[1] + ".json",
                "wordpairs_" + pairId + ".json", "lists_" + pairId + ".json"}) {
            entries.put(name, bytes(name));
        }
        return new Binary("application/zip", Media.zip(entries));
    }

    /**
     * terms.json: {"totalResults":N,"terms":{"wordPairId":{"termId":{"partId","order","term"}}}}.
     */
    Binary termsZip(Request r) throws ApiException {
        int pairId = r.requiredInt("languagePairId");
        List<String> wordPairIds = new ArrayList<String>();
        for (Map.Entry<String, JsonElement> entry : wordPairs(pairId).entrySet()) {
            wordPairIds.add(entry.getKey());
        }
        JsonObject terms = terms(pairId, wordPairIds);
        JsonObject file = new JsonObject();
        file.addProperty("totalResults", terms.entrySet().size());
        file.add("terms", terms);
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        entries.put("terms.json", utf8(file.toString()));
        return new Binary("application/zip", Media.zip(entries));
    }

    /**
     * data.examples.{wordPairId}.{exampleId}.{original, translation, order}: sentences made from
     * the word and its translation with the patterns of each language for the word's part of
     * speech.
     */
    JsonObject examples(Request r) throws ApiException {
        long limit = r.optLong("exampleLimit", 100);
        JsonObject examples = new JsonObject();
        int total = 0;
        for (Map.Entry<Integer, List<String>> group : groupByPair(r.params("wordPairIds[]")).entrySet()) {
            int pairId = group.getKey();
            int[] languages = languagesOf(pairId);
            JsonObject pairs = wordPairs(pairId);
            for (String wordPairId : group.getValue()) {
                JsonObject pair = pairs.getAsJsonObject(wordPairId);
                JsonObject original = word(languages[0], pair.get("owId").getAsInt());
                JsonObject translation = word(languages[1], pair.get("twId").getAsInt());
                if (original == null || translation == null) {
                    continue;
                }
                String[] originalPatterns = patterns(languages[0], original.get("partId").getAsInt());
                String[] translationPatterns = patterns(languages[1], original.get("partId").getAsInt());
                JsonObject list = new JsonObject();
                for (int i = 0; i < originalPatterns.length && i < translationPatterns.length && i < limit; i++) {
                    JsonObject example = new JsonObject();
                    example.addProperty("original", originalPatterns[i].replace("{w}", original.get("word").getAsString()));
                    example.addProperty("translation", translationPatterns[i].replace("{w}", translation.get("word").getAsString()));
                    example.addProperty("order", i + 1);
                    list.add(String.valueOf(Long.parseLong(wordPairId) * 100 + i + 1), example);
                    total++;
                }
                examples.add(wordPairId, list);
            }
        }
        if (examples.entrySet().isEmpty()) {
            throw new ApiException(31, "no such word pairs: " + r.params("wordPairIds[]"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalResults", total);
        data.add("examples", examples);
        return data;
    }

    /**
     * data.words.words.{id}, data.wordPairs.wordPairs.{id}, data.terms.terms.{wordPairId} for the
     * asked word pairs; unknown ids are left out.
     */
    JsonObject wordPairInfo(Request r) throws ApiException {
        JsonObject words = new JsonObject();
        JsonObject wordPairs = new JsonObject();
        JsonObject terms = new JsonObject();
        for (Map.Entry<Integer, List<String>> group : groupByPair(r.params("wordPairIds[]")).entrySet()) {
            int pairId = group.getKey();
            int[] languages = languagesOf(pairId);
            JsonObject pairs = wordPairs(pairId);
            for (String wordPairId : group.getValue()) {
                JsonObject pair = pairs.getAsJsonObject(wordPairId);
                int owId = pair.get("owId").getAsInt();
                int twId = pair.get("twId").getAsInt();
                JsonObject original = word(languages[0], owId);
                JsonObject translation = word(languages[1], twId);
                if (original == null || translation == null) {
                    continue;
                }
                words.add(String.valueOf(owId), wordInfo(original));
                words.add(String.valueOf(twId), wordInfo(translation));
                JsonObject wordPair = new JsonObject();
                wordPair.addProperty("owId", owId);
                wordPair.addProperty("twId", twId);
                wordPairs.add(wordPairId, wordPair);
            }
            for (Map.Entry<String, JsonElement> term : terms(pairId, group.getValue()).entrySet()) {
                terms.add(term.getKey(), term.getValue());
            }
        }
        if (wordPairs.entrySet().isEmpty()) {
            throw new ApiException(31, "no such word pairs: " + r.params("wordPairIds[]"));
        }
        JsonObject data = new JsonObject();
        data.add("words", wrap("words", words));
        data.add("wordPairs", wrap("wordPairs", wordPairs));
        data.add("terms", wrap("terms", terms));
        return data;
    }

    /**
     * The word's sound, made from its text (see Media.wordWav).
     */
    Binary audio(Request r) throws ApiException {
        int wordId = r.requiredInt("wordId");
        for (int languageId : ids("words_")) {
            JsonObject word = word(languageId, wordId);
            if (word != null) {
                return new Binary("audio/wav", Media.wordWav(word.get("word").getAsString()));
            }
        }
        throw new ApiException(31, "no word " + wordId);
    }

    /**
     * Whether languageData has words of this language.
     */
    boolean hasLanguage(int languageId) throws ApiException {
        return ids("words_").contains(languageId);
    }

    boolean hasPair(int pairId) throws ApiException {
        return ids("wordpairs_").contains(pairId);
    }

    // ---- data

    private int pairOfDictionary(Request r) throws ApiException {
        int dictionaryId = r.requiredInt("dictionaryId");
        int pairId = r.requiredInt("languagePairId");
        if (!hasPair(pairId) || dictionaryId != pairId) {
            throw new ApiException(31, "no dictionary " + dictionaryId + " for language pair " + pairId);
        }
        return pairId;
    }

    /**
     * For each asked word pair, its translation and the translations of the pair's other word
     * pairs with the same original word, the pair's own first. A term's id is the id of the word
     * pair it comes from.
     */
    private JsonObject terms(int pairId, List<String> wordPairIds) throws ApiException {
        int[] languages = languagesOf(pairId);
        JsonObject pairs = wordPairs(pairId);
        Map<String, List<String>> byOriginal = new HashMap<String, List<String>>();
        for (Map.Entry<String, JsonElement> entry : pairs.entrySet()) {
            JsonObject original = word(languages[0], entry.getValue().getAsJsonObject().get("owId").getAsInt());
            if (original != null) {
                String text = original.get("word").getAsString().toLowerCase(Locale.ROOT);
                if (!byOriginal.containsKey(text)) {
                    byOriginal.put(text, new ArrayList<String>());
                }
                byOriginal.get(text).add(entry.getKey());
            }
        }
        JsonObject terms = new JsonObject();
        for (String wordPairId : wordPairIds) {
            JsonObject pair = pairs.getAsJsonObject(wordPairId);
            JsonObject original = word(languages[0], pair.get("owId").getAsInt());
            if (original == null) {
                continue;
            }
            List<String> sources = new ArrayList<String>();
            sources.add(wordPairId);
            for (String other : byOriginal.get(original.get("word").getAsString().toLowerCase(Locale.ROOT))) {
                if (!other.equals(wordPairId)) {
                    sources.add(other);
                }
            }
            JsonObject list = new JsonObject();
            int order = 1;
            for (String source : sources) {
                JsonObject translation = word(languages[1], pairs.getAsJsonObject(source).get("twId").getAsInt());
                if (translation != null) {
                    JsonObject term = new JsonObject();
                    term.addProperty("partId", translation.get("partId").getAsInt());
                    term.addProperty("order", order++);
                    term.addProperty("term", translation.get("word").getAsString());
                    list.add(source, term);
                }
            }
            terms.add(wordPairId, list);
        }
        return terms;
    }

    /**
     * The asked word pair ids that exist, by language pair.
     */
    private Map<Integer, List<String>> groupByPair(List<String> wordPairIds) throws ApiException {
        Map<Integer, List<String>> groups = new TreeMap<Integer, List<String>>();
        for (String id : wordPairIds) {
            String key = id.trim();
            for (int pairId : ids("wordpairs_")) {
                if (wordPairs(pairId).has(key)) {
                    if (!groups.containsKey(pairId)) {
                        groups.put(pairId, new ArrayList<String>());
                    }
                    if (!groups.get(pairId).contains(key)) {
                        groups.get(pairId).add(key);
                    }
                    break;
                }
            }
        }
        return groups;
    }

    /**
     * {originalLanguageId, translationLanguageId} of a pair, read from its first word pair.
     */
    private int[] languagesOf(int pairId) throws ApiException {
        for (Map.Entry<String, JsonElement> entry : wordPairs(pairId).entrySet()) {
            JsonObject pair = entry.getValue().getAsJsonObject();
            int[] languages = {languageOfWord(pair.get("owId").getAsInt()), languageOfWord(pair.get("twId").getAsInt())};
            if (languages[0] != 0 && languages[1] != 0) {
                return languages;
            }
        }
        throw new ApiException(31, "no words for language pair " + pairId);
    }

    private int languageOfWord(int wordId) throws ApiException {
        for (int languageId : ids("words_")) {
            if (word(languageId, wordId) != null) {
                return languageId;
            }
        }
        return 0;
    }

    /**
     * The highest list version of the pair, at least 1.
     */
    private int version(int pairId) throws ApiException {
        int version = 1;
        if (new File(mDir, "lists_" + pairId + ".json").isFile()) {
            for (JsonElement list : file("lists_" + pairId + ".json").getAsJsonArray("lists")) {
                JsonElement value = list.getAsJsonObject().get("version");
                if (value != null && !value.isJsonNull()) {
                    version = Math.max(version, value.getAsInt());
                }
            }
        }
        return version;
    }

    private static String[] patterns(int languageId, int partId) {
        String[][] patterns = PATTERNS.get(languageId);
        if (patterns == null) {
            return PLAIN_PATTERNS[0];
        }
        // partId: 1 noun, 2 verb, 3 adjective, anything else the last set
        return patterns[partId >= 1 && partId <= 3 ? partId - 1 : 3];
    }

    private static JsonObject wordInfo(JsonObject word) {
        JsonObject info = new JsonObject();
        info.addProperty("word", word.get("word").getAsString());
        JsonElement transcription = word.get("transcription");
        if (transcription != null && !transcription.isJsonNull()) {
            info.addProperty("transcription", transcription.getAsString());
        }
        info.addProperty("partId", word.get("partId").getAsInt());
        info.addProperty("languageId", word.get("languageId").getAsInt());
        return info;
    }

    private static JsonObject wrap(String name, JsonObject map) {
        JsonObject outer = new JsonObject();
        outer.addProperty("totalResults", map.entrySet().size());
        outer.add(name, map);
        return outer;
    }

    private JsonObject word(int languageId, int wordId) throws ApiException {
        JsonElement word = file("words_" + languageId + ".json").getAsJsonObject("words").getAsJsonObject("words")
                .get(String.valueOf(wordId));
        return word == null ? null : word.getAsJsonObject();
    }

    private JsonObject wordPairs(int pairId) throws ApiException {
        return file("wordpairs_" + pairId + ".json").getAsJsonObject("wordPairs").getAsJsonObject("wordPairs");
    }

    /**
     * The ids of the files name&lt;id&gt;.json, in order.
     */
    private List<Integer> ids(String prefix) throws ApiException {
        String[] names = mDir.list();
        if (names == null) {
            throw new ApiException(31, "no language data in " + mDir);
        }
        Pattern pattern = Pattern.compile(Pattern.quote(prefix) + "(\\d+)\\.json");
        List<Integer> ids = new ArrayList<Integer>();
        for (String name : names) {
            Matcher matcher = pattern.matcher(name);
            if (matcher.matches()) {
                ids.add(Integer.parseInt(matcher.group(1)));
            }
        }
        Collections.sort(ids);
        return ids;
    }

    /**
     * A data file, parsed; read again when it has changed on disk.
     */
    private synchronized JsonObject file(String name) throws ApiException {
        File file = new File(mDir, name);
        if (!file.isFile()) {
            throw new ApiException(31, "no language data file " + name);
        }
        Cached cached = mCache.get(name);
        if (cached == null || cached.modified != file.lastModified() || cached.length != file.length()) {
            cached = new Cached();
            cached.modified = file.lastModified();
            cached.length = file.length();
            try {
                Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                try {
                    cached.json = new JsonParser().parse(reader).getAsJsonObject();
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                throw new ApiException(30, "cannot read " + name + ": " + e);
            } catch (JsonParseException e) {
                throw new ApiException(30, "cannot parse " + name + ": " + e.getMessage());
            } catch (IllegalStateException e) {
                throw new ApiException(30, "cannot parse " + name + ": " + e.getMessage());
            }
            mCache.put(name, cached);
        }
        return cached.json;
    }

    private byte[] bytes(String name) throws ApiException {
        File file = new File(mDir, name);
        if (!file.isFile()) {
            throw new ApiException(31, "no language data file " + name);
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new ApiException(30, "cannot read " + name + ": " + e);
        }
    }

    private static byte[] utf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Cached {
        long modified;
        long length;
        JsonObject json;
    }
}
