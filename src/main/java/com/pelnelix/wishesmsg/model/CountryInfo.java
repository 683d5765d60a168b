package com.pelnelix.wishesmsg.model;

import java.io.Serializable;

/**
 * The country that the push topics are chosen for.
 */
public class CountryInfo implements Serializable {
    private String countryCode;

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
