package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the game server's stand-in (see GameServer): the two files the client downloads with a
 * plain GET (MapDownloadTask): flags.zip, one "&lt;flag&gt;.png" per flag name (drawn here as
 * small striped PNGs), and wiki.zip, packed from the pages a WikiSource gives. The wiki's page
 * format belongs to the wiki (WikiPanel); by default the pages are the files under
 * stubs/server/wiki (or the folder named by the system property "server.wiki.dir"), zipped with
 * their relative paths. The wiki version rises whenever those files change.
 */
public final class Downloads {
    /** Where the wiki's files come from: relative path to content. */
    public interface WikiSource {
        Map<String, byte[]> files() throws IOException;
    }

    /** Files under a folder, by relative path with '/' separators; an absent folder gives none. */
    public static WikiSource folder(Path root) {
        return () -> {
            Map<String, byte[]> files = new TreeMap<>();
            if (Files.isDirectory(root)) {
                try (Stream<Path> walk = Files.walk(root)) {
                    for (Path p : (Iterable<Path>) walk::iterator) {
                        if (Files.isRegularFile(p)) {
                            files.put(root.relativize(p).toString().replace('\\', '/'), Files.readAllBytes(p));
                        }
                    }
                }
            }
            return files;
        };
    }

    static WikiSource defaultWiki() {
        return folder(Paths.get(System.getProperty("server.wiki.dir", "stubs/server/wiki")));
    }

    private WikiSource wiki = defaultWiki();
    private byte[] wikiDigest;
    private int wikiVersion;

    void setWikiSource(WikiSource source) {
        wiki = source;
    }

    /** The wiki's version: 1 for the first content seen, one more each time the content changes. */
    synchronized int wikiVersion() throws IOException {
        byte[] digest = digest(wiki.files());
        if (wikiDigest == null || !Arrays.equals(digest, wikiDigest)) {
            wikiDigest = digest;
            wikiVersion++;
        }
        return wikiVersion;
    }

    byte[] wikiZip() throws IOException {
        return zip(wiki.files());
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

    /** A 24x16 flag: stripes for the known names, a colour from the name's hash otherwise. */
    static byte[] flagPng(String name) {
        int w = 24, h = 16;
        int[] colors;
        boolean vertical = false;
        switch (name) {
            case "ru": colors = new int[] {0xFFFFFF, 0x0039A6, 0xD52B1E}; break;
            case "de": colors = new int[] {0x000000, 0xDD0000, 0xFFCE00}; break;
            case "fr": colors = new int[] {0x0055A4, 0xFFFFFF, 0xEF4135}; vertical = true; break;
            case "it": colors = new int[] {0x009246, 0xFFFFFF, 0xCE2B37}; vertical = true; break;
            case "es": colors = new int[] {0xAA151B, 0xF1BF00, 0xAA151B}; break;
            case "pl": colors = new int[] {0xFFFFFF, 0xDC143C}; break;
            case "ua": colors = new int[] {0x0057B7, 0xFFD700}; break;
            case "en": colors = new int[] {0xFFFFFF, 0xCF142B}; break;
            default: colors = new int[] {name.hashCode() & 0xFFFFFF}; break;
        }
        int[] rgb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c;
                if (name.equals("en")) {
                    c = Math.abs(x - w / 2) < 2 || Math.abs(y - h / 2) < 2 ? colors[1] : colors[0];
                } else {
                    int stripe = vertical ? x * colors.length / w : y * colors.length / h;
                    c = colors[stripe];
                }
                rgb[y * w + x] = c;
            }
        }
        return png(w, h, rgb);
    }

    /** A plain 8-bit RGB PNG. */
    static byte[] png(int w, int h, int[] rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int c = rgb[y * w + x];
                raw.write(c >> 16 & 0xFF);
                raw.write(c >> 8 & 0xFF);
                raw.write(c & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            packed.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeBytes(typeBytes);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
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

    private static byte[] digest(Map<String, byte[]> files) throws IOException {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            for (Map.Entry<String, byte[]> e : new TreeMap<>(files).entrySet()) {
                md.update(e.getKey().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                md.update((byte) 0);
                md.update(e.getValue());
            }
            return md.digest();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
