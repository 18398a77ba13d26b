/*
 * Builds Retrofit converters that parse decoded response text with Gson and write body parameters
 * as JSON. Return types that are not an envelope are read as BaseHttpResult of that type and
 * unwrapped inside the converter with HttpManager.ResultMapper, so a call declared as returning
 * Foo yields the data field or fails with ApiException or ConnectException. Retrofit consults its
 * built-in converters first, so methods returning ResponseBody never reach this factory.
 */
package cn.zenrevik.boom.http;

import cn.zenrevik.boom.http.bean.BaseHttpResult;
import cn.zenrevik.boom.http.bean.music.BaseSearchHttpResult;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * GsonConverterFactory for Retrofit.
 * <p>
 * Supports request body serialization and response body deserialization;
 * response bodies are decrypted before they are parsed, and unwrapped from their envelope when
 * the method returns the payload.
 */
public class GsonConverterFactory extends Converter.Factory {

    private final Gson gson;

    /**
     * Create an instance using a default {@link Gson} instance for conversion. Encoding to JSON and
     * decoding from JSON (when no charset is specified by a header) will use UTF-8.
     */
    public static GsonConverterFactory create() {
        return create(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion. Encoding to JSON and
     * decoding from JSON (when no charset is specified by a header) will use UTF-8.
     */
    public static GsonConverterFactory create(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    private GsonConverterFactory(Gson gson) {
        // Rejected at construction so a missing Gson fails during setup rather than on the first
        // call.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                         Annotation[] annotations,
                                                         Retrofit retrofit) {
        // Example: a method returning Observable<Song> gives type Song; the body is parsed as
        // BaseHttpResult<Song> and getData() is returned. The later ResultMapper in subscribe2
        // then passes that value through, since apply only unwraps BaseHttpResult instances.
        if (!isEnvelope(type)) {
            // The method returns the payload: the envelope is read and unwrapped here, as the
            // mapping helpers would.
            GsonResponseBodyConverter<?> envelope = new GsonResponseBodyConverter<>(
                    gson.getAdapter(TypeToken.getParameterized(BaseHttpResult.class, type)));
            // deserialize closes the body after reading; unwrap throws instead of returning when
            // the status is not success or data is null.
            return (Converter<ResponseBody, Object>) value ->
                    new HttpManager.ResultMapper<>().unwrap((BaseHttpResult) envelope.deserialize(value));
        }
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(adapter);
    }

    /** Whether type is an answer taken whole: the envelope, or the song search answer. */
    static boolean isEnvelope(Type type) {
        // Only the raw class is compared, so BaseHttpResult<List<X>> matches whatever its
        // parameter, while any other subclass of BaseHttpResult does not and would be wrapped
        // again.
        Class<?> raw = TypeToken.get(type).getRawType();
        return raw == BaseHttpResult.class || raw == BaseSearchHttpResult.class;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                        Annotation[] parameterAnnotations,
                                                        Annotation[] methodAnnotations,
                                                        Retrofit retrofit) {
        // Every body parameter is serialized as JSON, whatever its type.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }
}
