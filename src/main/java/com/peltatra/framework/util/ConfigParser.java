package com.peltatra.framework.util;

import java.util.HashMap;
import java.util.Map;

public abstract class ConfigParser {

	/**
	 * 配置字符串编解析方法
	 */
	public static Map parseParams(String params) {
		Map map = new HashMap();
		if (params == null || "".equals(params.trim())) {
			return map;
		} else {
			params = params.trim();
		}
		// Reads {key=value} groups, e.g. "{a=1}{b = x=y}" gives a→1 and b→"x=y". A group needs a
		// character before "=", a later duplicate key replaces the earlier one, and text outside
		// the groups is skipped.
		int brace = params.indexOf('{');
		while (brace >= 0) {
			int brace2 = params.indexOf('}', brace);
			if (brace2 <= 0) {
				break;
			}
			String config = params.substring(brace + 1, brace2);
			if (config != null && config.indexOf("=") > 0) {
				int index = config.indexOf("=");
				String key = config.substring(0, index).trim();
				String value = config.substring(index + 1).trim();
				map.put(key, value);
			}
			params = params.substring(brace2 + 1);
			brace = params.indexOf('{');
		}

		return map;
	}
}
