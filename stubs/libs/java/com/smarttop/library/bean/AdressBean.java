// Stand-in for the address-selector library (com.smarttop:address-selector, not served by Maven
// Central): the holder of its region-change records.
package com.smarttop.library.bean;

public class AdressBean {

    /** One region to add to the dictionary: a parentId of 0 makes it a province. */
    public static class ChangeRecordsBean {
        public int id;
        public String code;
        public String name;
        public int parentId;
    }
}
