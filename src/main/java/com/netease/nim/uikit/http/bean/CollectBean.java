/*
 * Models the favourites reply: an error code and text, and a list of entries. Each entry's content
 * field holds the JSON of a text, voice, image or video bean, chosen by the entry's type.
 */
package com.netease.nim.uikit.http.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/** The reply of GET_COLLECT: the signed-in account's favourites. */
public class CollectBean {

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

    /** One favourite: type and item type 1 text, 2 voice, 3 image, 4 video; content the JSON of its bean. */
    public static class ResultsDTO implements MultiItemEntity {
        private int id;
        private int type;
        private int itemType;
        /**
         * Parsed by readers into TextBean, AudioBean, ImageBean or VideoBean according to the
         * type, as SendCollectToFriend does.
         */
        private String content;

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        /**
         * A multi-item adapter reads this item type to choose the entry's row layout.
         */
        @Override
        public int getItemType() {
            return itemType;
        }

        public String getContent() {
            return content;
        }
    }
}
