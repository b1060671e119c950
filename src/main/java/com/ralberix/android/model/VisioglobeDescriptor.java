/*
 * Loads a descriptor file into a version number and a list of map entries, and accepts it only
 * when it lists exactly one map.
 */
package com.ralberix.android.model;

import com.ralberix.android.webservice.ParseJSON;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class VisioglobeDescriptor {

    public int version;
    public List<Map> maps;

    /**
     * Joins the file's lines with no separator and parses the result. Returns null on a read
     * error, on an unparsable result, or when maps is absent or holds other than one entry, so a
     * descriptor with two maps yields null.
     */
    public static VisioglobeDescriptor read(File descFile){
        String descString="";
        VisioglobeDescriptor result;
        try (BufferedReader rd = new BufferedReader(new FileReader(descFile))) {
            StringBuilder sb = new StringBuilder();
            String line = "";
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            descString=sb.toString();
            result = ParseJSON.parseObject(descString, VisioglobeDescriptor.class);
            //assume that a visioglobe descriptor has exactly one map entry
            if (result == null || result.maps == null || result.maps.size() != 1) { return null; }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Field names match the JSON keys directly, snake_case included, since no SerializedName
     * renames them.
     */
    public static class Map {
        public String mapeditor_version;
        public String sdk_type;
        public String sdk_min_version;
        public String sdk_version;
        public String name;
        public String zip_file;
        public String secret_code;
        public String timestamp;
    }
}
