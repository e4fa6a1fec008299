package com.seldetra.interfaces;

/**
 * Various strings constants used through the application.
 *
 */
public interface Str {

    /**
     * Case-sensitive string keys; renaming one changes every lookup that uses it.
     */
    String CUST_SUPP = "CustSupp";

    String CUST_SUPP_TYPE = "CustSuppType";

    String LINE = "Line";

    String QTY = "Qty";

    String ITEM = "Item";


}
