package com.evnedor.android.network.inner;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.evnedor.android.network.EasyApi;
import com.evnedor.android.network.models.ApiError;
import com.evnedor.android.network.models.ApiResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.retrofit.RetrofitSpiceService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * The RoboSpice service that runs the EasyApi requests with Retrofit.
 *
 * The server address is a setting: the string "server_url" in the default shared preferences,
 * or else the system property "evnedor.server_url" (set by whoever starts the local server). It
 * is read when the service is created.
 *
 * Every reply is an envelope {"status": ..., "data": ...}; a failed call carries
 * "error": {"errorCode": int, "errorText": string}, which ends up in ApiResponse.error. The whole
 * body is also kept as ApiResponse.rawData.
 */
public class EasySpiceService extends RetrofitSpiceService {

    /**
     * The preference key in the default shared preferences. It is checked before the system
     * property.
     */
    public static final String PREF_SERVER_URL = "server_url";
    public static final String PROPERTY_SERVER_URL = "evnedor.server_url";

    /**
     * Reads booleans written as 0/1 (true/false and "0"/"1" too) and writes them as 0/1.
     */
    public static TypeAdapter<Boolean> booleanAsIntAdapter = new TypeAdapter<Boolean>() {
        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value ? 1 : 0);
            }
        }

        @Override
        public Boolean read(JsonReader in) throws IOException {
            // peek() does not consume, so each branch must read or skip exactly one token itself.
            JsonToken token = in.peek();
            switch (token) {
                case BOOLEAN:
                    return in.nextBoolean();
                case NULL:
                    in.nextNull();
                    return null;
                case NUMBER:
                    // Any nonzero number reads as true, e.g. 2 gives true and 0 gives false.
                    return in.nextInt() != 0;
                case STRING:
                    String value = in.nextString();
                    // Any other string, e.g. "yes" or "2", reads as false rather than failing.
                    return value.equals("1") || value.equalsIgnoreCase("true");
                default:
                    // Arrays and objects end here. fromBody passes this exception on as a
                    // ConversionException.
                    throw new IllegalStateException("Expected a boolean or 0/1 but was " + token);
            }
        }
    };

    /**
     * The server address without a trailing slash, e.g. "http://127.0.0.1:PORT"; the EasyApi
     * paths start with "/". Null when neither the preference nor the property is set.
     */
    public static String getServerUrl(Context context) {
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_SERVER_URL, null);
        // An empty preference counts as unset and falls back to the property.
        if (url == null || url.isEmpty()) {
            url = System.getProperty(PROPERTY_SERVER_URL);
        }
        if (url != null && url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Makes EasyApi available to the requests this service runs.
        addRetrofitInterface(EasyApi.class);
    }

    @Override
    protected String getServerUrl() {
        // A missing address fails here with a message naming both settings, instead of producing a
        // null server address.
        String url = getServerUrl(this);
        if (url == null || url.isEmpty()) {
            throw new IllegalStateException("No server address: set the preference \"" + PREF_SERVER_URL
                    + "\" or the system property \"" + PROPERTY_SERVER_URL + "\"");
        }
        return url;
    }

    /**
     * Requests are sent without cache keys, so nothing is ever read from or written to a cache.
     */
    @Override
    public CacheManager createCacheManager(Application application) {
        return new CacheManager();
    }

    @Override
    protected Converter createConverter() {
        // Gson looks up boxed and primitive booleans separately, so both need the adapter.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, booleanAsIntAdapter)
                .registerTypeAdapter(Boolean.TYPE, booleanAsIntAdapter)
                .registerTypeAdapter(JSONObject.class, new JsonDeserializer<JSONObject>() {
                    @Override
                    public JSONObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                        try {
                            // The element is rebuilt from its JSON text. An array or string is not
                            // an object, so it fails as JsonParseException.
                            return new JSONObject(json.toString());
                        } catch (JSONException e) {
                            throw new JsonParseException(e);
                        }
                    }
                })
                .create();
        return new ApiResponseConverter(gson);
    }

    /**
     * Gson conversion that also fills the transient parts of ApiResponse.
     */
    static class ApiResponseConverter implements Converter {
        private final Gson mGson;
        private final GsonConverter mGsonConverter;

        ApiResponseConverter(Gson gson) {
            mGson = gson;
            mGsonConverter = new GsonConverter(gson);
        }

        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            try {
                // The charset comes from the Content-Type, or is UTF-8 when none is given.
                String charset = MimeUtil.parseCharset(body.mimeType(), "UTF-8");
                // The body is read into a string because it is parsed twice: once into the target
                // type and once as a JSONObject.
                String text = readAll(body.in(), charset);
                Object result = mGson.fromJson(text, type);
                if (result instanceof ApiResponse) {
                    ApiResponse<?> response = (ApiResponse<?>) result;
                    // rawData and error are set after Gson has run, so these values replace
                    // whatever Gson put in those fields.
                    JSONObject raw = new JSONObject(text);
                    response.rawData = raw;
                    // When "error" is missing or JSON null, response.error keeps whatever Gson
                    // gave it.
                    if (raw.has("error") && !raw.isNull("error")) {
                        response.error = mGson.fromJson(raw.get("error").toString(), ApiError.class);
                    }
                }
                return result;
            } catch (IOException | JSONException | RuntimeException e) {
                throw new ConversionException(e);
            }
        }

        @Override
        public TypedOutput toBody(Object object) {
            // Outgoing bodies use the same Gson, so booleans are sent as 0/1.
            return mGsonConverter.toBody(object);
        }

        private static String readAll(InputStream in, String charset) throws IOException {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return out.toString(charset);
            } finally {
                // The body stream is closed even when reading fails.
                in.close();
            }
        }
    }
}
