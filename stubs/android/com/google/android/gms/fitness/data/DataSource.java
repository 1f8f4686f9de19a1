// Stand-in for Google Fit (Play services fitness): the source of data the app would insert. No
// Fit service can be used here, so the source is registered nowhere; only its data type is kept
// (a data set made from it has that type).
package com.google.android.gms.fitness.data;

public final class DataSource {

    public static final int TYPE_RAW = 0;

    final DataType dataType;

    private DataSource(DataType dataType) {
        this.dataType = dataType;
    }

    public static final class Builder {

        private DataType dataType;

        public Builder() {
        }

        public Builder setAppPackageName(String packageName) {
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setName(String name) {
            return this;
        }

        public Builder setType(int type) {
            return this;
        }

        public DataSource build() {
            // Builds with no data type; real Fit throws then.
            return new DataSource(dataType);
        }
    }
}
