/*
 * Holds one label and returns it from toString, which is the text ArrayAdapter draws for the row.
 */
package ApiService;

/**
 * One row of the share colour list: the colour's label.
 */
public class ColorItem {
    private final String name;

    public ColorItem(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
