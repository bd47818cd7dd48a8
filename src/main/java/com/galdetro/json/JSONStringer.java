package com.galdetro.json;

import java.io.StringWriter;

import org.json.JSONWriter;

/**
 * A builder for constructing compact {@code String}-encoded JSON documents.
 */
public class JSONStringer extends JSONWriter {
    /** Create a new, empty JSON stringer. */
    public JSONStringer() {
        // The StringWriter buffers every token written, so toString can hand back the whole text.
        super(new StringWriter());
    }

    /** Returns the JSON stringer as a {@code String}.
     * @return {@code String}
     */
    @Override public String toString() {
        // Returns null unless mode is 'd'; otherwise returns all the buffered text.
        return mode == 'd' ? writer.toString() : null;
    }
}
