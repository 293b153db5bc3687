package gr.sysatix.airtime.net.models.products;

import g5.c_2;

/**
 * Top-level wrapper: the whole catalog sits under its "root" key.
 */
public class ProductsCatalog {

    @c_2("root")
    public Root root;

}
