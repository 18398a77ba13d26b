/*
 * Serializes a request body parameter to UTF-8 JSON with the given Gson adapter and wraps the
 * bytes in a RequestBody labeled application/json. EncryptInterceptor changes only the URL, so
 * this body is sent as plain JSON.
 */
package cn.zenrevik.boom.http;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

/**
 * The RequestBodyConverter
 */
public class GsonRequestBodyConverter<T> implements Converter {

    private static final MediaType mediaType
            = MediaType.parse("application/json; charset=UTF-8");
    /**
     * Must match the charset named in mediaType so the declared and actual encodings agree.
     */
    private static final Charset charset = Charset.forName("UTF-8");
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    /**
     * Raw Converter, so the cast to T is unchecked; a mismatched value surfaces only when the
     * adapter writes it.
     */
    @Override
    public Object convert(Object value) throws IOException {
        return serialize((T) value);
    }

    public GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    public RequestBody serialize(T value) throws IOException {
        Buffer buffer = new Buffer();
        Writer writer = new OutputStreamWriter(buffer.outputStream(), charset);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing flushes the OutputStreamWriter's pending characters into the buffer; reading
        // before this would lose the tail of the JSON.
        jsonWriter.close();
        return RequestBody.create(mediaType, buffer.readByteString());
    }
}
