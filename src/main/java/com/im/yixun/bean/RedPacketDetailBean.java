/*
 * Parsed red-packet detail reply in two parts: redpackInfoResp describes the packet itself
 * (axCode, greeting, total, count, how many were taken, the axCodes string, times, overMoney and
 * type), and redpackTransResps lists each take with its amount and time. redStatus and optStatus
 * are status codes beside them, and all of these sit under results, which is null when the reply
 * omits it.
 */
package com.im.yixun.bean;

import java.util.List;

/**
 * Reply of a red packet's details: the packet and who took how much.
 */
public class RedPacketDetailBean {

    private int errorCode;
    private String errorStr;
    private ResultsDTO results;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorStr() {
        return errorStr;
    }

    public ResultsDTO getResults() {
        return results;
    }

    public static class ResultsDTO {

        private int redStatus;
        private int optStatus;
        private RedpackInfoRespDTO redpackInfoResp;
        private List<RedpackTransRespsDTO> redpackTransResps;

        public int getRedStatus() {
            return redStatus;
        }

        public int getOptStatus() {
            return optStatus;
        }

        public RedpackInfoRespDTO getRedpackInfoResp() {
            return redpackInfoResp;
        }

        public List<RedpackTransRespsDTO> getRedpackTransResps() {
            return redpackTransResps;
        }

        public static class RedpackInfoRespDTO {

            private String axCode;
            private String greetings;
            /**
             * A boxed Double, unlike the other amounts, so a missing total stays null, and
             * unboxing it into a double then throws NullPointerException.
             */
            private Double money;
            private int count;
            private int receiveCount;
            /**
             * A single string that holds several axCodes, unlike the single axCode above; how they
             * are separated is set by the reply.
             */
            private String axCodes;
            private String createTime;
            private String updateTime;
            /**
             * Kept as its own field, so it is not recomputed from the takes here.
             */
            private double overMoney;
            private int type;

            public String getAxCode() {
                return axCode;
            }

            public String getGreetings() {
                return greetings;
            }

            public Double getMoney() {
                return money;
            }

            public int getCount() {
                return count;
            }

            public int getReceiveCount() {
                return receiveCount;
            }

            public String getAxCodes() {
                return axCodes;
            }

            public String getCreateTime() {
                return createTime;
            }

            public String getUpdateTime() {
                return updateTime;
            }

            public double getOverMoney() {
                return overMoney;
            }

            public int getType() {
                return type;
            }

        }

        public static class RedpackTransRespsDTO {

            /**
             * Id of this take, distinct from the packet's own fields.
             */
            private long id;
            private double money;
            private String updateTime;

            public long getId() {
                return id;
            }

            public double getMoney() {
                return money;
            }

            public String getUpdateTime() {
                return updateTime;
            }

        }

    }

}
