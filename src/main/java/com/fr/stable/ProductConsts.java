package com.fr.stable;

/**
 * Constants of the product.
 */
public class ProductConsts {

    /**
     * The address of the online help.
     */
    public static final String HELP_URL = "https://help.example.com";

    private ProductConsts() {
    }
}
