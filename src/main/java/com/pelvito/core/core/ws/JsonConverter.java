/*
 * Converts HTTP bodies for Retrofit in both directions. An incoming response is read fully into a
 * string and then parsed by Gson into the requested type. An outgoing object is serialized by Gson
 * into bytes and wrapped in a JsonTypedOutput. The converter holds one Gson instance, created in
 * the constructor, and uses it for both directions.
 */
package com.pelvito.core.core.ws;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class JsonConverter implements Converter {
    /**
     * Used only by toBody, both to encode the JSON bytes and to label their charset.
     */
    private String encoding = "UTF-8";
    private Gson gson;

    public JsonConverter() {
        gson = new Gson();
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        try {
            String toString = isToString(body.in());
            // Parsing starts only after isToString has read the whole body and closed the stream.
            return gson.fromJson(toString, type);
        } catch (IOException e) {
            // Read failures and malformed JSON both reach Retrofit as ConversionException, so
            // callers see one failure type.
            throw new ConversionException(e);
        } catch (JsonParseException e) {
            throw new ConversionException(e);
        }
    }

    /**
     * Reads in 1024-char chunks. The stream is closed here, and a read error goes to the caller.
     */
    private String isToString(InputStream stream) throws IOException {
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(stream, StandardCharsets.UTF_8));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            stream.close();
        }
        return writer.toString();
    }

    @Override
    public TypedOutput toBody(Object o) {
        try {
            return new JsonTypedOutput(gson.toJson(o).getBytes(encoding), encoding);
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch is not expected to
            // run.
            throw new AssertionError(e);
        }
    }

    private static class JsonTypedOutput implements TypedOutput {
        private final byte[] jsonBytes;
        private final String mimeType;

        JsonTypedOutput(byte[] jsonBytes, String encode) {
            this.jsonBytes = jsonBytes;
            // The charset label comes from the same encoding string that produced the bytes, so
            // the two agree.
            this.mimeType = "application/x-www-form-urlencoded; charset=" + encode;
        }

        @Override
        public String fileName() {
            return null;
        }

        @Override
        public String mimeType() {
            return mimeType;
        }

        @Override
        public long length() {
            // Counts bytes, not characters: a JSON string holding "é" is 1 char but 2 UTF-8 bytes.
            return jsonBytes.length;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            out.write(jsonBytes);
        }
    }
}
