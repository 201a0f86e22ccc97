/*
 * Parsed login or register reply. token sits at the top level beside errorCode and errorStr, while
 * results holds the account details, including the IM token and the real-name data.
 */
package com.im.yixun.bean;

/**
 * Reply of the login and register calls.
 */
public class LoginBean {

    private int errorCode;
    private String errorStr;
    /**
     * Top-level token, kept separate from results.imToken.
     */
    private String token;
    private ResultsDTO results;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorStr() {
        return errorStr;
    }

    public String getToken() {
        return token;
    }

    public ResultsDTO getResults() {
        return results;
    }

    public static class ResultsDTO {
        private String axCode;
        private String imToken;
        /**
         * These two fields differ only in case: realName is the verified flag and realname is the
         * name text.
         */
        private boolean realName;
        private String realname;
        private String idCardNo;
        private String mobile;
        private String txNo;

        public String getAxCode() {
            return axCode;
        }

        public String getImToken() {
            return imToken;
        }

        public boolean isRealName() {
            return realName;
        }

        public String getRealname() {
            return realname;
        }

        public String getIdCardNo() {
            return idCardNo;
        }

        public String getMobile() {
            return mobile;
        }

        public String getTxNo() {
            return txNo;
        }
    }
}
