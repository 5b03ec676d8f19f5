/* Stand-in for okio's Path, which androidx DataStore keeps a file as: its path. */
package files;

public final class PathEntry {
    public final String path;

    public PathEntry(String path) {
        this.path = path;
    }
}
