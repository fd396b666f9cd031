/*
 * Background service that fetches, unpacks and imports the audio-and-terms data for one language
 * pair into the cache layer. start sends an intent with the pair id; onHandleIntent resolves the
 * pair, prepares app_audio_terms/<id> and runs AudioAndTermsDownloader, whose success callback
 * stores the version and calls startParsing. startParsing unzips the pair's zip from
 * app_audio_terms into the pair folder on a pooled AsyncTask and then reads terms.json with
 * Jackson's streaming parser, creating each term and its link to a word pair. When parsing ends
 * with success or an I/O error, the in-progress flag is cleared and ACTION_END_AUDIO_TERMS_PARSING
 * is broadcast; only success also records the data version. Tree-model readers for terms and audio
 * do the same field walks over an in-memory JsonNode.
 */
package com.evnedor.android.languages;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.evnedor.android.EasyAppStateManager;
import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.inner.Init;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AudioAndTermsParserService extends IntentService {

    /**
     * Intent extra key for the pair id; a missing value reads as -1 and is ignored.
     */
    public static final String LANGUAGE_PAIR_ID = "languagePairId";

    private LanguagePair mLanguagePair;
    private File mRootFolder;
    /**
     * Filled in by the download callback and written to the cache only after parsing succeeds.
     */
    private int mAudioTermsDataVersion;

    public static final String ACTION_END_AUDIO_TERMS_PARSING = "action_end_audio_terms_parsing";

    /**
     * Static method to instantiate and start service
     */
    public static void start(Context context, int languagePairId) {
        Intent intent = new Intent(context, AudioAndTermsParserService.class);
        intent.putExtra(LANGUAGE_PAIR_ID, languagePairId);
        context.startService(intent);
    }

    public AudioAndTermsParserService() {
        // The name is given to the IntentService worker thread.
        super("AudioTermsParserService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int languagePairId = intent.getIntExtra(LANGUAGE_PAIR_ID, -1);
        if (languagePairId != -1) {
            mLanguagePair = EvneDorApplication.getCacheLayer().getLanguagePair(languagePairId);
            // The download request uses the cache's current dictionary pair rather than one looked
            // up from languagePairId.
            DictionaryLanguagePair dictionaryLanguagePair = EvneDorApplication.getCacheLayer().getCurrentDictionaryLanguagePair();
            File rootDir = new File(Init.APP_DIR);
            rootDir.mkdir();
            // The same app_audio_terms folder the downloader saves the zip into; the per-pair
            // subfolder below receives the unpacked files.
            File rootFile = new File(Init.APP_DIR, "app_audio_terms");
            rootFile.mkdir();
            //create folder with language pair id name
            mRootFolder = new File(rootFile, Integer.toString(mLanguagePair.id));
            mRootFolder.mkdir();

            // The download runs asynchronously, so onHandleIntent returns while it is still in
            // progress and parsing starts only from onDownloadFinished.
            new AudioAndTermsDownloader(mLanguagePair)
                    .setAudioAndTermsDownloadListener(new AudioAndTermsDownloader.AudioAndTermsDownloadListener() {

                        @Override
                        public void onDownloadFinished(int version) {
                            mAudioTermsDataVersion = version;
                            startParsing();
                        }

                        // A failed download ends here with no broadcast and no change to the
                        // parsing flag.
                        @Override
                        public void onDownloadFailed() {
                        }

                    }).startDownload(dictionaryLanguagePair);
        }
    }

    protected void startParsing() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    System.out.println("E10P: UNPACKING ZIP");
                    // The zip is read from mRootFolder's parent, where AudioAndTermsDownloader
                    // saved it; parse then runs whatever unpackZip returns, and a missing
                    // terms.json lands in parse's IOException branch, which still broadcasts.
                    unpackZip(new BufferedInputStream(new FileInputStream(new File(
                            mRootFolder.getParentFile(),
                            mLanguagePair.id + ".zip"))));
                    parse();

                } catch (IOException e) {
                    // Only a failure to open the zip reaches here, since unpackZip and parse catch
                    // their own IOExceptions; in this case nothing is broadcast.
                    e.printStackTrace();
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void parse() {
        try {
            System.out.println("E10P: START PARSING AUDIO/TERMS");
            // Global flag raised while parsing runs; the success path and the IOException path
            // both reset it.
            EasyAppStateManager.LANGUAGE_PAIR_PARSING_IN_PROGRESS = true;
            JsonFactory jf = new JsonFactory();
            System.out.println("E10P: PARSING TERMS");
            parseTerms(jf);
            System.out.println("E10P: END PARSING AUDIO/TERMS");
            // Stored only after the terms were imported, so an I/O error leaves the previously
            // recorded version in place.
            EvneDorApplication.getCacheLayer().setDictionaryLanguagePairVersion(mAudioTermsDataVersion);
            sendBroadcast(new Intent(ACTION_END_AUDIO_TERMS_PARSING));
            EasyAppStateManager.LANGUAGE_PAIR_PARSING_IN_PROGRESS = false;
            mRootFolder.delete();
        } catch (IOException e) {
            e.printStackTrace();
            EasyAppStateManager.LANGUAGE_PAIR_PARSING_IN_PROGRESS = false;
            sendBroadcast(new Intent(ACTION_END_AUDIO_TERMS_PARSING));
        }
    }

    /**
     * Streaming reader for audio.json, which must be an object whose audio field maps numeric word
     * ids to paths, e.g. {"totalResults": 1, "audio": {"17": "p17"}}; other top-level values must
     * be scalars for the token walk to stay aligned.
     */
    private void parseAudio(JsonFactory jsonF) throws IOException {
        JsonParser jp = jsonF.createParser(new FileReader(new File(mRootFolder, "audio.json")));
        // Moves onto the root START_OBJECT, so each nextToken in the loop lands on a field name
        // until the root's END_OBJECT.
        jp.nextToken();
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String name = jp.getCurrentName();
            // Advances to the value so getIntValue or getText reads it, while name still holds the
            // field read before.
            jp.nextToken();
            if (name.equals("totalResults")) {
                jp.getIntValue();
            } else if (name.equals("audio")) {
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    int wordId = Integer.parseInt(jp.getCurrentName());
                    jp.nextToken();
                    String audioPath = jp.getText();
                    EvneDorApplication.getCacheLayer().updateWordAudioPath(wordId, audioPath);
                }
            }
        }
        jp.close();
    }

    /**
     * Expects {"totalResults": n, "terms": {wordPairId: {termId: {"partId": p, "order": o, "term":
     * t}}}} and reads it token by token without building a tree.
     */
    private void parseTerms(JsonFactory jsonF) throws IOException {
        JsonParser jp = jsonF.createParser(new FileReader(new File(mRootFolder, "terms.json")));
        jp.nextToken();
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String name = jp.getCurrentName();
            jp.nextToken();
            if (name.equals("totalResults")) {
                jp.getIntValue();
            } else if (name.equals("terms")) {
                // Each pass starts on a word pair id field name, and parseTerm consumes everything
                // up to that pair's closing END_OBJECT.
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    parseTerm(jp);
                }
            }
        }
        jp.close();
    }

    /**
     * A non-numeric key throws NumberFormatException, which parse does not catch.
     */
    private void parseTerm(JsonParser jp) throws IOException{
        int wordPairId = Integer.parseInt(jp.getCurrentName());
        jp.nextToken();
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            int termId = Integer.parseInt(jp.getCurrentName());
            // Defaults used when a term object lacks the field: 0 for partId and order, null for
            // the text.
            int partId = 0;
            int order = 0;
            String term = null;
            jp.nextToken();
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                String name = jp.getCurrentName();
                jp.nextToken();
                if (name.equals("partId")) {
                    partId = jp.getIntValue();
                } else if (name.equals("order")) {
                    order = jp.getIntValue();
                } else if (name.equals("term")) {
                    term = jp.getText();
                }
            }
            // Example: {"5": {"11": {...}, "12": {...}}} creates terms 11 and 12 and links each to
            // word pair 5.
            EvneDorApplication.getCacheLayer().createTerm(termId, partId, term, order);
            EvneDorApplication.getCacheLayer().createTermWordPair(termId, wordPairId);
        }
    }

    /**
     * Tree-model audio reader: loads all of audio.json into memory and walks the fields of its
     * top-level audio object.
     */
    private void parseAudio() throws IOException {
        ObjectMapper mapper = new ObjectMapper();

        BufferedReader fileReader = new BufferedReader(new FileReader(new File(mRootFolder, "audio.json")));

        JsonNode audioNode = mapper.readTree(fileReader).path("audio");

        Iterator<Map.Entry<String, JsonNode>> iterator = audioNode.fields();
        while (iterator.hasNext()) {
            Map.Entry<String, JsonNode> entry = iterator.next();
            int wordId = Integer.parseInt(entry.getKey());
            String audioPath = entry.getValue().asText();
            EvneDorApplication.getCacheLayer().updateWordAudioPath(wordId, audioPath);
        }

        fileReader.close();
    }

    /**
     * Static so an already parsed tree can be imported without a service instance; if terms is
     * absent, path yields a missing node with no fields and nothing is created.
     */
    public static void parseTerms(JsonNode rootNode) {
        JsonNode termsNode = rootNode.path("terms");

        Iterator<Map.Entry<String, JsonNode>> iterator = termsNode.fields();
        while (iterator.hasNext()) {
            Map.Entry<String, JsonNode> entry = iterator.next();
            parseTerm(entry);
        }
    }

    public static void parseAudio(JsonNode rootNode) {
        // Goes two levels down, audio inside audio, so the root passed here wraps the audio.json
        // content under an extra audio key.
        JsonNode audioNode = rootNode.path("audio").path("audio");

        Iterator<Map.Entry<String, JsonNode>> iterator = audioNode.fields();
        while (iterator.hasNext()) {
            Map.Entry<String, JsonNode> entry = iterator.next();
            int wordId = Integer.parseInt(entry.getKey());
            String audioPath = entry.getValue().asText();
            EvneDorApplication.getCacheLayer().updateWordAudioPath(wordId, audioPath);
        }
    }

    /**
     * Reads terms.json whole into a tree and delegates to the static parseTerms.
     */
    private void parseTerms() throws IOException {
        ObjectMapper mapper = new ObjectMapper();

        BufferedReader fileReader = new BufferedReader(new FileReader(new File(mRootFolder, "terms.json")));
        JsonNode rootNode = mapper.readTree(fileReader);
        parseTerms(rootNode);
        fileReader.close();
    }

    /**
     * Tree-model counterpart of the streaming parseTerm; a missing partId or order reads as 0
     * through asInt.
     */
    private static void parseTerm(Map.Entry<String, JsonNode> termEntry) {
        int wordPairId = Integer.parseInt(termEntry.getKey());
        Iterator<Map.Entry<String, JsonNode>> iterator = termEntry.getValue().fields();
        while (iterator.hasNext()) {
            Map.Entry<String, JsonNode> entry = iterator.next();
            int termId = Integer.parseInt(entry.getKey());
            JsonNode termValue = entry.getValue();
            String term = termValue.path("term").asText();
            int partId = termValue.path("partId").asInt();
            int order = termValue.path("order").asInt();
            EvneDorApplication.getCacheLayer().createTerm(termId, partId, term, order);
            EvneDorApplication.getCacheLayer().createTermWordPair(termId, wordPairId);
        }
    }

    /**
     * Unpack zip from inputStream into the language pair folder
     */
    private boolean unpackZip(InputStream inputStream) {
        InputStream is;
        ZipInputStream zis;
        boolean result = false;
        try {

            String filename;
            is = inputStream;
            zis = new ZipInputStream(is);
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;
            // Canonical form so the containment test compares resolved paths with '..' segments
            // and symbolic links removed.
            String rootPath = mRootFolder.getCanonicalPath();

            while ((ze = zis.getNextEntry()) != null) {
                filename = ze.getName();

                File target = new File(rootPath, filename);
                // skip entries that would be written outside the root folder
                if (!target.getCanonicalPath().startsWith(rootPath + File.separator)) {
                    // Example: an entry named ../x.json resolves beside the root folder, fails the
                    // prefix test and is closed and skipped.
                    zis.closeEntry();
                    continue;
                }

                // Need to create directories if not exists, or
                // it will generate an Exception...
                if (ze.isDirectory()) {
                    // mkdirs creates every missing level, whereas file entries below get no parent
                    // creation, so their folders must already exist or appear earlier in the zip.
                    target.mkdirs();
                    continue;
                }

                // Overwrites an existing file with the same name.
                FileOutputStream fout = new FileOutputStream(target);

                while ((count = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }

                fout.close();
                zis.closeEntry();
            }
            // Closing the ZipInputStream also closes the BufferedInputStream passed in from
            // startParsing.
            zis.close();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public interface AudioTermsParserListener {

        void onParseFinished();

    }
}
