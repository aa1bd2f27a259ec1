package common;

/**
 * Flags that screens hand to each other.
 */
public class GlobalFlags {
    /** Set when WeChat returns from a payment; the pay screen then asks the order's state. */
    public static boolean payReturning;
}
