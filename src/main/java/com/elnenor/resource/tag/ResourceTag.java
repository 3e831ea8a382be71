package com.elnenor.resource.tag;

/** Names of the resource stores. */
public final class ResourceTag {

    private ResourceTag() {
    }

    /** The resource databases: file name and schema version. */
    public enum Databases {
        Female_DB("resource.db", 1);

        private final String name;
        private final int version;

        Databases(String name, int version) {
            this.name = name;
            this.version = version;
        }

        public String getName() {
            return name;
        }

        public int getVersion() {
            return version;
        }
    }
}
