package com.peltatra.framework.json;

import java.util.ArrayList;

/**
 * A parsed JSON array.
 */
public class JsonArray extends ArrayList {
}
