package com.galdetro.json;

/**
 * Lets a type supply its own JSON text through toJSONString.
 */
public interface JSONString {

    /** Return a JSON (JavaScript Object Notation) string:
    {@code toJSONString(): "abc", {key: "abc"}, [1,2,3,a,b,c]}
    * @return {@code String}
    */
    String toJSONString();
}
