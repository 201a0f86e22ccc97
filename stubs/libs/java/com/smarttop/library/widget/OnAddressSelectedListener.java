// Stand-in for the address-selector library (com.smarttop:address-selector, not served by Maven
// Central): the callback of a finished pick.
package com.smarttop.library.widget;

import com.smarttop.library.bean.City;
import com.smarttop.library.bean.County;
import com.smarttop.library.bean.Province;
import com.smarttop.library.bean.Street;

public interface OnAddressSelectedListener {
    /** The picked regions; the levels below the last one that has entries are null. */
    void onAddressSelected(Province province, City city, County county, Street street);
}
