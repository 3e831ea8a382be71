/*
 * Holds one album's id, cover path, display name and item count as a mutable, serializable value.
 * Constructors and setters write the fields directly. Each setter also clears the cached hash, so
 * the next hashCode call recomputes it from the current values.
 */
package com.elnenor.mediastore.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Equality and hash use id, display name, cover path and count, and they accept null for all three
 * strings.
 */
public class Album implements IAlbum, Serializable {
    private static final long serialVersionUID = 6210386376686580045L;
    private String id;
    private String coverPath;
    private String displayName;
    private int count;

    /**
     * Computed on the first hashCode call and reset by the setters.
     */
    private int hashCode;

    /**
     * Leaves every field at its default, so id is null here, whereas the four-argument constructor
     * never stores a null id.
     */
    public Album() {
    }

    public Album(String id, String coverPath, String name, int count) {
        // A null id becomes the empty string; cover path and name are kept as given, null
        // included.
        this.id = id == null ? "" : id;
        this.coverPath = coverPath;
        this.displayName = name;
        this.count = count;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof Album) {
            Album other = (Album) obj;
            return Objects.equals(id, other.id)
                    && Objects.equals(displayName, other.displayName)
                    && Objects.equals(coverPath, other.coverPath)
                    && count == other.count;
        }
        return false;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return displayName;
    }

    @Override
    public String getPath() {
        return coverPath;
    }

    @Override
    public int hashCode() {
        // Zero doubles as the not-yet-computed marker, so fields that happen to hash to 0 are
        // recomputed on every call, giving the same value each time.
        if (hashCode == 0) {
            int result = 17;
            result = 31 * result + Objects.hashCode(id);
            result = 31 * result + Objects.hashCode(displayName);
            result = 31 * result + Objects.hashCode(coverPath);
            result = 31 * result + count;
            hashCode = result;
        }
        return hashCode;
    }

    public boolean isAll() {
        // Calling equals on the constant means a null id gives false rather than an exception.
        return ALBUM_ID_ALL.equals(id);
    }

    @Override
    public void setCount(int count) {
        this.count = count;
        // An Album already placed in a HashMap or HashSet stays filed under its old hash after any
        // setter runs.
        hashCode = 0;
    }

    @Override
    public void setId(String id) {
        this.id = id;
        hashCode = 0;
    }

    @Override
    public void setName(String name) {
        this.displayName = name;
        hashCode = 0;
    }

    @Override
    public void setPath(String path) {
        this.coverPath = path;
        hashCode = 0;
    }

    @Override
    public String toString() {
        return "Album(" +
                "id: " + id +
                ", coverPath: " + coverPath +
                ", displayName: " + displayName +
                ", count: " + count + ")";
    }
}
