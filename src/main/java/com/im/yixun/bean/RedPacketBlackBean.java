/*
 * Parsed blacklist reply: results lists the blocked members, each given only by its axCode, and it
 * is null when the reply omits the list.
 */
package com.im.yixun.bean;

import java.util.List;

/**
 * Reply of BLACK_LIST: the group's red-packet blacklist.
 */
public class RedPacketBlackBean {

    private int errorCode;
    private String errorStr;
    private List<ResultsDTO> results;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorStr() {
        return errorStr;
    }

    public List<ResultsDTO> getResults() {
        return results;
    }

    public static class ResultsDTO {
        private String axCode;

        public String getAxCode() {
            return axCode;
        }
    }
}
