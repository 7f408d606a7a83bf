/*
 * Holds one country entry: a name, an int flag image value and a country code, all set once by the
 * constructor and only read afterwards through getters.
 */
package net.dalrilin.qrcard.pojo;

public class CountryItem {

    private String mCountryName;
    private int mFlagImage;
    private String countryCode;

    public CountryItem(String mCountryName, int mFlagImage, String countryCode) {
        this.mCountryName = mCountryName;
        this.mFlagImage = mFlagImage;
        this.countryCode = countryCode;
    }

    public String getmCountryName() {
        return mCountryName;
    }

    public int getmFlagImage() {
        return mFlagImage;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
