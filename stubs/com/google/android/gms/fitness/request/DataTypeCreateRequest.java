// Stand-in for DataTypeCreateRequest of Google Fit, which no registry serves.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.Field;

import java.util.ArrayList;
import java.util.List;

public final class DataTypeCreateRequest {
    private final String name;
    private final List<Field> fields;

    private DataTypeCreateRequest(String name, List<Field> fields) {
        this.name = name;
        this.fields = fields;
    }

    public String getName() {
        return name;
    }

    public List<Field> getFields() {
        return fields;
    }

    public static final class Builder {
        private String name;
        private final List<Field> fields = new ArrayList<>();

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder addField(String name, int format) {
            return addField(new Field(name, format));
        }

        public Builder addField(Field field) {
            fields.add(field);
            return this;
        }

        /**
         * Google Fit's build throws without a name or fields; this one checks nothing.
         */
        public DataTypeCreateRequest build() {
            return new DataTypeCreateRequest(name, fields);
        }
    }
}
