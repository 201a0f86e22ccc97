// Stand-in for the customer-service SDK com.qiyukf.unicorn (QiYu; not served by Maven Central): the
// options class com.qiyukf.unicorn.ysfkit.unicorn.api.YSFOptions (no option is used).
package com.qiyukf.unicorn.ysfkit.unicorn.api;

public class YSFOptions {
}
