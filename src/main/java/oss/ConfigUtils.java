/*
 * A single shared key; changing it switches the token every later upload uses.
 */
package oss;

/**
 * Which stored storage token ("img") uploads go out with.
 */
public class ConfigUtils {
    public static String stsType = "img";

    public static void setStsType(String type) {
        stsType = type;
    }
}
