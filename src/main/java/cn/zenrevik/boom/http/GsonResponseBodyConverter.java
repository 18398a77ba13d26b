/*
 * Reads a whole response body as text, decodes it with UrlCodec.decryptFromBase64 and parses the
 * result with one Gson adapter; GsonConverterFactory also calls deserialize directly when it
 * unwraps envelopes.
 */
package cn.zenrevik.boom.http;

import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * The ResponseBodyConverter
 */
public class GsonResponseBodyConverter<T> implements Converter {

    private final TypeAdapter<T> adapter;

    @Override
    public Object convert(Object value) throws IOException {
        return deserialize((ResponseBody) value);
    }

    public GsonResponseBodyConverter(TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public T deserialize(ResponseBody value) throws IOException {
        // The full body is read into one string before decoding, so nothing is streamed.
        String s = UrlCodec.decryptFromBase64(value.string());
        value.close();
        return adapter.fromJson(s);
    }
}
