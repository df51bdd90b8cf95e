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

    /**
     * @return the folder of the product's own files in the user's home
     */
    public static String getEnvHome() {
        return System.getProperty("user.home") + java.io.File.separator + ".WebReport";
    }
}
