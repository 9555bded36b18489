/*
 * Reads the head of a media source into bytes and registers the tags of a RIFF/WAVE file on the
 * retriever's data source, so that later metadata queries answer them. Each of the three
 * setDataSource overloads calls the parent first, which records the data source, then reads at
 * most MAX_BYTES from a descriptor, a path or a URL and passes them to tag. When reading fails, or
 * the bytes are not a WAVE file, no tags are added.
 */
package com.mivorio.dev130378.app167669.host;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The phone's tag reader: a source's tags are read from the file itself (a WAV file's INFO list
 * and length), where Robolectric alone answers only what a test registers. Named in
 * robolectric.properties.
 */
@Implements(MediaMetadataRetriever.class)
public class HostMediaMetadataRetriever extends ShadowMediaMetadataRetriever {
    /**
     * Only the first 64 KiB are scanned, so chunks that start beyond it are never seen.
     */
    private static final int MAX_BYTES = 1 << 16;
    /** The INFO tags read, and the keys they answer. */
    private static final String INFO_IDS = "INAM IART IPRD ICRD IGNR";
    /**
     * Ordered like INFO_IDS: a match at offset 0, 5, 10, 15 or 20 divided by 5 indexes this array,
     * e.g. "IPRD" at 10 gives the album key.
     */
    private static final int[] INFO_KEYS = {MediaMetadataRetriever.METADATA_KEY_TITLE,
            MediaMetadataRetriever.METADATA_KEY_ARTIST, MediaMetadataRetriever.METADATA_KEY_ALBUM,
            MediaMetadataRetriever.METADATA_KEY_YEAR, MediaMetadataRetriever.METADATA_KEY_GENRE};

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        // The parent must run first, because tag reads the dataSource field that it sets.
        super.setDataSource(fd, offset, length);
        // the descriptor stays the caller's: it is read from its place, not closed
        ByteBuffer bytes = ByteBuffer.allocate((int) Math.min(length, MAX_BYTES));
        try {
            FileChannel channel = new FileInputStream(fd).getChannel();
            // A positional read leaves the channel's own position alone; the loop ends when the
            // buffer is full or a read returns 0 or -1.
            while (bytes.hasRemaining() && channel.read(bytes, offset + bytes.position()) > 0) {
                // read on
            }
            tag(bytes.array());
        } catch (IOException e) {
            // no tags
        }
    }

    @Implementation
    @Override
    protected void setDataSource(String path) {
        super.setDataSource(path);
        read(path);
    }

    @Implementation
    @Override
    protected void setDataSource(String uri, Map<String, String> headers) {
        super.setDataSource(uri, headers);
        read(uri);
    }

    private void read(String source) {
        // A source containing "://" is opened as a URL, anything else as a file path.
        try (InputStream in = source.contains("://") ? new URL(source).openStream() : new FileInputStream(source)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The size is checked before each read, so the result can pass MAX_BYTES by up to 4095
            // bytes.
            for (int n; out.size() < MAX_BYTES && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            tag(out.toByteArray());
        } catch (IOException e) {
            // no tags
        }
    }

    /** Registers the tags of a RIFF/WAVE file for this retriever's source. */
    private void tag(byte[] file) {
        ByteBuffer riff = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        // The length check comes first, because text returns shorter strings for short input.
        if (file.length < 12 || !"RIFFWAVE".equals(text(file, 0, 4) + text(file, 8, 4))) {
            return;
        }
        DataSource source = ReflectionHelpers.getField(this, "dataSource");
        int byteRate = 0;
        // Chunks start after the 12-byte header; each has a 4-byte id and a 4-byte little-endian
        // size, and odd sizes are padded to even.
        for (int i = 12; i + 8 <= file.length; ) {
            String id = text(file, i, 4);
            int size = riff.getInt(i + 4);
            // A size above 2^31 reads as negative and would move i backwards, so the walk stops.
            if (size < 0) {
                break;
            }
            if (id.equals("fmt ")) {
                // The byte rate sits 8 bytes into the fmt body, after format, channels and sample
                // rate.
                byteRate = riff.getInt(i + 16);
            } else if (id.equals("data") && byteRate > 0) {
                // Needs fmt before data; e.g. 176400 bytes at 88200 bytes/s gives 2000 ms.
                addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(size * 1000L / byteRate));
            } else if (id.equals("LIST") && text(file, i + 8, 4).equals("INFO")) {
                for (int j = i + 12; j + 8 <= Math.min(i + 8 + size, file.length); ) {
                    int length = riff.getInt(j + 4);
                    if (length < 0) {
                        break;
                    }
                    // The value is cut to the bytes present, and its NUL padding is dropped.
                    String value = text(file, j + 8, Math.min(length, file.length - j - 8)).replace("\0", "");
                    int tag = INFO_IDS.indexOf(text(file, j, 4));
                    // The offset must be a multiple of 5, so an id that spans two entries, such as
                    // "AM I" at 2, is ignored.
                    if (tag >= 0 && tag % 5 == 0) {
                        addMetadata(source, INFO_KEYS[tag / 5], value);
                    }
                    // An odd length is padded: length 5 moves j on by 14.
                    j += 8 + length + (length & 1);
                }
            }
            i += 8 + size + (size & 1);
        }
    }

    private static String text(byte[] bytes, int offset, int length) {
        // The length is clamped to the bytes left, or to 0 past the end; ISO-8859-1 maps each byte
        // to one char.
        return new String(bytes, offset, Math.max(0, Math.min(length, bytes.length - offset)), StandardCharsets.ISO_8859_1);
    }
}
