// Stand-in for the customer-service SDK com.qiyukf.unicorn (QiYu; not served by Maven Central): the
// class com.qiyukf.unicorn.ysfkit.unicorn.api.ConsultSource (where a consultation starts from).
package com.qiyukf.unicorn.ysfkit.unicorn.api;

import java.io.Serializable;

public class ConsultSource implements Serializable {
    public final String uri;
    public final String title;
    public final String custom;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
