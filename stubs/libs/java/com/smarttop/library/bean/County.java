// Stand-in for the address-selector library (com.smarttop:address-selector, not served by Maven
// Central): the county (district) record of its region dictionary.
package com.smarttop.library.bean;

public class County {
    public int id;
    public String name;
    public String code;
    /** The id of the enclosing region (0 for a province). */
    public int parentId;
}
