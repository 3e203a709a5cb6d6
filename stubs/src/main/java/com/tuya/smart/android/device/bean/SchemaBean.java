package com.tuya.smart.android.device.bean;

/**
 * Stand-in for the device cloud's schema of one dp: type is "obj" or "raw"; schemaType is "bool",
 * "value", "enum" or "string"; property is the JSON of its range.
 */
public class SchemaBean {
    private String id;
    private String type;
    private String schemaType;
    private String property;

    public SchemaBean() {

    }

    public SchemaBean(String id, String type, String schemaType, String property) {
        this.id = id;
        this.type = type;
        this.schemaType = schemaType;
        this.property = property;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getSchemaType() {
        return schemaType;
    }

    public String getProperty() {
        return property;
    }
}
