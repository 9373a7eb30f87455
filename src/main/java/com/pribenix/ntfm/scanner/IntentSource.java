package com.pribenix.ntfm.scanner;

/**
 * The source of the intent that initiated scanning.
 */
enum IntentSource {
    /**
     * Each value names where a scan request came from; NONE means there is no known source.
     */
    NATIVE_APP_INTENT,
    PRODUCT_SEARCH_LINK,
    ZXING_LINK,
    NONE
}
