/*
 * Holds eight boolean options set together through the constructor. The fields are public and
 * mutable, so any holder can change one after construction.
 */
package com.lannevo.duplicatecontacts.DeleteContact;

/**
 * The app-wide filter options that MyApp sets; nothing reads them yet.
 */
public class FilterOptions {
    public boolean flag1, flag2, flag3, flag4, flag5, flag6, flag7, flag8;

    public FilterOptions(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8) {
        this.flag1 = flag1;
        this.flag2 = flag2;
        this.flag3 = flag3;
        this.flag4 = flag4;
        this.flag5 = flag5;
        this.flag6 = flag6;
        this.flag7 = flag7;
        this.flag8 = flag8;
    }
}
