/*
 * Holds one static ObjectMapper, returned by the non-static getInstance, so callers need a
 * JacksonMapper object.
 */
package com.torrator.waimai.app.utils;

import org.codehaus.jackson.map.ObjectMapper;

public class JacksonMapper {
    private static final ObjectMapper intance = new ObjectMapper();

    public ObjectMapper getInstance() {
        return intance;
    }
}
