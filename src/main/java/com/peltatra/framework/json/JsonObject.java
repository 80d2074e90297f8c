package com.peltatra.framework.json;

import java.util.LinkedHashMap;

/**
 * A parsed JSON object: member names mapped to their values, in the order they were read.
 */
public class JsonObject extends LinkedHashMap {
}
