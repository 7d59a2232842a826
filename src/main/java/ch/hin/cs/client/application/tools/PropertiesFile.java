package ch.hin.cs.client.application.tools;

import ch.hin.cs.client.archive.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Reads and writes flat string properties; saving puts entries with numeric values last, ordered
 * by number.
 */
public final class PropertiesFile {
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Throws IOException if the file cannot be opened or read; the stream is closed in either
     * case.
     */
    public static Map<String, String> loadProperties(String fileName) throws IOException {
        Properties properties = new Properties();

        InputStream is = null;
        try {
            is = new FileInputStream(fileName);
            is = new BufferedInputStream(is);
            properties.load(is);
        } finally {
            IoUtils.closeQuietly(is);
        }

        Map<String, String> map = new HashMap<String, String>(properties.size());
        for (Entry<Object, Object> entry : properties.entrySet()) {
            map.put((String) entry.getKey(), (String) entry.getValue());
        }
        return map;
    }

    /**
     * Saves the map into the file. All lines not ending with a port number are
     * sorted and written first; the lines ending with a port number are sorted
     * according to port numbers and written after all other entries
     * (all in one group).
     *
     * @param map containing the content to be saved
     * @param fileName to write
     * @throws IOException if an error occurs
     */
    public static void saveProperties(Map<String, String> map, String fileName) throws IOException {
        // store() produces the escaping and a leading timestamp comment; its output is then
        // reparsed line by line only to reorder it.
        Properties properties = new Properties();
        properties.putAll(map);
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        properties.store(baos, null);
        final byte[] byteArray = baos.toByteArray();
        // Other lines -> sort
        // after only lines containing a port number will be listed (sorted)

        List<String> otherLines = new ArrayList<String>();
        Map<Integer, List<String>> portLines = new TreeMap<Integer, List<String>>();
        BufferedReader br = null;
        try {
            InputStream bais = new ByteArrayInputStream(byteArray);
            // store() writes ISO-8859-1, so reading and writing with the same charset keeps the
            // escaped text byte for byte.
            br = new BufferedReader(new InputStreamReader(bais, "iso-8859-1"));
            String lineLR;
            while ((lineLR = br.readLine()) != null) {
                boolean portRecognized = false;
                int index = lineLR.indexOf('=');
                if (index != -1) {
                    // The whole text after the first '=' must parse as an int. "x.port=5101"
                    // becomes a port line, while "x.port=abc" stays an other line.
                    String portString = lineLR.substring(index+1);
                    try {
                        Integer portInt = Integer.parseInt(portString);
                        // Grouped by number; entries sharing a value are all kept, each with its
                        // original line text.
                        portLines.computeIfAbsent(portInt, port -> new ArrayList<String>()).add(lineLR);
                        portRecognized = true;
                    } catch (NumberFormatException e) {
                        // ignore
                    }
                }
                if (!portRecognized) {
                    otherLines.add(lineLR);
                }
            }
        } finally {
            IoUtils.closeQuietly(br);
        }

        // The comment line from store() is sorted along with the other lines.
        Collections.sort(otherLines);

        OutputStream os = null;
        Writer writer = null;
        try {
            os = new FileOutputStream(fileName);
            os = new BufferedOutputStream(os);
            writer = new OutputStreamWriter(os, "iso-8859-1");
            writer = new BufferedWriter(writer);

            for (String line: otherLines) {
                writer.write(line);
                writer.write(LINE_SEPARATOR);
            }
            for (Entry<Integer, List<String>> portLine: portLines.entrySet()) {
                for (String line: portLine.getValue()) {
                    writer.write(line);
                    writer.write(LINE_SEPARATOR);
                }
            }
            writer.close();
        } finally {
            // Closing the writer also closes the streams beneath it; os is closed directly only
            // when the writer was never created.
            if (writer != null) {
                IoUtils.closeQuietly(writer);
            } else {
                IoUtils.closeQuietly(os);
            }
        }
    }
}
