// Stand-in for the QR scanner library com.yzq.zxinglibrary (not served by Maven Central): the extra names
// of com.yzq.zxinglibrary.common.Constant.
package com.yzq.zxinglibrary.common;

public final class Constant {
    /** Intent extra: the ZxingConfig. */
    public static final String INTENT_ZXING_CONFIG = "zxingConfig";
    /** Result extra: the decoded text. */
    public static final String CODED_CONTENT = "codedContent";

    private Constant() {
    }
}
