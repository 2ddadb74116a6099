// Stand-in for the Paper key-value store's Book (io.paperdb.Book): one file per key in the folder
// Paper.init chose, each value written with java.io serialization.
package io.paperdb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Book {

    /** The value stored under key, or null when there is none. */
    @SuppressWarnings("unchecked")
    public <T> T read(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new RuntimeException("Paper: cannot read " + key, e);
        }
    }

    public <T> void write(String key, T value) {
        File file = file(key);
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new RuntimeException("Paper: cannot write " + key, e);
        }
    }

    public void delete(String key) {
        file(key).delete();
    }

    private File file(String key) {
        return new File(Paper.dir(), key);
    }
}
