package com.pribenix.ntfm.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Request signature: the pairs sorted by key, joined as k=v with '&', then MD5 (lowercase hex).
 */
public class ValidationSigUtil {

    public static String getSig(Map<String, String> map) {
        List<String> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(map.get(key));
        }
        return MD5.toMD5(sb.toString());
    }
}
