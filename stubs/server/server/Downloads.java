package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Part of the game server's stand-in (see GameServer): the two files the client downloads with a
 * plain GET (MapDownloadTask): flags.zip, one "&lt;flag&gt;.png" per flag name (a plain one-colour
 * placeholder each), and wiki.zip, the files under stubs/server/wiki zipped with their relative
 * paths. The wiki's page format belongs to the wiki (WikiPanel).
 */
public final class Downloads {
    /** The wiki's files, by relative path with '/' separators. */
    static Map<String, byte[]> wikiFiles() throws IOException {
        Path root = Paths.get("stubs/server/wiki");
        Map<String, byte[]> files = new TreeMap<>();
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                if (Files.isRegularFile(p)) {
                    files.put(root.relativize(p).toString().replace('\\', '/'), Files.readAllBytes(p));
                }
            }
        }
        return files;
    }

    /** The wiki's version: its files do not change while the server runs. */
    int wikiVersion() {
        return 1;
    }

    byte[] wikiZip() throws IOException {
        return zip(wikiFiles());
    }

    // ---------------------------------------------------------------- flags

    /** Flag names the zip always holds (flags follow the locale a player uses: "en", "ru", ...). */
    static final String[] FLAGS = {"en", "ru", "de", "fr", "it", "es", "pl", "ua"};

    byte[] flagsZip(Collection<String> accountFlags) throws IOException {
        Set<String> names = new LinkedHashSet<>(Arrays.asList(FLAGS));
        for (String f : accountFlags) {
            if (f != null && !f.isEmpty()) {
                names.add(f);
            }
        }
        Map<String, byte[]> files = new TreeMap<>();
        for (String name : names) {
            files.put(name + ".png", flagPng(name));
        }
        return zip(files);
    }

    /** A 24x16 flag in one colour, from the name's hash. */
    static byte[] flagPng(String name) throws IOException {
        BufferedImage image = new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 24, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
