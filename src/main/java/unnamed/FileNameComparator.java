/*
 * Compares names case-sensitively by UTF-16 code, so "B.jpg" sorts before "a.jpg".
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name.
 */
public class FileNameComparator implements Comparator<File> {

    @Override
    public int compare(File first, File second) {
        return first.getName().compareTo(second.getName());
    }
}
